/*
 * An immutable pair of two values of possibly different types. SparseArray.slice uses it for each
 * key and value, and toString prints it as (first, second).
 */
package com.talvenia.platform.utils;

/**
 * Two values kept together in order.
 */
public final class OrderedPair<A, B> {
	private final A first;
	private final B second;

	public OrderedPair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public final A getFirst() {
		return first;
	}

	public final B getSecond() {
		return second;
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
