/*
 * Produces a value chosen by mode. 0 returns source cast to a List. 1 calls a wrapped
 * ValueFunction, falling back to EmptyCollections.EMPTY_LIST on SSLPeerUnverifiedException. 2
 * delegates to ServiceUtils.evaluate. Any other mode joins a WideNumber's three parts into a
 * BigInteger.
 */
package unnamed;

import java.math.BigInteger;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class ValueSupplier extends LambdaBase implements ValueFunction {
    public final int mode;
    public final Object source;

    /**
     * This constructor always selects mode 1.
     */
    public ValueSupplier(final ValueFunction v) {
        super(0);
        this.mode = 1;
        this.source = (LambdaBase) v;
    }

    public ValueSupplier(final Object v, final int mode) {
        super(0);
        this.mode = mode;
        this.source = v;
    }

    @Override
    public final Object get() {
        switch (this.mode) {
            case 0:
                return (List) this.source;
            case 1:
                List<?> unmodifiableList;
                try {
                    // Lets the checked exception be caught around a call that does not declare it.
                    if (false) {
                        throw (SSLPeerUnverifiedException) null;
                    }
                    unmodifiableList = (List<?>) ((ValueFunction) this.source).get();
                } catch (SSLPeerUnverifiedException ex) {
                    unmodifiableList = EmptyCollections.EMPTY_LIST;
                }
                return unmodifiableList;
            case 2:
                return ServiceUtils.evaluate((ValueSource) this.source);
            default:
                // The result is (high << 64) | (middle << 32) | low: high 1, middle 0 and low 5
                // give 2^64 + 5.
                return BigInteger.valueOf(((WideNumber) this.source).high).shiftLeft(32).or(BigInteger.valueOf(((WideNumber) this.source).middle)).shiftLeft(32).or(BigInteger.valueOf(((WideNumber) this.source).low));
        }
    }
}
