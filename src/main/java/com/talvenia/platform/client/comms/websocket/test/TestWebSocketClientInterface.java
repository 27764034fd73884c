/*
 * Runs a manual end-to-end sequence against a websocket server. main loads test properties,
 * initialises Application and builds a user client. testWebSocket then connects and, on success,
 * registers a fresh user, logs in, logs out, logs back in by session id, subscribes to one channel
 * for five seconds, unsubscribes and logs out. Each step only logs its result, and a checked
 * exception is printed and ends the sequence.
 */
package com.talvenia.platform.client.comms.websocket.test;

import com.talvenia.platform.Application;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.ChannelListener;
import com.talvenia.platform.channel.SubscriptionResponse;
import com.talvenia.platform.client.comms.RemoteException;
import com.talvenia.platform.client.comms.websocket.WebSocketUserClientInterface;
import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.login.LoginException;
import com.talvenia.platform.user.User;
import com.talvenia.platform.utils.FileUtils;
import com.talvenia.platform.utils.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class TestWebSocketClientInterface {
	
	public void testWebSocket(WebSocketUserClientInterface ci) {
		
		final ChannelListener cl = new MyChannelListener();
		
		try {
			// connect returns false both when the connection did not open within five seconds and
			// when it was already open, so either case takes the failure branch.
			if (ci.connect()) {
				int id = (int) (System.currentTimeMillis() % 10000L);
				String username = "testuser" + id + "@mail.example";
				String cid = "testmachine";
				String pwd = "moo";
				
				Logger.log("register");
				User u = ci.register(username, pwd, "test user");
				Logger.log("User returned: " + u);
				
				Thread.sleep(2000);
				
				Logger.log("login");
				AuthenticationToken token = ci.login(username, cid, pwd);
				Logger.log("Token returned: " + token);
				
				Logger.log("logout");
				ci.logout(username);
				Logger.log("logout finished");
				
				Logger.log("login session");
				// login either throws or returns a token built from a UserResponse, so token is
				// non-null here. Its session id is reused after the logout above.
				token = ci.loginSession(username, cid, token.getSessionId());
				Logger.log("Token returned: " + token);
								
				Logger.log("subscribe");
				SubscriptionResponse sr = ci.subscribe(cl, Application.getName() + ":demoCar:device.loc");
				Logger.log("Subscription response: " + sr);
				
				Thread.sleep(5000);
				
				Logger.log("unsubscribe");
				ci.unsubscribe(cl, Application.getName() + ":demoCar:device.loc");
				
				Logger.log("logout");
				ci.logout(username);
				Logger.log("logout finished");
				
			} else {
				Logger.log("Could not connect!");
			}
			Thread.sleep(5000);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (LoginException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * The server URI is the first argument, else the one given here.
	 */
	public static void main(String[] args) throws IOException {
		Properties props = new Properties();
		props.load(new FileInputStream(FileUtils.load("config/publish_test.props")));
		Application.init(props);
		
		// The interface's constructor starts its command thread as a daemon, so that thread does
		// not keep the JVM alive after main returns.
		WebSocketUserClientInterface ci = new WebSocketUserClientInterface(args.length > 0 ? args[0] : "ws://203.0.113.10:9091/wst/");
		
		TestWebSocketClientInterface tci = new TestWebSocketClientInterface();
		tci.testWebSocket(ci);
	}
	
	/**
	 * Only logs each callback. The same instance is passed to subscribe and to unsubscribe.
	 */
	private static final class MyChannelListener implements ChannelListener {

		@Override
		public void onData(Channel channel, List<Number> data) {
			Logger.log("onData: " + channel + ":" + data);
		}

		@Override
		public void onFormattedData(Channel channel, List<String> data) {
			Logger.log("onFormattedData: " + channel + ":" + data);			
		}

		@Override
		public void onChannelStateChange(boolean enabled) {
			Logger.log("channelOpen: " + enabled);			
		}
		
	}
}
