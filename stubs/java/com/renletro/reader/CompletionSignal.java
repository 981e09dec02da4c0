// Stand-in for the ID-card reader SDK: counts down the server checks; waiters wait on it until isComplete().
package com.renletro.reader;

public class CompletionSignal {
    private int remaining;

    public CompletionSignal(int count) {
        this.remaining = count;
    }

    public synchronized void complete() {
        if (remaining > 0) {
            remaining--;
        }
    }

    public synchronized boolean isComplete() {
        return remaining == 0;
    }
}
