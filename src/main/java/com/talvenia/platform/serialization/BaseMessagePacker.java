/*
 * Owns one msgpack instance with a packer that writes into an in-memory byte stream and a buffer
 * unpacker, and uses ArrayIO to encode shared records for subclasses. Each write method has a read
 * method that consumes fields in the same order, so a subclass must call the readers in the order
 * it called the matching writers. TypedData is written as creation timestamp, type ordinal byte,
 * then the element array; a User is written as five fields.
 */
package com.talvenia.platform.serialization;

import com.talvenia.platform.data.DataType;
import com.talvenia.platform.data.NumericList;
import com.talvenia.platform.data.StringList;
import com.talvenia.platform.data.TypedData;
import com.talvenia.platform.user.User;
import com.talvenia.platform.user.ValidationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.MessagePackPacker;
import org.msgpack.template.Template;
import org.msgpack.template.Templates;
import org.msgpack.unpacker.MessagePackBufferUnpacker;

public abstract class BaseMessagePacker {
    protected final MessagePack pack;
    protected final MessagePackBufferUnpacker unpacker;
    protected final ByteArrayOutputStream out;
    protected final MessagePackPacker packer;

    public BaseMessagePacker() {
        pack = new MessagePack();
        // The unpacker is created over a new 200-byte array, and every read method here draws from
        // this single unpacker.
        unpacker = (MessagePackBufferUnpacker) pack.createBufferUnpacker(new byte[200]);
        out = new ByteArrayOutputStream();
        packer = (MessagePackPacker) pack.createPacker(out);
    }

    protected final void writeTypedData(final TypedData data) throws IOException {
        packer.write(data.getCreationTimestamp());
        final DataType type = data.getType();
        // The type is stored as its ordinal narrowed to a byte, so readTypedData can decode it
        // only while DataType has at most 128 constants; the read side rejects negative or
        // out-of-range values.
        packer.write((byte) type.ordinal());

        if (type == DataType.STRING_ARRAY) {
            packer.writeArrayBegin(((StringList) data).getData().size());
            for (String s : ((StringList) data).getData()) {
                packer.write(s);
            }
            packer.writeArrayEnd(true);
        } else {
            // Every type other than STRING_ARRAY is treated as a NumericList; a type without a
            // numeric case writes nothing after the ordinal byte.
            ArrayIO.writeNumericArray(type, ((NumericList) data).getData(), packer);
        }
    }

    protected final TypedData readTypedData() throws IOException {
        final long ts = unpacker.readLong();
        final byte ordinal = unpacker.readByte();
        final DataType[] types = DataType.values();
        if (ordinal < 0 || ordinal >= types.length) {
            throw new IOException("Unknown data type: " + ordinal);
        }
        final DataType type = types[ordinal];

        final TypedData data;

        if (type == DataType.STRING_ARRAY) {
            final List<String> items = ArrayIO.readStringArray(unpacker);
            // A timestamp of 0 selects the constructor without a timestamp; any other value is
            // passed through.
            data = ts == 0 ? new StringList(items) : new StringList(ts, items);
        } else {

            final List<? extends Number> items = ArrayIO.readNumericArray(type, unpacker);
            data = ts == 0 ? new NumericList(items) : new NumericList(ts, items);
        }
        return data;
    }

    protected final User readUser() throws IOException {
    	// Fields are read in the order writeUser writes them, and the second string, written from
    	// getHandle, is passed as the name argument. A ValidationException from the constructor is
    	// rethrown wrapped in an IOException.
    	String email = unpacker.readString();
    	String name = unpacker.readString();
    	long imgReference = unpacker.readLong();
    	long lastLogin = unpacker.readLong();
    	long lastLogout = unpacker.readLong();

    	try {
    		User user = new User(email, name, imgReference);
    		user.setLoginTime(lastLogin);
    		user.setLogoutTime(lastLogout);
    		return user;
    	} catch(ValidationException e) {
    		throw new IOException(e);
    	}
    }

    protected final void writeUser(User user) throws IOException {
    	packer.write(user.getEmail());
    	packer.write(user.getHandle());
    	packer.write(user.getImageReference());
    	packer.write(user.getLoginTime());
    	packer.write(user.getLogoutTime());
    }

    protected final void writeStringStringMap(Map<String, String> map) throws IOException {
    	packer.write(map);
    }

    /**
     * Template for decoding a msgpack map with string keys and string values, used by
     * readStringStringMap.
     */
    private Template<Map<String, String>> mapTmpl = Templates.tMap(Templates.TString, Templates.TString);
    protected final Map<String, String> readStringStringMap() throws IOException {
    	return this.unpacker.read(mapTmpl);
    }
}
