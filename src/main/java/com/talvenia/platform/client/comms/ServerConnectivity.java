/*
 * Keeps one lazily created, shared client per transport type and keeps it connected. init must run
 * first to parse the port and the host list. getClientInterface and getRemoteLogin then wrap a new
 * client in a DelegatingUserClientInterface and connect it to the host with the lowest positive
 * ping. retryConnect lets one thread per type make the attempts while the others wait on the map
 * monitor, and it installs any rebuilt client into the same wrapper. Websocket clients get a
 * listener that wakes waiters and starts reconnects until close is called.
 */
package com.talvenia.platform.client.comms;

import com.talvenia.platform.client.comms.mock.MockUserClientInterface;
import com.talvenia.platform.client.comms.websocket.WebSocketUserClientInterface;
import com.talvenia.platform.client.comms.wrapper.DelegatingUserClientInterface;
import com.talvenia.platform.login.LoginManager;
import com.talvenia.platform.utils.log.Logger;
import com.talvenia.platform.utils.net.PingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ServerConnectivity {
    
    /**
     * Set by close and never cleared here; while true, state changes neither wake waiters nor
     * start reconnects.
     */
    private static volatile boolean isClosing;

    public enum Type {
        WEBSOCKET,
        MOCK,
        ZMQ
    };

    public static final String KEY_REMOTE_PORT      = "remote.port";
    public static final String KEY_REMOTE_HOSTS     = "remote.endpoints";

    private static final long CONNECTION_TIMEOUT = 10000;
    private static final int RETRY_COUNT = 3;
    private static final long DEFAULT_RETRY_INTERVAL = 1000;
    private static final long MAX_RETRY_INTERVAL = 10000;
    private static String remoteHost;
    private static int remotePort;
    private static String remoteEndpoint;
    /**
     * Holds the wrapper for each type and also serves as the lock and wait/notify monitor for all
     * connection state.
     */
    private static final EnumMap<Type, UserClientInterface> map = new EnumMap<Type, UserClientInterface>(Type.class);
    /**
     * True while one thread runs the connect attempts for that type, so other callers wait instead
     * of also connecting.
     */
    private static final EnumMap<Type, Boolean> connectionInitiated = new EnumMap<Type, Boolean>(Type.class);
    private static final EnumMap<Type, TypedConnectionListener> connectionListeners = new EnumMap<Type, TypedConnectionListener>(Type.class);
    /**
     * Back-off in milliseconds, shared by all types and across calls, and reset only after a
     * successful connection.
     */
    private static long retryInterval = DEFAULT_RETRY_INTERVAL ;

    /**
     * Keyed by host, so a host listed twice keeps only its last location.
     */
    private static Map<String, RemoteEndpoint> remoteEndpointMap = new HashMap<String, RemoteEndpoint>();

    static {
        // Filling every type up front lets retryConnect unbox connectionInitiated without meeting
        // null.
        for (Type t : Type.values()) {
            connectionListeners.put(t, new TypedConnectionListener(t));
            connectionInitiated.put(t, false);
        }
    }

    /**
     * Host selection later reads the map and port filled here; a non-numeric port throws
     * NumberFormatException.
     */
    public static void init(Properties props) {

        String sRemotePort = props.getProperty(KEY_REMOTE_PORT);
        if(sRemotePort == null || "".equals(sRemotePort)) {
            throw new IllegalArgumentException(KEY_REMOTE_PORT + " cannot be empty");
        }
        remotePort = Integer.valueOf(sRemotePort);

        String sRemoteEndpoints = props.getProperty(KEY_REMOTE_HOSTS);
        if(sRemoteEndpoints == null || "".equals(sRemoteEndpoints)) {
        	throw new IllegalArgumentException(KEY_REMOTE_HOSTS + " cannot be empty");
        }
        // For example "eu@h1;us@h2" yields hosts h1 and h2 with locations eu and us; an entry
        // without @ throws ArrayIndexOutOfBoundsException.
        String[] eps = sRemoteEndpoints.split(";");
        for (String s : eps) {
        	String[] pair = s.split("@");
        	String location = pair[0];
        	String host = pair[1];
        	remoteEndpointMap.put(host, new RemoteEndpoint(location, host, remotePort));
        }
        Logger.log("Using TCP endpoints: " + sRemoteEndpoints);
    }

    /**
     * Returns null until some client has been created, since remoteHost is set only then.
     */
    public static RemoteEndpoint getConnectedEndpoint() {
    	return remoteEndpointMap.get(remoteHost);
    }

    public static String getRemoteEndpoint() {
        return remoteEndpoint;
    }

    private static UserClientInterface initialiseIfNecessary(Type type) throws IOException, InterruptedException {

        // Creation and all connect attempts, including back-off sleeps, run while holding this
        // lock, so concurrent callers block on entry.
        synchronized (map) {

            DelegatingUserClientInterface duci = (DelegatingUserClientInterface) map.get(type);
            if(duci==null) {
                AbstractClientInterface ui =  (AbstractClientInterface) newClientInterface(type); //this type cast is ok
                duci = new DelegatingUserClientInterface(ui);
                map.put(type, duci);
            }

            if(!duci.isConnected()) {
                connect(type);
            }
            return duci;
        }
    }
    
    private final static UserClientInterface newClientInterface(Type type) {
        UserClientInterface ui = null;

        // Every call re-pings the hosts and overwrites the shared remoteHost and remoteEndpoint,
        // including for MOCK, whose endpoint is null.
        remoteHost = getBestServerURL();
        remoteEndpoint = getEndpoint(remoteHost, remotePort, type);
        Logger.log("Attempting to connec to remote endpoint: " + remoteEndpoint);
        switch (type) {
            case WEBSOCKET:
                ui = new WebSocketUserClientInterface(remoteEndpoint);
                ui.addClientConnectionListener(connectionListeners.get(type));
                break;
            case MOCK:
                ui = new MockUserClientInterface();
                break;
            default :
                throw new IllegalArgumentException("Type not handled: " + type);
        }
        
        return ui;
    }

    private final static String getEndpoint(String host, int port, Type type) {
        String endpoint = null;
        switch (type) {
            case WEBSOCKET:
                endpoint = "ws://" + host + ":" + port + "/wst/";
                break;
            case ZMQ:
                throw new IllegalArgumentException("Type not handled: " + type);
            default :
                break;
        }
        return endpoint;
    }

    private static void connect(final Type type) throws IOException, InterruptedException {

            retryConnect(type, RETRY_COUNT);
    }
    
    /**
     * Either drives the connection itself or waits for the thread that does; it returns only once
     * connected and otherwise throws IOException.
     */
    static void retryConnect(final Type type, int retryCount) throws IOException, InterruptedException {
        UserClientInterface ui;
        boolean shouldConnect = false;

        // Test-and-set under the lock: only the first caller per type sees false and becomes the
        // connecting thread.
        synchronized (map) {
            ui = map.get(type);
            if(!connectionInitiated.get(type)) {
                connectionInitiated.put(type, true);
                shouldConnect=true;
            }
        }

        if(shouldConnect){
            
            // ui starts as the wrapper; after each failure it becomes a fresh client for a newly
            // chosen host, which the next pass tests.
            for(int i=0; i<retryCount && !ui.isConnected() ; i++) {
                
                    if(shouldConnect) {
                        Logger.debug("Connection attempt #"+(i+1));
                        boolean success = ui.connect();
                        Logger.log("Connection attempt success: "+ success);
                    
                    if(!success) {
                    	ui.close();
                        long retryDelay;
                        // Sleeps run 2000, 3000 and so on up to 11000 ms, when retryInterval
                        // passes the cap, then 10000 ms each; a sleep also follows the last failed
                        // attempt.
                        if(retryInterval>MAX_RETRY_INTERVAL) {
                            retryDelay = MAX_RETRY_INTERVAL;
                        } else {
                            retryDelay = retryInterval+= DEFAULT_RETRY_INTERVAL;
                        }
                        Thread.sleep(retryDelay);
                        ui = newClientInterface(type);
                        }
                    }
            }

            if(ui.isConnected()) {
                // A client rebuilt during the retries is set as the wrapper's delegate, so holders
                // of the wrapper see the new connection.
                retryInterval = DEFAULT_RETRY_INTERVAL;
                synchronized (map) {
                    connectionInitiated.put(type, false);
                    if(!ui.equals(map.get(type))){
                        DelegatingUserClientInterface duci = (DelegatingUserClientInterface) map.get(type);
                        duci.setDelegate((AbstractClientInterface) ui);
                    }
                }
            }else{
                synchronized (map) {
                    // Clearing the flag after failure lets a later caller or the listener start a
                    // new round.
                    connectionInitiated.put(type, false);
                }
            }
        } else {
            synchronized (map) {
                // Wakes on the listener's notifyAll or after CONNECTION_TIMEOUT and waits again
                // until connected; wait releases the lock meanwhile.
                while(!ui.isConnected()){
                    map.wait(CONNECTION_TIMEOUT);
                }
            }
            if(!ui.isConnected()) {
                throw new IOException("Timout awaiting connection");
            }
        }
        if(!ui.isConnected()) {
            throw new IOException("Timeout on connection attempt for transport: "+type);
        }
    }

    public static LoginManager getRemoteLogin(Type type) throws IOException, InterruptedException {
        return initialiseIfNecessary(type);
    }

    public static ClientInterface getClientInterface(Type type) throws IOException, InterruptedException {
        return initialiseIfNecessary(type);
    }

    /**
     * Chooses the smallest positive ping, so pings [0, 45, 30] pick the third host, and with no
     * positive ping it falls back to the first. Matching indexes relies on both lists following
     * the same key order with one ping per host; an empty map fails at hosts.get(0).
     */
    private static String getBestServerURL() {
    	Logger.log("Testing endpoints: "+remoteEndpointMap.keySet()+", on port "+remotePort);
        PingUtils pingUtils = new PingUtils();

        ArrayList<String> hosts = new ArrayList<String>(remoteEndpointMap.keySet());
        ArrayList<Long> pings = pingUtils.getPingTimes(remotePort, new ArrayList<String>(remoteEndpointMap.keySet()));
        Logger.log("Endpoint pings: "+pings);

        long lowestPing = Long.MAX_VALUE;
        int lpIndex = 0;
        for (int i=0; i<pings.size(); i++) {
            if(pings.get(i)>0 && pings.get(i) < lowestPing) {
                lowestPing = pings.get(i);
                lpIndex = i;
            }
        }

        String bestEndpoint = hosts.get(lpIndex);

        Logger.log("Using remote endpoint "+bestEndpoint+" with ping: "+lowestPing);

        return bestEndpoint;
    }

    static class TypedConnectionListener implements ClientConnectionListener {

        final Type type;

        private TypedConnectionListener(Type type) {
            this.type = type;
        }

        @Override
        public void onConnectionStateChange(boolean connected) {
        	if (isClosing) return;

            Logger.log("New connection state for type "+type+":"+connected);
            synchronized (map) {
                map.notifyAll();
                // A drop while no connect round runs starts a background retry with effectively
                // unlimited attempts; failures are only logged.
                if(!connected && !connectionInitiated.get(type)) {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Logger.log("Attempting reconnect");
                                retryConnect(type, Integer.MAX_VALUE);
                            } catch (IOException e) {
                                Logger.error(e);
                            } catch (InterruptedException e) {
                                Logger.error(e);
                            }
                        }
                    }).start();
                }
            }
        }
    }

	/**
	 * The flag goes up first, so disconnect callbacks caused by closing start no reconnects.
	 */
	public static void close() {
		isClosing = true;
        for (UserClientInterface ui : map.values()) {
        	if (ui != null) ui.close();
        }
	}
    
}
