/*
 * Converts notifications to and from a compact binary form using the packer, unpacker and output
 * buffer inherited from CommsMessagePacker, with Base64 wrappers that turn the bytes into a string
 * and back. Each record starts with the type's ordinal as one byte and the entity id, then
 * type-specific fields, then the timestamp. Decoding reads the same fields in the same order and
 * rebuilds the matching subclass with its original timestamp.
 */
package com.talvenia.platform.application.notification.serialization;

import com.talvenia.platform.application.notification.ChannelStateNotification;
import com.talvenia.platform.application.notification.LoginStateNotification;
import com.talvenia.platform.application.notification.Notification;
import com.talvenia.platform.application.notification.PingNotification;
import com.talvenia.platform.application.notification.RegisterStateNotification;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.serialization.CommsMessagePacker;
import org.java_websocket.util.Base64;

import java.io.IOException;

public final class NotificationMessagePacker extends CommsMessagePacker {

    public final byte[] serializeNotification(Notification n) throws IOException {
	// Clears the shared buffer so that bytes from an earlier call are not returned again.
	out.reset();
	// The enum ordinal is the wire tag, for example USER_LOGIN is 1, so reordering
	// Notification.Type changes the format and breaks decoding of existing data.
	packer.write((byte) n.getNotificationType().ordinal());
	packer.write(n.getEntityId());
	switch (n.getNotificationType()) {
	case USER_REGISTER:
	    packer.write(((RegisterStateNotification) n).isRegistered());
	    break;
	case USER_LOGIN:
	    packer.write(((LoginStateNotification) n).isLoggedIn());
	    break;
	case CHANNEL_STATE:
	    writeChannel(((ChannelStateNotification) n).getChannel());
	    packer.write(((ChannelStateNotification) n).isOpen());
	    break;
	case PING:
	    packer.write(((PingNotification) n).getToEntity());
	    break;
	// Types with no case here, such as ENTITY_AVAILABLE, carry only the type, the entity and the
	// timestamp.
	default:
	    break;
	}
	packer.write(n.getTimeStamp());
	return out.toByteArray();
    }

    public final Notification deserializeNotification(byte[] raw) throws IOException {
	unpacker.wrap(raw);
	// Inverts the ordinal tag; a byte outside the enum's range throws
	// ArrayIndexOutOfBoundsException.
	Notification.Type type = Notification.Type.values()[unpacker.readByte()];
	String entityId = unpacker.readString();
	Notification notification = null;
	long ts;
	switch (type) {
	case USER_REGISTER:
	    boolean isUsrRegistered = unpacker.readBoolean();
	    ts = unpacker.readLong();
	    notification = new RegisterStateNotification(entityId, ts, isUsrRegistered);
	    break;
	case USER_LOGIN:
	    boolean isUsrLoggedIn = unpacker.readBoolean();
	    ts = unpacker.readLong();
	    notification = new LoginStateNotification(entityId, ts, isUsrLoggedIn);
	    break;
	case CHANNEL_STATE:
	    Channel chn = readChannel();
	    boolean isChnOpen = unpacker.readBoolean();
	    ts = unpacker.readLong();
	    notification = new ChannelStateNotification(entityId, ts, chn, isChnOpen);
	    break;
	case PING:
	    String toPing = unpacker.readString();
	    ts = unpacker.readLong();
	    notification = new PingNotification(entityId, toPing, ts);
	    break;
	// An unhandled type leaves notification null and the timestamp unread, so the caller gets
	// null.
	default:
	    break;
	}
	return notification;
    }

    public final String serializeNotificationToString(Notification n) throws IOException {
	byte[] raw = serializeNotification(n);
	return Base64.encodeBytes(raw);
    }

    public final Notification deserializeNotificationFromString(String raw) throws IOException {
	byte[] inter = Base64.decode(raw);
	return deserializeNotification(inter);
    }

    /**
     * Writes only the type tag and entity id, the same prefix that serializeNotification begins
     * with.
     */
    public final byte[] serializeTypeEntity(Notification.Type type, String entity) throws IOException {
	out.reset();
	packer.write((byte) type.ordinal());
	packer.write(entity);
	return out.toByteArray();
    }

}
