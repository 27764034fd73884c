/*
 * Static helpers for bit fields, hex text and byte order. The mask readers pull fixed bit fields
 * out of an int, and the toHex methods turn 4, 8, 12 or 16 bit values into uppercase digits
 * through hexMap. toIntFromHex goes the other way, one character at a time. writeInt and toInt
 * convert between an int and four big-endian bytes, and the array converters map bytes, chars and
 * ints one to one by casting.
 */
package com.talvenia.platform.utils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class Bits {
	private static final char[] hexMap = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	public static boolean checkMask(int mask, int shift) {
		int filter = (1 << shift);
		return (mask & filter) == filter;
	}

	public static int intFromMask67(int mask) {
		// Keeps bits 7 and 6 and shifts them down, giving 0 to 3; 0xC0 gives 3.
		return ((mask & (1 << 7)) + (mask & (1<<6))) >> 6;
	}

	public static int intFromMask54(int mask) {
		// Shifts bits 5 and 4 right by 4 (1 << 2), giving 0 to 3; 0x30 gives 3.
		return ((mask & (1 << 5)) >>> (1 << 2)) + ((mask & (1 << 4)) >>> (1 << 2));
	}

	public static int intFromMask7654(int mask) {
		return ((mask & (1 << 7)) >>> (1 << 2)) + ((mask & (1 << 6)) >>> (1 << 2))
			 + ((mask & (1 << 5)) >>> (1 << 2)) + ((mask & (1 << 4)) >>> (1 << 2));
	}

	/**
	 * Gives the same high nibble, 0 to 15, as intFromMask7654, but ORs the bits before a single
	 * shift; 0xA0 gives 10.
	 */
	public static int alternativeintFromMask7654(int mask) {
		int ret = (mask & (1 << 7));
		ret |= (mask & (1 << 6));
		ret |= (mask & (1 << 5));
		ret |= (mask & (1 << 4));
		return ret >>> 4;
	}

	public static int intFromMask3210(int mask) {
		return ((mask & (1 << 3))) + ((mask & (1 << 2))) + ((mask & (1 << 1))) + ((mask & (1 << 0)));
	}
	//-translates a byte to its two hex digits
	public static char[] toHexByte(byte b) {
		// Masking before the shift keeps each index in 0 to 15 even for a negative byte; (byte)-1
		// gives F and F.
		char[] ret = {toHex4BitInt((b&(15<<4))>>>4), toHex4BitInt((b&15))};
		return ret;
	}

	//-translates an integer value below 65536 to its respective hex value
	//-throws exception for larger values
	public static String toHexFromInt(int integer) {
		String ret;
		// Values under 256 get two digits and values under 65536 get four, so 255 gives FF and 256
		// gives 0100.
		if(integer<(1<<8))//8bit
			ret = String.valueOf(toHex8BitInt(integer));
		else if(integer<(1<<16))//16bit
			ret = String.valueOf(toHex16BitInt(integer));
		else
			throw new IllegalArgumentException("Too big! " + integer);
		return ret;
	}

	public static char[] toHex16BitInt(int unsigned16BitInteger) {
		char[] ret = {toHex4BitInt((0xf000&unsigned16BitInteger)>>> 12), toHex4BitInt((0x0f00&unsigned16BitInteger)>>>8),
					  toHex4BitInt((0x00f0&unsigned16BitInteger)>>>4), toHex4BitInt((0x000f&unsigned16BitInteger))};
		return ret;
	}

	public static char[] toHex12BitInt(int unsigned12BitInteger) {
		char[] ret = {toHex4BitInt((unsigned12BitInteger&(15<<8))>>>8), toHex4BitInt((unsigned12BitInteger&(15<<4))>>>4), toHex4BitInt((unsigned12BitInteger&15))};
		return ret;
	}

	public static char[] toHex8BitInt(int unsigned8BitInteger) {
		char[] ret = {toHex4BitInt((unsigned8BitInteger&(15<<4))>>>4), toHex4BitInt((unsigned8BitInteger&15))};
		return ret;
	}

	public static char toHex4BitInt(int unsigned4BitInteger){
		// An argument outside 0 to 15 throws ArrayIndexOutOfBoundsException.
		return hexMap[unsigned4BitInteger];
	}

	/**
	 * Writes the most significant byte first, the order toInt reads back.
	 */
	public static final void writeInt(ByteArrayOutputStream stream, int i) {
		 stream.write(int3(i));
		 stream.write(int2(i));
		 stream.write(int1(i));
		 stream.write(int0(i));
	}

	public static final void writeInt(byte[] bytes, int i) {
		bytes[0] = int3(i);
		bytes[1] = int2(i);
		bytes[2] = int1(i);
		bytes[3] = int0(i);
	}

	private static final byte int3(int x) {
		return (byte)(x >> 24);
	}

	private static final byte int2(int x) {
		return (byte)(x >> 16);
	}

	private static final byte int1(int x) {
		return (byte)(x >> 8);
	}

	private static final byte int0(int x) {
		return (byte)x;
	}
	
	public static final int toInt(byte[] bytes) {
		if(bytes == null || bytes.length < 4)
			throw new IllegalArgumentException("Invalid byte array");
		return makeInt(bytes[0], bytes[1], bytes[2], bytes[3]);
	}
		
	private static final int makeInt(byte b3, byte b2, byte b1, byte b0) {
        // The lower three bytes are masked with 0xff so that sign extension cannot set high bits;
        // the top byte needs no mask because the shift by 24 drops its extension. Bytes 0x12,
        // 0x34, 0x56, 0x78 give 0x12345678.
        return (b3 << 24) | ((b2 & 0xff) << 16) | ((b1 & 0xff) << 8) | (b0 & 0xff);
    }

	public static final int toIntFromHex(int charint1, int charint0){
		// Shifting left by 1 and then by 3 moves the high digit up four bits; '4' and '1' give
		// 4*16+1 = 65.
		return (toIntFromHex(charint1) << 1<<3) + toIntFromHex(charint0);
	}

	public static final int toIntFromHex(byte charByte1, byte charByte0){
		return (toIntFromHex(charByte1) << 1<<3) + toIntFromHex(charByte0);
	}

	public static final int toIntFromHex(int charByte10, int charByte1, int charByte0){
		// The three digits are weighted 256, 16 and 1, so '1', '0', 'F' gives 256 + 0 + 15 = 271.
		return (toIntFromHex(charByte10) << 8) + (toIntFromHex(charByte1) << 4) + toIntFromHex(charByte0);
	}

	public static final int toIntFromHex(byte charByte10, byte charByte1, byte charByte0){
		return (toIntFromHex(charByte10) << 8) + (toIntFromHex(charByte1) << 4) + toIntFromHex(charByte0);
	}

	//-low nibble of the character, plus 9 when bit 6 is set (letters A-F / a-f)
	public static final int toIntFromHex(byte c) {
		// Bits 5 and 2 of 0x64 are shifted out, leaving bit 6 as 0 or 1; 'F' (0x46) gives 6 + 9 =
		// 15 and '7' (0x37) gives 7.
		return (c & 0xf) + ((c & 0x64) >> 6) * 9;
	}

	public static final int toIntFromHex(int c) {
		return (c & 0xf) + ((c & 0x64) >> 6) * 9;
	}


	public static char[] toCharArray(byte[] array, int offset, int length) {
		char[] ret = new char[length];
		for(int i=0;i<length;i++) {
			// Casts each byte straight to a char, so a negative byte becomes a high char; -1
			// becomes 0xFFFF.
			ret[i] = (char)array[i+offset];
		}
		return ret;
	}

	public static char[] toCharArray(int[] array, int offset, int length) {
		char[] ret = new char[length];
		for(int i=0;i<length;i++) {
			ret[i] = (char)array[i+offset];
		}
		return ret;
	}

	public static char[] toCharArray(byte[] array) {
		char[] ret;
		if (array == null) {
			ret = null;
		} else {
			ret = new char[array.length];
			int count = 0;
			for (byte b : array) {
				ret[count++] = (char) b;
			}
		}
		return ret;
	}

	public static char[] toCharArray(int[] array) {
		char[] ret;
		if (array == null) {
			ret = null;
		} else {
			ret = new char[array.length];
			int count = 0;
			for (int b : array) {
				ret[count++] = (char) b;
			}
		}
		return ret;
	}

	public static String toString(int[] array) {
		// A null array yields an empty string, not null.
		return (array == null)?("") :(String.valueOf(toCharArray(array)));
	}

	public static String toString(byte[] array) {
		return (array == null)?("") :(String.valueOf(toCharArray(array)));
	}

	public static byte[] toByteArray(char[] string) {
		byte[] ret;
		if (string == null) {
			ret = null;
		} else {
			ret = new byte[string.length];
			int j = 0;
			for (char c : string) {
				// Keeps only the low 8 bits of each char.
				ret[j++] = (byte) c;
			}
		}
		return ret;
	}

	public static int[] toIntArray(char[] string) {
		int[] ret;
		if (string == null) {
			ret = null;
		} else {
			ret = new int[string.length];
			int j = 0;
			for (char c : string) {
				ret[j++] = c;
			}
		}
		return ret;
	}

	public static int[] toIntArray(String string) {
		return toIntArray(string.toCharArray());
	}
	public static byte[] toByteArray(String string) {
		return toByteArray(string.toCharArray());
	}

	public static boolean isHex(char c) {
		// Accepts '0' to '9' and 'A' to 'F'; lowercase letters fall outside the range.
		return (c >= '0' && c <= 'F') && !(c > '9' && c < 'A');
	}

	public static int getIntValueOfChar(char c) {
		// Subtracts '0', then removes the gap before the letters: 'F' gives 22 - 7 = 15, and 'f',
		// whose offset 54 is 23 or more, gives 54 - 39 = 15.
		int ret = c-'0';
		if(ret>10) {
			if (ret<23) {
				ret-='A'-'0'-10;
			} else {
				ret-='a'-'0'-10;
			}
		}
		return ret;
	}

	//-each character contributes its low 8 bits, least significant bit first
	public static boolean[] toBitMapFromHex(String hex) {
		byte[] dat = toByteArray(hex);
		int len = dat.length;
		boolean[] ret = new boolean[8*len];
		for(int l=0;l<len;l++) {
			for(int i=0;i<8;i++) {//-need to exhaust all 8 cases
				// For FF each 'F' (0x46) sets bits 1, 2 and 6, so each group of eight reads false,
				// true, true, false, false, false, true, false.
				ret[i + 8*l] = (dat[l]&(1<<i)) == 1<<i;
			}
		}
		return ret;
	}

	public static void main(String[] args) {
		System.out.println(Arrays.toString(toBitMapFromHex("FF")));
	}
}
