/*
 * Exercises the client library against a PlatformServer that StandIn starts on a free port and
 * registers with ServerConnectivity before any test here runs. The tests cover registration and
 * sessions, the open, publish, subscribe and close cycle of a channel, tracker queries with mail
 * routed to the Mails transport, ping times, reconnecting after a server restart or a client
 * disconnect, a connection dropped without a close handshake, and the mock client. Recorder queues
 * the channel data and notifications it receives, so each asynchronous delivery is awaited with a
 * bounded poll.
 */
package com.talvenia.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talvenia.platform.application.notification.ChannelStateNotification;
import com.talvenia.platform.application.notification.Notification;
import com.talvenia.platform.application.notification.NotificationListener;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.ChannelListener;
import com.talvenia.platform.client.comms.ClientInterface;
import com.talvenia.platform.client.comms.RemoteException;
import com.talvenia.platform.client.comms.ServerConnectivity;
import com.talvenia.platform.client.comms.application.tracker.TrackerClientInterface;
import com.talvenia.platform.client.comms.websocket.WebSocketUserClientInterface;
import com.talvenia.platform.client.comms.wrapper.DelegatingClientInterface;
import com.talvenia.platform.client.comms.wrapper.DelegatingUserClientInterface;
import com.talvenia.platform.data.NumericList;
import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.login.LoginException;
import com.talvenia.platform.login.LoginManager;
import com.talvenia.platform.login.LoginManager.LoginResponse;
import com.talvenia.platform.responses.Stream;
import com.talvenia.platform.user.User;
import com.talvenia.platform.utils.net.PingUtils;
import com.talvenia.web.platform.mail.MailService;
import com.talvenia.web.platform.mail.MailTransport;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client library's jobs against the platform server stand-in, in-process on a free port.
 */
public class PlatformClientTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		// StandIn.start is synchronized and creates the server only when none exists, so test
		// classes in the same JVM share one server and one client configuration.
		StandIn.start();
	}

	private static ClientInterface client() throws Exception {
		// The host and port come from the settings StandIn.start passed to
		// ServerConnectivity.init.
		return ServerConnectivity.getClientInterface(ServerConnectivity.Type.WEBSOCKET);
	}

	@Test
	public void usersRegisterLogInAndLeave() throws Exception {
		final LoginManager lm = ServerConnectivity.getRemoteLogin(ServerConnectivity.Type.WEBSOCKET);
		final String email = "new.user@mail.example";
		assertEquals(email, lm.register(email, "secret", "New User").getEmail());
		// assertRefused requires the call to throw a LoginException carrying exactly this
		// response; a call that returns normally fails the test.
		assertRefused(LoginResponse.USER_ALREADY_EXISTS, () -> lm.register(email, "other", "Other"));
		assertRefused(LoginResponse.ERROR_PASSWORD_EMAIL, () -> lm.login(email, "pc", "wrong"));
		AuthenticationToken token = lm.login(email, "pc", "secret");
		lm.logout(email);
		// The session id from the earlier login must still be accepted after that logout.
		assertEquals(email, lm.loginSession(email, "pc", token.getSessionId()).getUser().getEmail());
		assertRefused(LoginResponse.SESSION_ERROR, () -> lm.loginSession(email, "pc", "no-such-session"));
		lm.logout(email);
		assertRefused(LoginResponse.ERROR_PASSWORD_EMAIL, () -> lm.unregister(email, "wrong"));
		// Once the right password unregisters the user, both login and logout must report
		// USER_DOESNT_EXIST.
		lm.unregister(email, "secret");
		assertRefused(LoginResponse.USER_DOESNT_EXIST, () -> lm.login(email, "pc", "secret"));
		assertRefused(LoginResponse.USER_DOESNT_EXIST, () -> lm.logout(email));
	}

	@Test
	public void channelsOpenPublishToSubscribersAndClose() throws Exception {
		ClientInterface ci = client();
		String name = "tracker:device.loc:tester@company.example";
		// The test expects 0 before opening and after closing, and a positive state while the
		// channel is open.
		assertEquals(0, ci.channelState(name));
		Channel channel = ci.openChannel(name);
		assertEquals(name, channel.getName());
		assertTrue(ci.channelState(name) > 0);

		Recorder recorder = new Recorder();
		// The recorder is registered both as a notification listener and as a subscriber, so it
		// receives the published data and later the channel-closed notification.
		ci.addNotificationListener(recorder);
		ci.subscribe(recorder, name);
		ci.publish(name, new NumericList(Arrays.asList(1.5, 103.8)));
		// Delivery is asynchronous: poll waits up to five seconds and returns null on timeout,
		// which then fails the comparison.
		assertEquals(Arrays.asList(1.5, 103.8), recorder.data.poll(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(1.5, 103.8), ((NumericList) ci.request(name).getData()).getData());

		assertTrue(ci.closeChannel(name));
		// The cast expects the first queued notification after closing to be the channel-state
		// one; any other kind would throw ClassCastException.
		ChannelStateNotification closed = (ChannelStateNotification) recorder.notifications.poll(5, TimeUnit.SECONDS);
		assertEquals(name, closed.getChannel().getName());
		assertFalse(closed.isOpen());
		assertEquals(0, ci.channelState(name));
		assertTrue(ci.unsubscribe(recorder, name));
		ci.removeNotificationListener(recorder);
	}

	@Test
	public void userQueryAndTracksWithTheAddUserMail() throws Exception {
		TrackerClientInterface tci = new TrackerClientInterface();
		assertEquals("Subscriber", tci.retrieveUser("subscriber@company.example").getHandle());
		try {
			tci.retrieveUser("nobody@mail.example");
			fail("unknown user found");
		} catch (RemoteException e) {
		}

		// MailService gets the Mails class by name, and the assertion below expects the mail to
		// reach Mails.SENT.
		Properties mail = new Properties();
		mail.setProperty("mail.transport", Mails.class.getName());
		MailService.init(mail);
		tci.login("tester@company.example", "pc", "<password-a>");
		assertTrue(tci.addTrack("subscriber@company.example"));
		// The expected text is the recipient, subject and body joined by ": ", as Mails builds it.
		assertEquals("subscriber@company.example: New Tracker Request! Yay: Yo dude. tester@company.example added you! Follow this link...",
				Mails.SENT.poll(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("subscriber@company.example"), tci.retrieveAllTrackees());
		tci.logout("tester@company.example");

		// The other user must see the relation from the tracker side and track no one itself.
		tci.login("subscriber@company.example", "pc", "password");
		assertEquals(Arrays.asList("tester@company.example"), tci.retrieveAllTrackers());
		assertEquals(Collections.emptyList(), tci.retrieveAllTrackees());
		tci.logout("subscriber@company.example");

		tci.login("tester@company.example", "pc", "<password-a>");
		// Removing the track restores the starting state, so the relation does not leak into other
		// tests.
		assertTrue(tci.removeTrack("subscriber@company.example"));
		assertEquals(Collections.emptyList(), tci.retrieveAllTrackees());
		tci.logout("tester@company.example");
	}

	@Test
	public void aFailedMailDoesNotStopTheMailsAfterIt() throws Exception {
		Properties mail = new Properties();
		mail.setProperty("mail.transport", Mails.class.getName());
		MailService.init(mail);
		User tester = new User("tester@company.example", "Tester", 0);
		// Mails throws for a recipient ending in .invalid. The next mail must still arrive, so one
		// failed send must not block the ones after it.
		MailService.sendAddUserEmail(tester, "unreachable@mail.invalid");
		MailService.sendAddUserEmail(tester, "subscriber@company.example");
		assertEquals("subscriber@company.example: New Tracker Request! Yay: Yo dude. tester@company.example added you! Follow this link...",
				Mails.SENT.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void applicationInitMakesTheFirstPluginTheDefault() {
		assertNotNull(Application.getPlugin("tracker"));
		// getPlugin(null) must return the same object as the tracker plugin.
		assertSame(Application.getPlugin("tracker"), Application.getPlugin(null));
	}

	@Test
	public void pingTimesGiveMinusOneForAnUnresolvableHost() {
		// The first host cannot be resolved and must yield -1, while the loopback host must yield
		// a time of zero or more.
		List<Long> pings = new PingUtils().getPingTimes(StandIn.server.getPort(), Arrays.asList("nowhere.invalid", "127.0.0.1"));
		assertEquals(-1L, (long) pings.get(0));
		assertTrue(pings.get(1) >= 0);
	}

	@Test
	public void reconnectsAndSubscribesAgainAfterTheServerRestarts() throws Exception {
		ClientInterface ci = client();
		String name = Application.getName() + ":demoCar:auto.obdii.rpm";
		Recorder recorder = new Recorder();
		ci.subscribe(recorder, name);
		// Restarting the same server object drops the client's connection; the loop below waits
		// for the client to reconnect and subscribe again.
		StandIn.server.stop();
		StandIn.server.start();

		List<Number> received = null;
		// The loop publishes only while connected and retries every 500 ms for up to 30 s. A
		// publish sent before the subscription is restored does not reach the recorder, so
		// publishing continues until one does.
		long deadline = System.currentTimeMillis() + 30000;
		while (received == null && System.currentTimeMillis() < deadline) {
			if (ci.isConnected()) {
				ci.publish(name, new NumericList(2500));
			}
			received = recorder.data.poll(500, TimeUnit.MILLISECONDS);
		}
		// List equality compares elements by equals, so the value must arrive as an Integer 2500.
		assertEquals(Arrays.asList(2500), received);
		ci.unsubscribe(recorder, name);
	}

	@Test
	public void aClientConnectsAgainAfterItDisconnectsAndKeepsItsSubscriptions() throws Exception {
		// The test expects this wrapper to keep its subscriptions across a disconnect and a
		// reconnect. It wraps a WebSocket client aimed directly at the server's port.
		DelegatingClientInterface ci = new DelegatingUserClientInterface(
				new WebSocketUserClientInterface("ws://127.0.0.1:" + StandIn.server.getPort() + "/wst/"));
		final BlockingQueue<Boolean> states = new LinkedBlockingQueue<Boolean>();
		// Connection events are queued as booleans, so the loop can wait for one particular
		// transition.
		ci.addClientConnectionListener(connected -> states.add(connected));
		String name = Application.getName() + ":demoCar:auto.obdii.temp";
		Recorder recorder = new Recorder();
		try {
			assertTrue(ci.connect());
			ci.subscribe(recorder, name);
			// Two rounds, publishing 80 and then 81, so a second disconnect and reconnect is
			// covered as well.
			for (int value = 80; value < 82; value++) {
				ci.disconnect();
				Boolean state;
				// Skips any true left queued from an earlier connect. The first non-true event
				// must be false; null after 5 s fails the assertion.
				do {
					state = states.poll(5, TimeUnit.SECONDS);
				} while (Boolean.TRUE.equals(state));
				assertEquals(Boolean.FALSE, state);
				assertTrue(ci.connect());
				ci.publish(name, new NumericList(value));
				assertEquals(Arrays.asList(value), recorder.data.poll(5, TimeUnit.SECONDS));
			}
		} finally {
			// Closing in finally ends the connection even when an assertion fails.
			ci.close();
		}
	}

	@Test
	public void aConnectionThatEndsWithoutACloseHandshakeIsNotConnectedWhenItsListenersAreTold() throws Exception {
		// A relay to the stand-in whose sockets close under the connection, as when the server ends.
		final ServerSocket relay = new ServerSocket(0);
		final BlockingQueue<Socket> sockets = new LinkedBlockingQueue<Socket>();
		// The relay accepts one client connection, opens its own socket to the server and pumps
		// bytes both ways on two threads. Both sockets are queued so the test can cut them with no
		// WebSocket close frame.
		new Thread(() -> {
			try {
				Socket fromClient = relay.accept();
				Socket toServer = new Socket("127.0.0.1", StandIn.server.getPort());
				sockets.add(fromClient);
				sockets.add(toServer);
				pump(fromClient, toServer);
				pump(toServer, fromClient);
			} catch (IOException e) {
			}
		}).start();
		final WebSocketUserClientInterface ci = new WebSocketUserClientInterface("ws://127.0.0.1:" + relay.getLocalPort() + "/wst/");
		final BlockingQueue<Boolean> readings = new LinkedBlockingQueue<Boolean>();
		// On each disconnect event the listener records what isConnected reports at that moment;
		// the test requires false.
		ci.addClientConnectionListener(connected -> {
			if (!connected) {
				readings.add(ci.isConnected());
			}
		});
		try {
			assertTrue(ci.connect());
			// Closing the raw sockets ends the TCP connection with no close handshake.
			for (Socket socket : sockets) {
				socket.close();
			}
			assertEquals(Boolean.FALSE, readings.poll(5, TimeUnit.SECONDS));
		} finally {
			ci.close();
			// Closing the server socket also ends a relay thread still blocked in accept, because
			// accept then throws an IOException that is caught.
			relay.close();
		}
	}

	private static void pump(Socket from, Socket to) {
		new Thread(() -> {
			try {
				// transferTo copies until end of stream; an IOException from either closed socket
				// simply ends the pump thread.
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException e) {
			}
		}).start();
	}

	@Test
	public void aStreamForAnUnknownChannelReachesNoListener() throws Exception {
		DelegatingClientInterface mock = (DelegatingClientInterface) ServerConnectivity.getClientInterface(ServerConnectivity.Type.MOCK);
		Stream unknown = new Stream(new NumericList(1));
		unknown.setRequestId(99999);
		// Passes as long as onResponse returns without throwing for a stream whose request id
		// matches no subscription.
		mock.onResponse(unknown);
	}

	@Test
	public void mockClientStreamsValuesWithinTheChannelRange() throws Exception {
		ClientInterface mock = ServerConnectivity.getClientInterface(ServerConnectivity.Type.MOCK);
		String name = Application.getName() + ":demoCar:auto.obdii.speed";
		Recorder recorder = new Recorder();
		// The mock client produces values itself, so subscribing alone is enough to receive data.
		mock.subscribe(recorder, name);
		List<Number> data = recorder.data.poll(5, TimeUnit.SECONDS);
		mock.unsubscribe(recorder, name);
		double value = data.get(0).doubleValue();
		// The speed value must lie between 0 and 255 inclusive.
		assertTrue(value >= 0 && value <= 255);
	}

	private interface LoginCall {
		/**
		 * A functional interface that lets lambdas throw the checked LoginException, which
		 * Runnable cannot.
		 */
		void run() throws LoginException;
	}

	private static void assertRefused(LoginResponse expected, LoginCall call) {
		try {
			call.run();
			fail("not refused, expected " + expected);
		} catch (LoginException e) {
			assertEquals(expected, e.getResponse());
		}
	}

	/**
	 * Keeps the mails the mail service hands it.
	 */
	public static final class Mails implements MailTransport {
		/**
		 * SENT is static, so a mail that one test does not poll stays queued for the next test
		 * that reads it.
		 */
		static final BlockingQueue<String> SENT = new LinkedBlockingQueue<String>();

		@Override
		public void sendRegisterConfirmEmail(String recipient, String subject, String body) {
			SENT.add(recipient + ": " + subject + ": " + body);
		}

		@Override
		public void sendRequestEmail(String recipient, String subject, String body) {
			// This throw is what the failed-mail test relies on.
			if (recipient.endsWith(".invalid")) {
				throw new IllegalStateException("No route to " + recipient);
			}
			SENT.add(recipient + ": " + subject + ": " + body);
		}
	}

	/**
	 * Only numeric data and notifications are queued; formatted data and channel-state callbacks
	 * are ignored.
	 */
	private static final class Recorder implements ChannelListener, NotificationListener {
		final BlockingQueue<List<Number>> data = new LinkedBlockingQueue<List<Number>>();
		final BlockingQueue<Notification> notifications = new LinkedBlockingQueue<Notification>();

		@Override
		public void onData(Channel channel, List<Number> values) {
			data.add(values);
		}

		@Override
		public void onFormattedData(Channel channel, List<String> values) {
		}

		@Override
		public void onChannelStateChange(boolean enabled) {
		}

		@Override
		public void onNotification(Notification notification) {
			notifications.add(notification);
		}

		@Override
		public void onNotifications(List<Notification> list) {
			// A batch of notifications is queued one by one, so a poll still returns a single
			// notification.
			notifications.addAll(list);
		}
	}
}
