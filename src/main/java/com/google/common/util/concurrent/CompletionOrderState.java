/*
 * Hands each completed input to the earliest output future still open, so outputs complete in the
 * order the inputs finish. delegateIndex is shared across calls and marks the first output that
 * may still take an input; it only moves forward.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

/**
 * The state behind futures handed out in completion order (what guava keeps in its private
 * Futures.InCompletionOrderState): each input that completes is passed on to the first output not
 * yet set. The kind 1 of InputCompletionRunnable runs recordInputCompletion.
 */
public final class CompletionOrderState {
    private final ListenableFuture[] inputFutures;
    private volatile int delegateIndex;

    public CompletionOrderState(ListenableFuture... inputFutures) {
        this.inputFutures = inputFutures;
    }

    /**
     * The input at inputFutureIndex has completed: the first output from delegateIndex on that
     * takes it (one not set or cancelled yet) follows it.
     */
    public void recordInputCompletion(ImmutableList<AbstractFuture> delegates, int inputFutureIndex) {
        ListenableFuture inputFuture = Preconditions.checkNotNull(inputFutures[inputFutureIndex]);
        // The slot is cleared so an input cannot be passed on twice; a repeat call for the same
        // index fails the null check.
        inputFutures[inputFutureIndex] = null;
        for (int i = delegateIndex; i < delegates.size(); i++) {
            if (delegates.get(i).setFuture(inputFuture)) {
                delegateIndex = i + 1;
                return;
            }
        }
        // No output took the input because all are set or cancelled, so later calls skip the loop.
        delegateIndex = delegates.size();
    }
}
