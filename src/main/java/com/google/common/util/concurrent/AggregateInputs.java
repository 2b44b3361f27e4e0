/*
 * Processes one finished input of an AggregateFuture whose inputs must all succeed: it stores the
 * input's value, or ends the aggregate when the input was cancelled or failed. A finally block
 * counts every input off, however it ended. The aggregate therefore completes and is released
 * exactly when that count reaches zero. Later failures are checked against a set of seen
 * throwables owned by the aggregate, so each new causal chain is logged once.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What guava's AggregateFuture does when one of its inputs is done and every input must succeed
 * (its private processAllMustSucceedDoneFuture), through the members this package can reach. The
 * kind 0 of InputCompletionRunnable runs it.
 */
public final class AggregateInputs {
    private static final Logger logger = Logger.getLogger(AggregateFuture.class.getName());

    private AggregateInputs() {
    }

    /**
     * Takes the value of the input future at index into the aggregate; a cancelled input cancels
     * the aggregate, a failed one fails it. The last input to finish completes the aggregate.
     */
    public static void processDoneInput(AggregateFuture aggregate, ListenableFuture future, int index) {
        try {
            if (future.isCancelled()) {
                // Releasing first drops the inputs, so cancelling the aggregate leaves the other
                // inputs running.
                aggregate.releaseResources(AggregateFuture.ReleaseResourcesReason.OUTPUT_FUTURE_DONE);
                aggregate.cancel(false);
            } else {
                try {
                    // The input is done, so the get returns at once, and the value is stored at
                    // the input's index.
                    aggregate.collectOneValue(index, Uninterruptibles.getUninterruptibly(future));
                } catch (ExecutionException e) {
                    // Unwrapped so the aggregate fails with the input's own cause rather than the
                    // ExecutionException wrapper.
                    handleException(aggregate, e.getCause());
                } catch (Throwable t) {
                    handleException(aggregate, t);
                }
            }
        } finally {
            // Runs even when processing throws; a negative count means an input was counted twice.
            int remaining = aggregate.decrementRemainingAndGet();
            Preconditions.checkState(remaining >= 0, "Less than 0 remaining futures");
            if (remaining == 0) {
                aggregate.clearSeenExceptions();
                aggregate.handleAllCompleted();
                aggregate.releaseResources(AggregateFuture.ReleaseResourcesReason.ALL_INPUT_FUTURES_PROCESSED);
            }
        }
    }

    // The first failure fails the aggregate; a later, new one and any Error are logged.
    private static void handleException(AggregateFuture aggregate, Throwable throwable) {
        Preconditions.checkNotNull(throwable);
        boolean completedWithFailure = aggregate.setException(throwable);
        // setException returns false once the aggregate is done. Example: A fails first and fails
        // the aggregate without a log; B then fails with an unseen chain and is logged; C, sharing
        // a cause with B, is found in the set and skipped.
        if (!completedWithFailure && addCausalChain(aggregate.getOrInitSeenExceptions(), throwable)) {
            log(throwable);
            return;
        }
        if (throwable instanceof Error) {
            log(throwable);
        }
    }

    // Adds the throwable and its causes; false when one of them was seen before.
    private static boolean addCausalChain(Set<Throwable> seen, Throwable throwable) {
        // A repeated entry stops the walk, which also ends a cause chain that loops back on
        // itself.
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (!seen.add(t)) {
                return false;
            }
        }
        return true;
    }

    private static void log(Throwable throwable) {
        String message = throwable instanceof Error
                ? "Input Future failed with Error"
                : "Got more than one input Future failure. Logging failures after the first";
        logger.log(Level.SEVERE, message, throwable);
    }
}
