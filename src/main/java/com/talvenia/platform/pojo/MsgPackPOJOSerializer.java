/*
 * Turns TypedData and User objects into tagged byte arrays and back, with Base64 text wrappers
 * around the same two calls. serialize writes one tag byte, the DataType ordinal, before the body,
 * and deserialize reads that byte to choose the matching reader. Both calls reuse the inherited
 * out, packer and unpacker state, and any failure inside them comes back wrapped in an
 * IOException.
 */
package com.talvenia.platform.pojo;

import com.talvenia.platform.data.TypedData;
import com.talvenia.platform.serialization.BaseMessagePacker;
import com.talvenia.platform.user.User;

import java.io.IOException;

import org.java_websocket.util.Base64;

public final class MsgPackPOJOSerializer extends BaseMessagePacker implements
		POJOSerializer {

	/**
	 * The ordinals are the tag bytes on the wire, so reordering these constants changes how stored
	 * bytes are read back.
	 */
	public static enum DataType {
		TYPED_DATA, USER;
	}

	@Override
	public final byte[] serialize(Object payload) throws IOException {
		try {
			out.reset();
			if (payload instanceof TypedData) {
				packer.write((byte) DataType.TYPED_DATA.ordinal());
				writeTypedData((TypedData) payload);
			} else if (payload instanceof User) {
				packer.write((byte) DataType.USER.ordinal());
				writeUser((User) payload);
			}
			return out.toByteArray();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public final Object deserialize(byte[] payload) throws IOException {
		try {
			unpacker.wrap(payload);
			DataType dt = DataType.values()[unpacker.readByte()];
			Object o = null;
			switch (dt) {
			case TYPED_DATA:
				o = readTypedData();
				break;
			case USER:
				o = readUser();
				break;
			}
			return o;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public final String encodeBase64(Object payload) throws IOException {
		return Base64.encodeBytes(serialize(payload));
	}

	@Override
	public final Object decodeBase64(String base64) throws IOException {
		return deserialize(Base64.decode(base64));
	}

}
