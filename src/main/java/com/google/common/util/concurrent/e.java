package com.google.common.util.concurrent;

import com.google.common.collect.ImmutableList;

public final class e implements Runnable {
    public final int b;
    public final Object d;
    public final Object f;
    public final int c;

    /**
     * The constructor argument kind decides which call run() makes. target and payload must match
     * the types that call casts them to.
     */
    public e(Object target, Object payload, int index, int kind) {
        this.b = kind;
        this.d = target;
        this.f = payload;
        this.c = index;
    }

    @Override
    public final void run() {
        // Only kind 0 goes to AggregateInputs.processDoneInput. Every other kind falls through to
        // CompletionOrderState.recordInputCompletion. A mismatched payload type throws
        // ClassCastException.
        switch (this.b) {
            case 0: {
                AggregateInputs.processDoneInput((AggregateFuture) this.d, (ListenableFuture) this.f, this.c);
                return;
            }
        }
        ((CompletionOrderState) this.d).recordInputCompletion((ImmutableList) this.f, this.c);
    }
}
