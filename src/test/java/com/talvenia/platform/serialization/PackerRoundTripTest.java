/*
 * Round-trips messages through the action, response and notification packers and the POJO
 * serializer, and checks what survives: action fields and request ids, channels resolved against
 * the default registry, response bodies and descriptors, and base64 strings. initApplication runs
 * first so that rpm() can find the rpm channel. Each test serializes an object, reads it back and
 * compares fields or whole objects.
 */
package com.talvenia.platform.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import standin.server.PlatformServer;
import com.talvenia.platform.application.notification.ChannelStateNotification;
import com.talvenia.platform.application.notification.serialization.NotificationMessagePacker;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.SubscriptionResponse;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.channel.registry.ChannelRegistryFactory;
import com.talvenia.platform.client.actions.Login;
import com.talvenia.platform.client.actions.Publish;
import com.talvenia.platform.client.actions.Register;
import com.talvenia.platform.client.actions.Request;
import com.talvenia.platform.client.actions.serialization.ActionMessagePacker;
import com.talvenia.platform.data.NumericList;
import com.talvenia.platform.pojo.MsgPackPOJOSerializer;
import com.talvenia.platform.responses.ErrorResponse;
import com.talvenia.platform.responses.Ok;
import com.talvenia.platform.responses.Response;
import com.talvenia.platform.responses.Stream;
import com.talvenia.platform.responses.Subscription;
import com.talvenia.platform.responses.UserResponse;
import com.talvenia.platform.responses.serialization.ResponseMessagePacker;
import com.talvenia.platform.user.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class PackerRoundTripTest {

	@BeforeClass
	public static void init() {
		PlatformServer.initApplication();
	}

	private static Channel rpm() {
		// A fresh lookup on each call; the tests compare channels with equals, not by identity.
		return ChannelRegistryFactory.defaultChannelRegistry().validate("clickdrivedemo:demoCar:auto.obdii.rpm");
	}

	@Test
	public void actionsKeepTheirFieldsAndRequestId() throws Exception {
		ActionMessagePacker packer = new ActionMessagePacker();
		Login byPassword = new Login("a@b.example", "cid", "secret", null);
		// Request id 7 checks that the id outlives the trip alongside the password.
		byPassword.setRequestId(7);
		Login read = (Login) packer.deserializeAction(packer.serializeAction(byPassword));
		assertTrue(read.hasPassword());
		assertEquals("secret", read.getPassword());
		assertEquals(7, read.getRequestId());

		// With a null password and a session id, hasPassword must read false after the trip.
		Login bySession = (Login) packer.deserializeAction(packer.serializeAction(new Login("a@b.example", "cid", null, "sess")));
		assertFalse(bySession.hasPassword());
		assertEquals("sess", bySession.getSessionId());

		Register reg = (Register) packer.deserializeAction(packer.serializeAction(new Register("n@b.example", "pw", "Name")));
		assertEquals(Arrays.asList("n@b.example", "pw", "Name"), Arrays.asList(reg.getEmail(), reg.getPassword(), reg.getName()));

		Map<String, String> data = new HashMap<String, String>();
		// Request carries its arguments in a string map; the channel name must come back under the
		// same key.
		data.put(Request.KEY_CHANNEL_NAME, rpm().getName());
		Request rq = (Request) packer.deserializeAction(packer.serializeAction(new Request(Request.Type.INFORMATION, data)));
		assertEquals(Request.Type.INFORMATION, rq.getRequestType());
		assertEquals(rpm().getName(), rq.getValue(Request.KEY_CHANNEL_NAME));
	}

	@Test
	public void publishIsReadBackAgainstTheRegistryChannel() throws Exception {
		ActionMessagePacker packer = new ActionMessagePacker();
		Publish p = (Publish) packer.deserializeAction(packer.serializeAction(new Publish(rpm(), new NumericList(2500f))));
		assertEquals(rpm(), p.getChannel());
		// Only the channel and the data are given, so the publish that comes back must be
		// non-blocking.
		assertFalse(p.isBlocking());
		// The server pushes each publish as a stream whose header id is the channel id.
		ResponseMessagePacker rp = new ResponseMessagePacker();
		Stream s = new Stream(new NumericList(2500f));
		s.setRequestId(rpm().getId());
		Stream back = (Stream) rp.deserializeResponse(rp.serializeResponse(s));
		// After deserialization the channel is found again from that id.
		assertEquals(rpm().getId(), back.getResponse().getChannel().getId());
		// A delta of 0 means 2500f must come back exactly.
		assertEquals(2500f, ((NumericList) back.getResponse().getData()).get(0).floatValue(), 0f);
	}

	@Test
	public void responsesKeepTheirBodies() throws Exception {
		ResponseMessagePacker packer = new ResponseMessagePacker();
		ErrorResponse err = new ErrorResponse(3, "no such user");
		err.setRequestId(5);
		ErrorResponse e = (ErrorResponse) packer.deserializeResponse(packer.serializeResponse(err));
		// The request id and the error code are checked separately, so the two values must not be
		// swapped.
		assertEquals(5, e.getRequestId());
		assertEquals(3, e.getErrorCode());

		UserResponse u = (UserResponse) packer.deserializeResponse(packer.serializeResponse(new UserResponse(new User("u@b.example", "U", 0), "s1")));
		assertEquals("u@b.example", u.getUser().getEmail());
		assertEquals("s1", u.getSessionId());

		ChannelDescriptor cd = ChannelRegistryFactory.defaultChannelRegistry().validateMeta(rpm());
		// The cast to byte[] picks the constructor that takes raw bytes, here with no data.
		// Channel and descriptor must survive while getData stays null.
		Subscription sub = (Subscription) packer.deserializeResponse(packer.serializeResponse(new Subscription(new SubscriptionResponse(rpm(), (byte[]) null, cd))));
		assertEquals(rpm(), sub.getResponse().getChannel());
		// Descriptors read off the wire equal the local ones: units and display ranges compare by value.
		assertEquals(cd, sub.getResponse().getMetaData());
		assertNull(sub.getResponse().getData());

		// Each OK read off the wire keeps its own request id, also with an empty result list.
		Ok ok = new Ok(new NumericList(Collections.<Number>emptyList()));
		ok.setRequestId(1);
		Response first = packer.deserializeResponse(packer.serializeResponse(ok));
		ok.setRequestId(2);
		// The same Ok is reused with id 2. The response read first must still report 1, so a later
		// read must not change an earlier result.
		packer.deserializeResponse(packer.serializeResponse(ok));
		assertEquals(1, first.getRequestId());
	}

	@Test
	public void subscriptionResponsesWithOtherTypedDataDiffer() {
		ChannelDescriptor cd = ChannelRegistryFactory.defaultChannelRegistry().validateMeta(rpm());
		SubscriptionResponse a = new SubscriptionResponse(rpm(), new NumericList(2500f), cd);
		// Equality depends on the typed data: 2500 and 3000 differ, while a's own typed data gives
		// an equal response.
		assertFalse(a.equals(new SubscriptionResponse(rpm(), new NumericList(3000f), cd)));
		assertEquals(a, new SubscriptionResponse(rpm(), a.getTypedData(), cd));
	}

	@Test
	public void notificationsAndPojosTravelAsBase64() throws Exception {
		NotificationMessagePacker np = new NotificationMessagePacker();
		ChannelStateNotification n = (ChannelStateNotification) np.deserializeNotificationFromString(
				np.serializeNotificationToString(new ChannelStateNotification("e@b.example", 42L, rpm(), false)));
		assertEquals(rpm(), n.getChannel());
		assertEquals(42L, n.getTimeStamp());
		assertFalse(n.isOpen());

		MsgPackPOJOSerializer ps = new MsgPackPOJOSerializer();
		User u = (User) ps.decodeBase64(ps.encodeBase64(new User("p@b.example", "P", 3)));
		// deepEquals compares the decoded user with a new one built from the same three arguments.
		assertTrue(u.deepEquals(new User("p@b.example", "P", 3)));
	}
}
