/*
 * Converts client actions to and from a compact binary form using the packer, unpacker and output
 * buffer inherited from CommsMessagePacker. Each message starts with one byte holding the action
 * type's ordinal, followed by that type's fields in a fixed order, and ends with the request id.
 * The serialize and deserialize switches must keep the same field order for each type, or messages
 * will decode into the wrong fields. The buffers are shared instance state, so each call rewinds
 * them before use.
 */
package com.talvenia.platform.client.actions.serialization;

import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.client.actions.AbstractAction;
import com.talvenia.platform.client.actions.Action;
import com.talvenia.platform.client.actions.AddTrack;
import com.talvenia.platform.client.actions.CRUDRequest;
import com.talvenia.platform.client.actions.Login;
import com.talvenia.platform.client.actions.Logout;
import com.talvenia.platform.client.actions.Ping;
import com.talvenia.platform.client.actions.Publish;
import com.talvenia.platform.client.actions.Register;
import com.talvenia.platform.client.actions.RemoveTrack;
import com.talvenia.platform.client.actions.Request;
import com.talvenia.platform.client.actions.Subscribe;
import com.talvenia.platform.client.actions.Unregister;
import com.talvenia.platform.client.actions.Unsubscribe;
import com.talvenia.platform.serialization.CommsMessagePacker;

import java.io.IOException;
import java.util.Map;

public final class ActionMessagePacker extends CommsMessagePacker {
	
	
	/**
	 * Decodes the message body first; the request id follows the body and is read only when the
	 * decoded action is blocking.
	 */
	public final Action deserializeAction(byte[] data) throws IOException {
		Action a = _deserializeAction(data);
		if (a.isBlocking()) {
			a.setRequestId( unpacker.readInt() );
		}
		return a;
	}
	
	
	/**
	 * Returns null for a type that has no case below.
	 */
	private final Action _deserializeAction(byte[] data) throws IOException {
		unpacker.wrap(data);
		// The ordinal in the first byte selects the case; a bad ordinal throws before any field is
		// read.
		Action.Type t = typeAt(Action.Type.values(), unpacker.readByte());
		AbstractAction action = null;		
		
		
		switch (t) {
		case LOGIN:
			String email = unpacker.readString();
			String clientIdentifier = unpacker.readString();
			String token = unpacker.readString();
			// The flag says whether the token is the password (true) or the session id (false),
			// matching what serializeAction writes after the token.
			boolean isPwd = unpacker.readBoolean();
			if (isPwd) {
				action = new Login(email, clientIdentifier, token, null);
			}
			else {
				action = new Login(email, clientIdentifier, null, token);
			}
			break;
		case LOGOUT:
			String lid = unpacker.readString();
			action = new Logout(lid);
			break;
		case PING:
			int index = unpacker.readInt();
			action = new Ping(index);
			break;
		case REQUEST:
			// A CRUD request type gets its own class; all other types share the generic Request
			// with the type stored in it.
			Request.Type reqType = typeAt(Request.Type.values(), unpacker.readByte());
			Map<String, String> reqData = readStringStringMap();
			Request request;
			if (reqType == Request.Type.CRUD) {
				request = new CRUDRequest(reqData);
			}
			else {
				request = new Request(reqType, reqData);
			}
			// Validation runs here, so a malformed request fails while decoding instead of later.
			request.validate();
			action = request;
			break;
		case SUBSCRIBE:
			String subChannel = unpacker.readString();
			String subIdentifier = unpacker.readString();
			action = new Subscribe(subChannel, subIdentifier);
			break;
		case UNSUBSCRIBE:
			String unsubChannel = unpacker.readString();
			String unsubIdentifier = unpacker.readString();
			action = new Unsubscribe(unsubChannel, unsubIdentifier);
			break;
		case PUBLISH:
			// Counting restarts here so that after readChannel the count covers only the channel's
			// bytes.
			unpacker.resetReadByteCount();
			Channel channel = readChannel();
			// skip the channel bytes plus the leading action type byte
			int start = unpacker.getReadByteCount()+1;
			if (start < 0 || start > data.length) {
				throw new IOException("Invalid publish message length");
			}
			// For example, a 20-byte message with 7 channel bytes gives start 8, so the last 12
			// bytes are copied unparsed as the payload.
			byte[] payload = new byte[data.length - start];
			System.arraycopy(data, start, payload, 0, payload.length);
			action = new Publish(channel, payload);
			break;
		case REGISTER:
			String regEmail = unpacker.readString();
			String regPwd = unpacker.readString();
			String regName = unpacker.readString();
			action = new Register(regEmail, regPwd, regName);
			break;
		case UNREGISTER:
			String unregEmail = unpacker.readString();
			String unregPwd = unpacker.readString();
			action = new Unregister(unregEmail, unregPwd);
			break;
		case ADD_TRACK:
			String addTracker = unpacker.readString();
			String addTrackee = unpacker.readString();
			String addIdentifier = unpacker.readString();
			action = new AddTrack(addTracker, addTrackee, addIdentifier);
			break;
		case REMOVE_TRACK:
			String remTracker = unpacker.readString();
			String remTrackee = unpacker.readString();
			String remIdentifier = unpacker.readString();
			action = new RemoveTrack(remTracker, remTrackee, remIdentifier);
			break;
		}
		return action;
	}
	
	/**
	 * Maps a wire ordinal to its enum constant. A byte read as negative, or one at or beyond the
	 * number of constants, raises IOException instead of ArrayIndexOutOfBoundsException.
	 */
	private static <E extends Enum<E>> E typeAt(E[] values, int ordinal) throws IOException {
		if (ordinal < 0 || ordinal >= values.length) {
			throw new IOException("Invalid type ordinal: " + ordinal);
		}
		return values[ordinal];
	}
	
	/**
	 * The returned array holds the type byte, the fields, and then the request id, which is
	 * written for every action.
	 */
	public final byte[] serializeAction(Action action) throws IOException {
		_serializeAction(action);
		packer.write(action.getRequestId());
		return out.toByteArray();
	}

	private final void _serializeAction(Action action) throws IOException {
		// Clears the shared buffer so that bytes from the previous call do not come before this
		// message.
		out.reset();
		packer.write((byte) action.getActionType().ordinal());
		switch (action.getActionType()) {
		case PING:
			packer.write(((Ping)action).getIndex());
			break;
		case LOGIN:
			packer.write(((Login)action).getEmail());
			packer.write(((Login)action).getIdentifier());
			// The password wins if both the password and the session id are set; only one of them
			// is sent.
			boolean hasPwd = ((Login)action).getPassword() != null;
			if (hasPwd) {
				packer.write(((Login)action).getPassword());
			}
			else {
				packer.write(((Login)action).getSessionId());
			}
			packer.write(hasPwd);
			break;
		case LOGOUT:
			packer.write(((Logout)action).getIdentifier());
			break;
		case REQUEST:
			packer.write((byte) ((Request)action).getRequestType().ordinal());
			super.writeStringStringMap(((Request)action).getData());
			break;
		case SUBSCRIBE:
			packer.write(((Subscribe)action).getChannel());
			packer.write(((Subscribe)action).getIdentifier());
			break;
		case UNSUBSCRIBE:
			packer.write(((Unsubscribe)action).getChannel());
			packer.write(((Unsubscribe)action).getIdentifier());
			break;
		case PUBLISH:
			// The channel is written first, so the receiver can take everything after it as the
			// raw payload.
			super.writeChannel( ((Publish)action).getChannel() , true);
			super.writeTypedData( ((Publish)action).getData() );
			break;
		case REGISTER: 
			packer.write( ((Register)action).getEmail() );
			packer.write( ((Register)action).getPassword() );
			packer.write( ((Register)action).getName() );
			break;
		case UNREGISTER:
			packer.write( ((Unregister)action).getEmail() );
			packer.write( ((Unregister)action).getPassword() );
			break;
		case ADD_TRACK:
			packer.write( ((AddTrack)action).getTracker() );
			packer.write( ((AddTrack)action).getTrackee() );
			packer.write( ((AddTrack)action).getIdentifier() );
			break;
		case REMOVE_TRACK:
			packer.write( ((RemoveTrack)action).getTracker() );
			packer.write( ((RemoveTrack)action).getTrackee() );
			packer.write( ((RemoveTrack)action).getIdentifier() );
			break;
		}
		
	}

}
