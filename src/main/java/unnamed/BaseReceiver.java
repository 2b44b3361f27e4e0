package unnamed;

/**
 * Base of the receiver-registration helpers (gms zao); it holds no state.
 */
public class BaseReceiver {
}
