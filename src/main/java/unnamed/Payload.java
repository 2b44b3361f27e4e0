package unnamed;

/**
 * What SystemUtils.onPayload receives.
 */
public interface Payload {
}
