package com.talvenia.platform.data;

/**
 * A typed collection of various data types.
 *
 */
public interface TypedData {
	
	/**
	 * Returns the number of elements in the array list
	 */
	public int size();

	/**
	 * Gets the timestamp of the data's creation. 
	 */
	public long getCreationTimestamp();

	/**
	 * Gets the type of the stored data.
	 */
	public DataType getType();
	
	/**
	 * Disposes the data.
	 */
	public void dispose();
}
