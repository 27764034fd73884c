/*
 * Contract for turning an object into bytes or Base64 text and back, with failures reported as
 * IOException.
 */
package com.talvenia.platform.pojo;

import java.io.IOException;

public interface POJOSerializer {
	public byte[] serialize(Object payload) throws IOException;

	public Object deserialize(byte[] payload) throws IOException;

	public String encodeBase64(Object payload) throws IOException;

	public Object decodeBase64(String base64) throws IOException;

}
