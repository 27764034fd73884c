/*
 * Returns a new MsgPackPOJOSerializer on each call, so callers do not share its buffers.
 */
package com.talvenia.platform.pojo;

public class POJOSerializerFactory {
	public static POJOSerializer getSerializer() {
		return new MsgPackPOJOSerializer();
	}
}
