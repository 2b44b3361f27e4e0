package unnamed;

/**
 * The HTTP version of a status line.
 */
public enum HttpProtocol {
    HTTP_1_0,
    HTTP_1_1
}
