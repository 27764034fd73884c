/*
 * Converts lists and primitive arrays of numbers and strings to and from msgpack arrays. Each
 * element type has a writer for primitive arrays, a writer for boxed lists and a reader that
 * returns a boxed list. Every writer emits an array header with the element count followed by the
 * elements. Every reader consumes the header, reads exactly that many elements, then closes the
 * array. readNumericArray and writeNumericArray pick the typed method from a DataType value, so a
 * reader must be given the same DataType the writer used.
 */
package com.talvenia.platform.serialization;

import com.talvenia.platform.data.DataType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.msgpack.packer.MessagePackPacker;
import org.msgpack.unpacker.MessagePackBufferUnpacker;

/**
 * Utility functions for reading and writing generic lists and arrays with msgpack.
 * 
 * 
 */
public final class ArrayIO {

    /**
     * Dispatches on the DataType to the matching typed reader, so the returned list's element
     * class follows the type; for example, INT_ARRAY yields a List<Integer> built by readIntArray.
     */
    public static final List<? extends Number> readNumericArray(DataType type, MessagePackBufferUnpacker unpacker) throws IOException {

        List<? extends Number> list;

        switch (type) {
        case BYTE_ARRAY:
            list = readByteArray(unpacker);
            break;
        case SHORT_ARRAY:
            list = readShortArray(unpacker);
            break;

        case INT_ARRAY:
            list = readIntArray(unpacker);
            break;
        case LONG_ARRAY:
            list = readLongArray(unpacker);
            break;

        case FLOAT_ARRAY:
            list = readFloatArray(unpacker);
            break;
        case DOUBLE_ARRAY:
            list = readDoubleArray(unpacker);
            break;

        // Any type without a numeric case, STRING_ARRAY among them, consumes nothing from the
        // unpacker and returns an empty LinkedList, leaving the stream position unchanged.
        default:
            list = new LinkedList<>();
            break;
        }

        return list;
    }

    /**
     * Casts the wildcard list to the element type implied by the DataType. The casts are
     * unchecked, so a list whose elements don't match (Integer values passed with DOUBLE_ARRAY,
     * say) fails with ClassCastException only when the typed writer unboxes them, after the array
     * header has already been written.
     */
    @SuppressWarnings("unchecked")
    public static final void writeNumericArray(DataType type, List<? extends Number> data, MessagePackPacker packer) throws IOException {

        switch (type) {
        case BYTE_ARRAY:
            writeByteList((List<Byte>) data, packer);
            break;
        case SHORT_ARRAY:
            writeShortList((List<Short>) data, packer);
            break;

        case INT_ARRAY:
            writeIntegerList((List<Integer>) data, packer);
            break;
        case LONG_ARRAY:
            writeLongList((List<Long>) data, packer);
            break;

        case FLOAT_ARRAY:
            writeFloatList((List<Float>) data, packer);
            break;
        case DOUBLE_ARRAY:
            writeDoubleList((List<Double>) data, packer);
            break;

        // Types without a numeric case write nothing at all, not even an empty array header.
        default:
            break;
        }
    }

    /**
     * Writes the header with the array length, then each element in order. The true argument to
     * writeArrayEnd has the packer check that the number of elements written matches the count
     * given to writeArrayBegin.
     */
    public static final void writeByteArray(byte[] data, MessagePackPacker packer) throws IOException {
        packer.writeArrayBegin(data.length);
        for (byte d : data) {
            packer.write(d);
        }
        packer.writeArrayEnd(true);
    }

    /**
     * List counterpart of writeByteArray: the for-each unboxes each Byte, so a null element throws
     * NullPointerException after the header has gone out.
     */
    public static final void writeByteList(List<Byte> data, MessagePackPacker packer) throws IOException {
        packer.writeArrayBegin(data.size());
        for (byte d : data) {
            packer.write(d);
        }
        packer.writeArrayEnd(true);
    }

    /**
     * Reads the element count from the array header, then that many bytes, boxing each into a new
     * ArrayList; an empty array yields an empty list. readArrayEnd(true) checks that every
     * announced element was consumed before returning.
     */
    public static final List<Byte> readByteArray(MessagePackBufferUnpacker unpacker) throws IOException {
        final int len = unpacker.readArrayBegin();

        List<Byte> ret = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            ret.add(unpacker.readByte());
        }

        unpacker.readArrayEnd(true);

        return ret;
    }

    public static final void writeShortArray(short[] data, MessagePackPacker packer) throws IOException {
        packer.writeArrayBegin(data.length);
        for (short d : data) {
            packer.write(d);
        }
        packer.writeArrayEnd(true);
    }

    public static final void writeShortList(List<Short> data, MessagePackPacker packer) throws IOException {
        packer.writeArrayBegin(data.size());
        for (short d : data) {
            packer.write(d);
        }
        packer.writeArrayEnd(true);
    }

    public static final List<Short> readShortArray(MessagePackBufferUnpacker unpacker) throws IOException {
        final int len = unpacker.readArrayBegin();

        List<Short> ret = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            ret.add(unpacker.readShort());
        }

        unpacker.readArrayEnd(true);

        return ret;
    }

    public static final void writeIntArray(int[] data, MessagePackPacker packer) throws IOException {
        packer.writeArrayBegin(data.length);
        for (int d : data) {
            packer.write(d);
        }
        packer.writeArrayEnd(true);
    }

    public static final void writeIntegerList(List<Integer> data, MessagePackPacker packer) throws IOException {
        packer.writeArrayBegin(data.size());
        for (int d : data) {
            packer.write(d);
        }
        packer.writeArrayEnd(true);
    }

    /**
     * Returns a mutable ArrayList, unlike the LinkedList that readNumericArray's default branch
     * produces.
     */
    public static final List<Integer> readIntArray(MessagePackBufferUnpacker unpacker) throws IOException {
        final int len = unpacker.readArrayBegin();

        List<Integer> ret = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            ret.add(unpacker.readInt());
        }

        unpacker.readArrayEnd(true);

        return ret;
    }

    public static final void writeLongArray(long[] data, MessagePackPacker packer) throws IOException {
        packer.writeArrayBegin(data.length);
        for (long d : data) {
            packer.write(d);
        }
        packer.writeArrayEnd(true);
    }

    public static final void writeLongList(List<Long> data, MessagePackPacker packer) throws IOException {
        packer.writeArrayBegin(data.size());
        for (long d : data) {
            packer.write(d);
        }
        packer.writeArrayEnd(true);
    }

    public static final List<Long> readLongArray(MessagePackBufferUnpacker unpacker) throws IOException {
        final int len = unpacker.readArrayBegin();

        List<Long> ret = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            ret.add(unpacker.readLong());
        }

        unpacker.readArrayEnd(true);

        return ret;
    }
    
    public static final void writeFloatArray(float[] data, MessagePackPacker packer) throws IOException {
        packer.writeArrayBegin(data.length);
        for (float d : data) {
            packer.write(d);
        }
        packer.writeArrayEnd(true);
    }

    public static final void writeFloatList(List<Float> data, MessagePackPacker packer) throws IOException {
        packer.writeArrayBegin(data.size());
        for (float d : data) {
            packer.write(d);
        }
        packer.writeArrayEnd(true);
    }

    public static final List<Float> readFloatArray(MessagePackBufferUnpacker unpacker) throws IOException {
        final int len = unpacker.readArrayBegin();

        List<Float> ret = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            ret.add(unpacker.readFloat());
        }

        unpacker.readArrayEnd(true);

        return ret;
    }
    
    public static final void writeDoubleArray(double[] data, MessagePackPacker packer) throws IOException {
        packer.writeArrayBegin(data.length);
        for (double d : data) {
            packer.write(d);
        }
        packer.writeArrayEnd(true);
    }

    public static final void writeDoubleList(List<Double> data, MessagePackPacker packer) throws IOException {
        packer.writeArrayBegin(data.size());
        for (double d : data) {
            packer.write(d);
        }
        packer.writeArrayEnd(true);
    }

    public static final List<Double> readDoubleArray(MessagePackBufferUnpacker unpacker) throws IOException {
        final int len = unpacker.readArrayBegin();

        List<Double> ret = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            ret.add(unpacker.readDouble());
        }

        unpacker.readArrayEnd(true);

        return ret;
    }

    /**
     * Strings use the same header, elements, end layout as the numeric arrays; writeTypedData in
     * BaseMessagePacker writes this layout inline for StringList data, and readStringArray reads
     * it back.
     */
    public static final void writeStringArray(String[] data, MessagePackPacker packer) throws IOException {
        packer.writeArrayBegin(data.length);
        for (String d : data) {
            packer.write(d);
        }
        packer.writeArrayEnd(true);
    }

    public static final void writeStringList(List<String> data, MessagePackPacker packer) throws IOException {
        packer.writeArrayBegin(data.size());
        for (String d : data) {
            packer.write(d);
        }
        packer.writeArrayEnd(true);
    }

    /**
     * Reads the count from the header, then that many strings in order.
     */
    public static final List<String> readStringArray(MessagePackBufferUnpacker unpacker) throws IOException {
        final int len = unpacker.readArrayBegin();

        List<String> ret = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            ret.add(unpacker.readString());
        }

        unpacker.readArrayEnd(true);

        return ret;
    }
}
