/*
 * Holds a copy of a list of strings with a creation time in milliseconds, as TypedData of type
 * STRING_ARRAY. Constructors copy the given list or wrap one string, getData and the iterator
 * expose the internal list, and equality and hashing compare only the timestamp and contents.
 */
package com.talvenia.platform.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list containing String values, of type {@link DataType#STRING_ARRAY}, which also keeps its time
 * of creation as UNIX timestamp and exposes an ordered iteration method.
 */
public class StringList implements TypedData, Iterable<String> {

	private final long creationTimestamp;
	// NOT Thread safe..!
	private final ArrayList<String> data;
	
	public StringList(long creationTimestamp, List<String> data) {
		this.creationTimestamp = creationTimestamp;
		this.data = new ArrayList<String>(data);
	}

	public StringList(List<String> data) {
		this.creationTimestamp = System.currentTimeMillis();
		this.data = new ArrayList<String>(data);
	}

	/**
	 * A null argument is stored as a one-element list holding null, not as an empty list.
	 */
	public StringList(String data) {
		this.creationTimestamp = System.currentTimeMillis();
		this.data = new ArrayList<String>();
		this.data.add(data);
	}

	public final String get(int index) {
		return data.get(index);
	}

	public final ArrayList<String> getData() {
		return data;
	}

	@Override
	public final long getCreationTimestamp() {
		return creationTimestamp;
	}

	@Override
	public final DataType getType() {
		// Fixed even for an empty list, unlike NumericList, which reports NA when empty.
		return DataType.STRING_ARRAY;
	}

	@Override
	public final void dispose() {
		// Empties the internal list, so any reference obtained earlier from getData also sees it
		// empty.
		data.clear();
	}
	
	@Override
	public int size() {
		return data.size();
	}

	@Override
	public Iterator<String> iterator() {
		return data.iterator();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (creationTimestamp ^ (creationTimestamp >>> 32));
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StringList other = (StringList) obj;
		if (creationTimestamp != other.creationTimestamp)
			return false;
		if (data == null) {
			if (other.data != null)
				return false;
		} else if (!data.equals(other.data))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "StringList [creationTimestamp=" + creationTimestamp + ", data=" + data + "]";
	}

}
