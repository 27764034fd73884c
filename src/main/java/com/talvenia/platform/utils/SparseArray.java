package com.talvenia.platform.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Maps int keys to values, iterating in ascending key order. Not thread safe: its users lock
 * around it.
 */
public final class SparseArray<E> {
	private final TreeMap<Integer, E> map = new TreeMap<Integer, E>();

	public SparseArray() {
	}

	/**
	 * The capacity is only a hint; the array grows as needed.
	 */
	public SparseArray(int initialCapacity) {
	}

	/**
	 * @return the value for the key, or null when there is none.
	 */
	public E get(int key) {
		return map.get(key);
	}

	public void put(int key, E value) {
		map.put(key, value);
	}

	/**
	 * The same as put; kept for callers that add keys in ascending order.
	 */
	public void append(int key, E value) {
		map.put(key, value);
	}

	public void remove(int key) {
		map.remove(key);
	}

	/**
	 * @return a non-negative position of the key in ascending key order, or -1 when it is absent.
	 */
	public int indexOfKey(int key) {
		return map.containsKey(key) ? map.headMap(key).size() : -1;
	}

	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
	}

	public List<E> getTypedValues() {
		return new ArrayList<E>(map.values());
	}

	public SortedSet<Integer> getKeys() {
		return new TreeSet<Integer>(map.keySet());
	}

	public Object[] getValues() {
		return map.values().toArray();
	}

	/**
	 * @return every key with its value, in ascending key order.
	 */
	public List<OrderedPair<Integer, E>> slice() {
		final List<OrderedPair<Integer, E>> pairs = new ArrayList<OrderedPair<Integer, E>>(map.size());
		for (Map.Entry<Integer, E> entry : map.entrySet()) {
			pairs.add(new OrderedPair<Integer, E>(entry.getKey(), entry.getValue()));
		}
		return pairs;
	}
}
