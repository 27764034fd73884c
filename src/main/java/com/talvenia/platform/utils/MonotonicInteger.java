/*
 * Hands out increasing integers from an atomic counter, starting at 1.
 */
package com.talvenia.platform.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class MonotonicInteger {
    private final AtomicInteger ai = new AtomicInteger();

    public int nextInteger() {
        return ai.incrementAndGet();
    }

}
