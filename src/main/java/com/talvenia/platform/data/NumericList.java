/*
 * Holds a copy of a list of boxed numbers with a creation time in milliseconds, as TypedData. Each
 * constructor copies or wraps its input and then classifies it once from the first element, so the
 * stored type does not follow later changes made through getData or dispose. Equality and hashing
 * use only the timestamp and contents, not the type.
 */
package com.talvenia.platform.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list containing number values, whose {@link DataType} is determined at construction from its first element,
 * which also keeps its time of creation as UNIX timestamp and exposes an ordered iteration method.
 */
public final class NumericList implements TypedData, Iterable<Number> {

	private final long creationTimestamp;
	// NOT Thread safe..!
	private final ArrayList<Number> data;
	private final DataType dataType;
	
	public NumericList(long creationTimestamp, List<? extends Number> data) {
		this.creationTimestamp = creationTimestamp;
		// Copying here keeps later changes to the caller's list from reaching this one.
		this.data = new ArrayList<Number>(data);
		this.dataType = getDataTypeForData();
	}

	public NumericList(List<? extends Number> data) {
		this.creationTimestamp = System.currentTimeMillis();
		this.data = new ArrayList<Number>(data);
		this.dataType = getDataTypeForData();
	}

	public NumericList(Number data) {
		this.creationTimestamp = System.currentTimeMillis();
		this.data = new ArrayList<Number>(1);
		this.data.add(data);
		this.dataType = getDataTypeForData();
	}
	
	public NumericList(long creationTimestamp, Number data) {
		this.creationTimestamp = creationTimestamp;
		this.data = new ArrayList<Number>(1);
		this.data.add(data);
		this.dataType = getDataTypeForData();
	}

	/**
	 * Only the first element's exact class decides the type and later elements are not checked, so
	 * [3, 2.5] becomes INT_ARRAY. An empty list gives NA, a null first element throws
	 * NullPointerException, and any other Number subclass such as BigDecimal throws
	 * IllegalArgumentException.
	 */
	private DataType getDataTypeForData() {
		DataType type;
		if(data.size() == 0) {
			type = DataType.NA;
		} else {
			Number n = data.get(0);
			Class c = n.getClass();
			if(c == Integer.class) {
				type = DataType.INT_ARRAY;
			} else if(c == Byte.class) {
				type = DataType.BYTE_ARRAY;
			} else if(c == Double.class) {
				type = DataType.DOUBLE_ARRAY;
			} else if(c == Float.class) {
				type = DataType.FLOAT_ARRAY;
			} else if(c == Long.class) {
				type = DataType.LONG_ARRAY;
			} else if(c == Short.class) {
				type = DataType.SHORT_ARRAY;
			} else {
				throw new IllegalArgumentException("Unhandled data type: " + c.getCanonicalName());
			}
		}
		return type;
	}

	@Override
	public final long getCreationTimestamp() {
		return creationTimestamp;
	}

	/**
	 * Returns the internal list itself, so changes made through it change this object while
	 * getType keeps the type found at construction.
	 */
	public final ArrayList<Number> getData() {
		return data;
	}
	
	public final Number get(int index) {
		return data.get(index);
	}

	@Override
	public final DataType getType() {
		return dataType;
	}

	@Override
	public final void dispose() {
		data.clear();
	}
	
	@Override
	public final int size() {
		return data.size();
	}

	@Override
	public Iterator<Number> iterator() {
		return data.iterator();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit timestamp into an int by XOR-ing its high and low 32-bit halves.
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
		NumericList other = (NumericList) obj;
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
		return "NumericList [creationTimestamp=" + creationTimestamp + ", data=" + data + ", dataType=" + dataType + "]";
	}
}
