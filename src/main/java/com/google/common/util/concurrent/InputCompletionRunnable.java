/*
 * Runnable that, once an input future completes, passes it to one of two handlers chosen by kind:
 * all-must-succeed aggregate processing or completion-order state.
 */
package com.google.common.util.concurrent;

import com.google.common.collect.ImmutableList;

public final class InputCompletionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int index;

    /**
     * The constructor argument kind decides which call run() makes. target and payload must match
     * the types that call casts them to.
     */
    public InputCompletionRunnable(Object target, Object payload, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final void run() {
        // Only kind 0 goes to AggregateInputs.processDoneInput. Every other kind falls through to
        // CompletionOrderState.recordInputCompletion. A mismatched payload type throws
        // ClassCastException.
        switch (this.kind) {
            case 0: {
                // target is the aggregate, payload the finished input, index its position among
                // the inputs.
                AggregateInputs.processDoneInput((AggregateFuture) this.target, (ListenableFuture) this.payload, this.index);
                return;
            }
        }
        ((CompletionOrderState) this.target).recordInputCompletion((ImmutableList) this.payload, this.index);
    }
}
