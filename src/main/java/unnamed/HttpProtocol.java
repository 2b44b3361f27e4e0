/*
 * A one-constant enum standing for HTTP/1.0 in a status line.
 */
package unnamed;

/**
 * The HTTP version of a status line: only 1.0 is named, any other value prints as 1.1.
 */
public enum HttpProtocol {
    HTTP_1_0
}
