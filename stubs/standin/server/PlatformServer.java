/*
 * STAND-IN: a small working replacement for the platform server, which is not part of this
 * repository and cannot be had. It speaks the wire protocol of the client library
 * (com.talvenia.platform) with the project's own packers and keeps everything in memory.
 */
package standin.server;

import com.talvenia.platform.Application;
import com.talvenia.platform.application.RequestException;
import com.talvenia.platform.application.RequestHandler;
import com.talvenia.platform.application.notification.ChannelStateNotification;
import com.talvenia.platform.application.notification.serialization.NotificationMessagePacker;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.ChannelData;
import com.talvenia.platform.channel.SubscriptionResponse;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.channel.meta.Unit;
import com.talvenia.platform.channel.registry.ChannelRegistry;
import com.talvenia.platform.channel.registry.ChannelRegistryFactory;
import com.talvenia.platform.client.actions.Action;
import com.talvenia.platform.client.actions.Login;
import com.talvenia.platform.client.actions.Logout;
import com.talvenia.platform.client.actions.Ping;
import com.talvenia.platform.client.actions.Publish;
import com.talvenia.platform.client.actions.Register;
import com.talvenia.platform.client.actions.Request;
import com.talvenia.platform.client.actions.Subscribe;
import com.talvenia.platform.client.actions.Unregister;
import com.talvenia.platform.client.actions.Unsubscribe;
import com.talvenia.platform.client.actions.serialization.ActionMessagePacker;
import com.talvenia.platform.data.NumericList;
import com.talvenia.platform.data.StringList;
import com.talvenia.platform.data.TypedData;
import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.login.LoginManager.LoginResponse;
import com.talvenia.platform.pojo.MsgPackPOJOSerializer;
import com.talvenia.platform.responses.ChannelDataResponse;
import com.talvenia.platform.responses.ChannelInformation;
import com.talvenia.platform.responses.DataResponse;
import com.talvenia.platform.responses.ErrorResponse;
import com.talvenia.platform.responses.Ok;
import com.talvenia.platform.responses.Pong;
import com.talvenia.platform.responses.Response;
import com.talvenia.platform.responses.Stream;
import com.talvenia.platform.responses.Subscription;
import com.talvenia.platform.responses.UserResponse;
import com.talvenia.platform.responses.serialization.ResponseMessagePacker;
import com.talvenia.platform.user.User;
import com.talvenia.platform.user.ValidationException;
import com.talvenia.platform.utils.log.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in platform server: a WebSocket server on 127.0.0.1 at path /wst/. Users (the known ones
 * from users.txt plus those registered while it runs), sessions, channels, subscriptions and the
 * latest data of each channel live in memory; CRUD requests go to the Application's plugins.
 * Call {@link #initApplication()} once per JVM before constructing it.
 */
public class PlatformServer {

	public static final int DEFAULT_PORT = 9091;
	public static final String HOST = "127.0.0.1";
	private static final String PATH = "/wst/";
	private static final String USERS = "users.txt";
	private static final String USERS_FILE = "stubs/standin/server/" + USERS;
	private static boolean applicationStarted;

	private final ActionMessagePacker aPacker = new ActionMessagePacker();
	private final ResponseMessagePacker rPacker = new ResponseMessagePacker();
	private final NotificationMessagePacker nPacker = new NotificationMessagePacker();
	private final MsgPackPOJOSerializer pojo = new MsgPackPOJOSerializer();
	private final ChannelRegistry registry = ChannelRegistryFactory.defaultChannelRegistry();

	private final Map<String, User> users = new HashMap<String, User>();
	// session id to email
	private final Map<String, String> sessions = new HashMap<String, String>();
	// the user last logged in on each connection
	private final Map<WebSocket, AuthenticationToken> tokens = new ConcurrentHashMap<WebSocket, AuthenticationToken>();
	// keyed by channel id
	private final Map<Integer, Set<WebSocket>> subscribers = new ConcurrentHashMap<Integer, Set<WebSocket>>();
	private final Map<Integer, Long> openedAt = new HashMap<Integer, Long>();
	private final Map<Integer, byte[]> latest = new HashMap<Integer, byte[]>();

	private int port;
	private Endpoint endpoint;

	/**
	 * Starts the server side of the platform: the ClickDriveDemo application as server (so the
	 * default channel registry holds the demo car's channels), the tracker plugin and the mail
	 * service writing to the log. Runs Application.init only on its first call.
	 */
	public static synchronized void initApplication() {
		if (!applicationStarted) {
			Properties props = new Properties();
			props.setProperty(Application.KEY_NAME, "ClickDriveDemo");
			props.setProperty("app.server", "true");
			props.setProperty(Application.KEY_PLUGINS, TrackerPlugin.class.getName());
			props.setProperty("mail.enabled", "true");
			props.setProperty("mail.transport", LogMailTransport.class.getName());
			Application.init(props);
			applicationStarted = true;
		}
	}

	/**
	 * @param port the port to listen on; 0 picks a free one
	 */
	public PlatformServer(int port) {
		this.port = port;
		try {
			loadUsers();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the known users", e);
		} catch (ValidationException e) {
			throw new IllegalStateException("Invalid known user", e);
		}
	}

	/**
	 * Known users come from users.txt on the classpath next to this class, else from
	 * stubs/standin/server/users.txt under the working directory.
	 */
	private void loadUsers() throws IOException, ValidationException {
		InputStream in = PlatformServer.class.getResourceAsStream(USERS);
		if (in == null) {
			in = new FileInputStream(USERS_FILE);
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				// email, password, then the name up to the end of the line
				String[] fields = line.split("\\s+", 3);
				users.put(fields[0], new User(fields[0], fields.length > 2 ? fields[2] : fields[0], fields[1], 0));
			}
		}
	}

	/**
	 * Returns once the server accepts connections. It can be started again after stop, on the
	 * same port and with the same users and channels. Start and stop from one thread.
	 */
	public void start() throws IOException, InterruptedException {
		if (port == 0) {
			try (ServerSocket probe = new ServerSocket(0)) {
				port = probe.getLocalPort();
			}
		}
		endpoint = new Endpoint(new InetSocketAddress(HOST, port));
		endpoint.start();
		long deadline = System.currentTimeMillis() + 10000;
		while (!endpoint.listening) {
			if (endpoint.failure != null || System.currentTimeMillis() > deadline) {
				Exception failure = endpoint.failure;
				stop();
				throw new IOException("Cannot listen on port " + port, failure);
			}
			// the endpoint marks itself listening once it accepts this connection
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(HOST, port), 200);
			} catch (IOException e) {
				Thread.sleep(20);
			}
		}
		Logger.log("PlatformServer listening on port " + port);
	}

	public int getPort() {
		return port;
	}

	/**
	 * Closes every connection and the listening socket.
	 */
	public void stop() throws IOException, InterruptedException {
		if (endpoint != null) {
			// refuses new connections from here on, so a client reconnecting at once finds it gone
			endpoint.stopping = true;
			// Closed here first: WebSocketServer.stop closes them while holding its connection lock,
			// which can deadlock with a connection closing at the same time.
			List<WebSocket> open;
			synchronized (endpoint.connections()) {
				open = new ArrayList<WebSocket>(endpoint.connections());
			}
			for (WebSocket conn : open) {
				conn.close(CloseFrame.GOING_AWAY);
			}
			long deadline = System.currentTimeMillis() + 2000;
			while (!endpoint.connections().isEmpty() && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			endpoint.stop();
			// Java-WebSocket 1.3.0 leaves its selector open, and with it the listening socket
			try {
				Field selector = WebSocketServer.class.getDeclaredField("selector");
				selector.setAccessible(true);
				if (selector.get(endpoint) != null) {
					((Selector) selector.get(endpoint)).close();
				}
			} catch (ReflectiveOperationException e) {
				throw new IOException(e);
			}
			endpoint = null;
		}
	}

	private synchronized void handle(WebSocket conn, byte[] data) {
		Action action;
		try {
			action = aPacker.deserializeAction(data);
		} catch (Exception e) {
			Logger.error(e);
			return;
		}
		Response response;
		try {
			response = answer(conn, action);
		} catch (Exception e) {
			Logger.error(e);
			response = error(LoginResponse.UNKNOWN_ERROR, String.valueOf(e.getMessage()));
		}
		if (Logger.isDebug()) {
			Logger.debug("Answered " + action + " with " + response);
		}
		if (response != null) {
			response.setRequestId(action.getRequestId());
			send(conn, response);
		}
	}

	private Response answer(WebSocket conn, Action action) throws IOException, RequestException {
		switch (action.getActionType()) {
		case LOGIN:
			return login(conn, (Login) action);
		case LOGOUT:
			return logout(((Logout) action).getIdentifier());
		case REGISTER:
			return register((Register) action);
		case UNREGISTER:
			return unregister((Unregister) action);
		case PING:
			return new Pong(((Ping) action).getIndex());
		case REQUEST:
			return request(conn, (Request) action);
		case SUBSCRIBE:
			return subscribe(conn, ((Subscribe) action).getChannel());
		case UNSUBSCRIBE:
			Channel channel = registry.validate(((Unsubscribe) action).getChannel());
			if (channel != null && subscribers.containsKey(channel.getId())) {
				subscribers.get(channel.getId()).remove(conn);
			}
			return new Ok();
		case PUBLISH:
			publish((Publish) action);
			return null;
		default:
			return error(LoginResponse.VALIDATION_ERROR, "Unsupported action: " + action);
		}
	}

	private Response login(WebSocket conn, Login login) {
		User user = users.get(login.getEmail());
		if (user == null) {
			return error(LoginResponse.USER_DOESNT_EXIST, login.getEmail());
		}
		String sessionId;
		if (login.hasPassword()) {
			if (!user.getPassword().equals(login.getPassword())) {
				return error(LoginResponse.ERROR_PASSWORD_EMAIL, login.getEmail());
			}
			sessionId = UUID.randomUUID().toString();
			sessions.put(sessionId, user.getEmail());
		} else {
			sessionId = login.getSessionId();
			if (!user.getEmail().equals(sessions.get(sessionId))) {
				return error(LoginResponse.SESSION_ERROR, login.getEmail());
			}
		}
		// strictly after the last logout, so the user reads as logged in
		user.setLoginTime(Math.max(System.currentTimeMillis(), user.getLogoutTime() + 1));
		tokens.put(conn, new AuthenticationToken(user, sessionId, login.getIdentifier()));
		return new UserResponse(user, sessionId);
	}

	/**
	 * Ends the user's login on every connection (none for a user not logged in); the session id
	 * stays valid for a login by session.
	 */
	private Response logout(String email) {
		final User user = users.get(email);
		if (user == null) {
			return error(LoginResponse.USER_DOESNT_EXIST, email);
		}
		if (user.isLoggedIn()) {
			user.setLogoutTime(Math.max(System.currentTimeMillis(), user.getLoginTime() + 1));
		}
		tokens.values().removeIf(t -> t.getUser().equals(user));
		return new Ok();
	}

	private Response register(Register register) {
		if (users.containsKey(register.getEmail())) {
			return error(LoginResponse.USER_ALREADY_EXISTS, register.getEmail());
		}
		try {
			User user = new User(register.getEmail(), register.getName(), register.getPassword(), 0);
			users.put(user.getEmail(), user);
			return new UserResponse(user, null);
		} catch (ValidationException e) {
			return error(LoginResponse.VALIDATION_ERROR, e.getMessage());
		}
	}

	private Response unregister(Unregister unregister) {
		final User user = users.get(unregister.getEmail());
		if (user == null) {
			return error(LoginResponse.USER_DOESNT_EXIST, unregister.getEmail());
		}
		if (!user.getPassword().equals(unregister.getPassword())) {
			return error(LoginResponse.ERROR_PASSWORD_EMAIL, unregister.getEmail());
		}
		users.remove(user.getEmail());
		sessions.values().removeIf(user.getEmail()::equals);
		tokens.values().removeIf(t -> t.getUser().equals(user));
		return new Ok();
	}

	private Response request(WebSocket conn, Request rq) throws IOException, RequestException {
		switch (rq.getRequestType()) {
		case CRUD:
			RequestHandler handler = Application.getRequestHandler(rq.getValue(Request.KEY_PLUGIN_NAME));
			if (handler == null) {
				return error(LoginResponse.VALIDATION_ERROR, "Unknown plugin: " + rq.getValue(Request.KEY_PLUGIN_NAME));
			}
			return handler.handleRequest(rq, tokens.get(conn));
		case USER_QUERY:
			User user = users.get(rq.getValue(Request.KEY_ADDITIONAL_DATA));
			if (user == null) {
				return error(LoginResponse.USER_DOESNT_EXIST, rq.getValue(Request.KEY_ADDITIONAL_DATA));
			}
			return new DataResponse(new StringList(pojo.encodeBase64(user)));
		default:
			break;
		}
		String name = rq.getValue(Request.KEY_CHANNEL_NAME);
		Channel channel = rq.getRequestType() == Request.Type.OPEN_CHANNEL ? channel(name) : registry.validate(name);
		if (rq.getRequestType() == Request.Type.CHANNEL_STATE) {
			Long opened = channel == null ? null : openedAt.get(channel.getId());
			return new DataResponse(new NumericList(opened == null ? 0L : opened));
		}
		if (channel == null) {
			return error(LoginResponse.VALIDATION_ERROR, "Unknown channel: " + name);
		}
		switch (rq.getRequestType()) {
		case OPEN_CHANNEL:
			if (!openedAt.containsKey(channel.getId())) {
				openedAt.put(channel.getId(), System.currentTimeMillis());
			}
			return new ChannelInformation(channel, registry.validateMeta(channel));
		case CLOSE_CHANNEL:
			if (openedAt.remove(channel.getId()) == null) {
				return error(LoginResponse.VALIDATION_ERROR, "Channel not open: " + name);
			}
			AuthenticationToken token = tokens.get(conn);
			ChannelStateNotification n = new ChannelStateNotification(token == null ? name : token.getUser().getEmail(), channel, false);
			Response notification = new DataResponse(new StringList(nPacker.serializeNotificationToString(n)), -1);
			for (WebSocket s : subscribers(channel)) {
				send(s, notification);
			}
			return new Ok();
		case INFORMATION:
			byte[] last = latest.get(channel.getId());
			if (last == null) {
				return error(LoginResponse.VALIDATION_ERROR, "No data yet: " + name);
			}
			TypedData data = ((Stream) rPacker.deserializeResponse(last)).getResponse().getData();
			return new ChannelDataResponse(new ChannelData(channel, data), rq.getRequestId());
		default:
			return error(LoginResponse.VALIDATION_ERROR, "Unsupported request: " + rq);
		}
	}

	/**
	 * The channel of that name, registered first if the name is new (with a plain descriptor of
	 * its own); null for a name that is no channel name.
	 */
	private Channel channel(String name) {
		Channel channel = registry.validate(name);
		if (channel == null) {
			Channel c;
			try {
				c = new Channel(name, -1);
			} catch (NoSuchElementException e) {
				return null;
			}
			registry.register(c, new ChannelDescriptor(name, c.getIdentifier(), new Unit("n/a"), name, name, 0f, 0f, 0, null, 0f, 0f));
			channel = registry.validate(name);
		}
		return channel;
	}

	private Set<WebSocket> subscribers(Channel channel) {
		Set<WebSocket> set = subscribers.get(channel.getId());
		if (set == null) {
			set = ConcurrentHashMap.newKeySet();
			subscribers.put(channel.getId(), set);
		}
		return set;
	}

	private Response subscribe(WebSocket conn, String name) {
		Channel channel = channel(name);
		if (channel == null) {
			return error(LoginResponse.VALIDATION_ERROR, "Invalid channel name: " + name);
		}
		subscribers(channel).add(conn);
		return new Subscription(new SubscriptionResponse(channel, latest.get(channel.getId()), registry.validateMeta(channel)));
	}

	/**
	 * Pushes the published data as a STREAM to the channel's subscribers and keeps it as the
	 * channel's latest data.
	 */
	private void publish(Publish publish) throws IOException {
		Channel channel = publish.getChannel();
		if (channel == null) {
			Logger.warn("Publish to an unknown channel id dropped");
			return;
		}
		// a raw Stream is sent from its fifth byte on
		byte[] raw = new byte[publish.getRawData().length + 4];
		System.arraycopy(publish.getRawData(), 0, raw, 4, publish.getRawData().length);
		Stream stream = new Stream(raw);
		stream.setRequestId(channel.getId());
		byte[] message = rPacker.serializeResponse(stream);
		latest.put(channel.getId(), message);
		for (WebSocket s : subscribers(channel)) {
			if (s.isOpen()) {
				s.send(message);
				flush(s);
			}
		}
	}

	private void send(WebSocket conn, Response response) {
		try {
			if (conn.isOpen()) {
				conn.send(rPacker.serializeResponse(response));
				flush(conn);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Java-WebSocket 1.3.0's selector thread can clear the write request of a frame queued while
	 * it finishes writing the one before, and that frame then stays unsent. Asked again until the
	 * connection's queue is empty (1 s at most), the frame is written.
	 */
	private void flush(WebSocket conn) {
		WebSocketImpl impl = (WebSocketImpl) conn;
		Endpoint current = endpoint;
		long deadline = System.currentTimeMillis() + 1000;
		while (current != null && !impl.outQueue.isEmpty() && impl.isOpen() && System.currentTimeMillis() < deadline) {
			current.onWriteDemand(impl);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static ErrorResponse error(LoginResponse code, String text) {
		return new ErrorResponse(code.ordinal(), code + ": " + text);
	}

	/**
	 * Not synchronized: the library calls it while holding its own locks.
	 */
	private void closed(WebSocket conn) {
		tokens.remove(conn);
		for (Set<WebSocket> set : subscribers.values()) {
			set.remove(conn);
		}
	}

	private final class Endpoint extends WebSocketServer {
		private volatile boolean listening;
		private volatile Exception failure;
		private volatile boolean stopping;

		private Endpoint(InetSocketAddress address) {
			super(address, Collections.<Draft>singletonList(new Draft_17()));
		}

		@Override
		protected boolean onConnect(SelectionKey key) {
			listening = true;
			return !stopping && super.onConnect(key);
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			if (!PATH.equals(handshake.getResourceDescriptor())) {
				conn.close(CloseFrame.REFUSE, "Unknown path: " + handshake.getResourceDescriptor());
			}
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			closed(conn);
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			Logger.log("Text message ignored: " + message);
		}

		@Override
		public void onMessage(WebSocket conn, ByteBuffer bytes) {
			byte[] data = new byte[bytes.remaining()];
			bytes.get(data);
			handle(conn, data);
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			if (conn == null) {
				failure = ex;
			}
			Logger.error(ex);
		}
	}

	/**
	 * Usage: PlatformServer [port]; the port defaults to 9091. Runs until killed.
	 */
	public static void main(String[] args) throws Exception {
		initApplication();
		PlatformServer server = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		server.start();
		System.out.println("PlatformServer listening on port " + server.getPort());
	}
}
