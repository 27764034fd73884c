package com.talvenia.platform.data;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the various data types which typed data can hold, together with
 * the underlying class each of them maps to.
 * 
 */

public enum DataType {
	
	/**
	 * The numbers in these comments follow declaration order, which is the ordinal; inserting or
	 * moving a constant shifts them.
	 */
	BOOLEAN_ARRAY, 	// 0: boolean[].class
	BYTE_ARRAY, 	// 1: byte[].class
	CHAR_ARRAY, 	// 2: char[].class
	SHORT_ARRAY,	// 3: short[].class
	INT_ARRAY, 		// 4: int[].class
	LONG_ARRAY,		// 5: long[].class
	FLOAT_ARRAY,	// 6: float[].class
	DOUBLE_ARRAY,	// 7: double[].class
	STRING_ARRAY,	// 8: String[].class
	STRING_MAP,		// 9: Map<String,String>.class / HashMap.class
	NA;     		// 10: Empty Array or Map
	
	private static final EnumMap<DataType, Class<?>> toClass = new EnumMap<DataType, Class<?>>(DataType.class);
	private static final Map<Class<?>, DataType> toType = new HashMap<Class<?>, DataType>();
	static {
		toType.put(boolean[].class, DataType.BOOLEAN_ARRAY); 	// 0
		toType.put(byte[].class, DataType.BYTE_ARRAY); 			// 1
		toType.put(char[].class, DataType.CHAR_ARRAY);			// 2
		toType.put(short[].class, DataType.SHORT_ARRAY); 		// 3
		toType.put(int[].class, DataType.INT_ARRAY); 			// 4
		toType.put(long[].class, DataType.LONG_ARRAY);			// 5
		toType.put(float[].class, DataType.FLOAT_ARRAY);		// 6
		toType.put(double[].class, DataType.DOUBLE_ARRAY);		// 7
		toType.put(String[].class, DataType.STRING_ARRAY);		// 8
		// Lookup uses the exact class, so only HashMap maps to STRING_MAP. Other Map classes throw
		// in getTypeForClass.
		toType.put(HashMap.class, DataType.STRING_MAP);			// 9
		// HashMap allows a null key, so getTypeForClass(null) returns NA.
		toType.put(null, DataType.NA); 							// 10
		// A second key for CHAR_ARRAY. The reverse map is given char[].class for it after the loop.
		toType.put(String.class, DataType.CHAR_ARRAY);			// 2

		// The reverse map is built from toType. NA maps to a null class, which getClassForType
		// treats as not found, so NA throws there.
		for (Class<?> c : toType.keySet()) {
			toClass.put(toType.get(c), c);
		}
		toClass.put(DataType.CHAR_ARRAY, char[].class);
	}

	/**
	 * Get the {@link DataType} for a {@link java.lang.Class}.
	 * @param clazz
	 * @return the matching type
	 * @throws IllegalArgumentException if not found
	 */
	public final static DataType getTypeForClass(Class<?> clazz) {
		DataType ret = toType.get(clazz);
		if (ret == null)
			throw new IllegalArgumentException("Invalid ArrayType: "+clazz);
		return ret;
	}
	
	/**
	 * Get the {@link Class} for a {@link DataType}.
	 * @param type
	 * @return the matching class
	 * @throws IllegalArgumentException if not found
	 */
	public final static Class<?> getClassForType(DataType type) {
		Class<?> ret = toClass.get(type);
		if (ret == null)
			throw new IllegalArgumentException("Invalid Class: "+type);
		return ret;
	}
	
	/**
	 * Throws IllegalArgumentException for NA.
	 */
	public final Class<?> getArrayClass() {
		return getClassForType(this);
	}
}
