/*
 * Wraps a websocket client endpoint and a remote login manager, both obtained from
 * ServerConnectivity at construction, and presents them as one application client for tracking
 * users by email. Most channel, notification and connection calls are passed straight to the
 * endpoint, while login calls go to the login manager and their outcome is cached as the token and
 * the logged-in flag. The tracking operations build CRUD requests tagged with plugin_name
 * "tracker", log ERROR replies and rethrow them as RemoteException. Login listeners are told about
 * login, logout and every connection loss the endpoint reports, because the class registers itself
 * as that endpoint's connection listener.
 */
package com.talvenia.platform.client.comms.application.tracker;

import com.talvenia.platform.application.notification.Notification;
import com.talvenia.platform.application.notification.NotificationListener;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.ChannelData;
import com.talvenia.platform.channel.ChannelListener;
import com.talvenia.platform.channel.SubscriptionResponse;
import com.talvenia.platform.client.actions.CRUDRequest;
import com.talvenia.platform.client.actions.Request;
import com.talvenia.platform.client.comms.ClientConnectionListener;
import com.talvenia.platform.client.comms.ClientInterface;
import com.talvenia.platform.client.comms.RemoteException;
import com.talvenia.platform.client.comms.ServerConnectivity;
import com.talvenia.platform.client.comms.application.ApplicationClientInterface;
import com.talvenia.platform.client.comms.application.LoginListener;
import com.talvenia.platform.data.NumericList;
import com.talvenia.platform.data.StringList;
import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.login.LoginException;
import com.talvenia.platform.login.LoginManager;
import com.talvenia.platform.pojo.MsgPackPOJOSerializer;
import com.talvenia.platform.responses.DataResponse;
import com.talvenia.platform.responses.ErrorResponse;
import com.talvenia.platform.responses.Ok;
import com.talvenia.platform.responses.Response;
import com.talvenia.platform.user.User;
import com.talvenia.platform.utils.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class TrackerClientInterface implements ApplicationClientInterface, ClientConnectionListener {

    /**
     * Set only by the connection-state callbacks; the public isConnected() asks the endpoint
     * instead of reading this field.
     */
    private volatile boolean isConnected;
    /**
     * Cached result of the last login, session login, logout or disconnect callback; isLoggedIn()
     * returns it.
     */
    private volatile boolean isLoggedIn = false;
    /**
     * Token from the most recent login or session login; null before the first login or when the
     * manager returned null. Logout leaves it in place, so currentUser() still reads it
     * afterwards.
     */
    private AuthenticationToken token;
    /**
     * A copy-on-write set, so listeners can be added or removed while notifyLoginListeners
     * iterates; a listener added twice is kept once.
     */
    private CopyOnWriteArraySet<LoginListener> loginListeners = new CopyOnWriteArraySet<LoginListener>();

    private MsgPackPOJOSerializer serializer = new MsgPackPOJOSerializer();

    private final ClientInterface localEndpoint;
    private final LoginManager localLoginManager;

    /**
     * Registers itself on the endpoint before fetching the login manager, so connection changes
     * reach onConnectionStateChange from construction on.
     */
    public TrackerClientInterface() throws IOException, InterruptedException, RemoteException {
        localEndpoint = ServerConnectivity.getClientInterface( ServerConnectivity.Type.WEBSOCKET );
        localEndpoint.addClientConnectionListener( this );
        localLoginManager = ServerConnectivity.getRemoteLogin( ServerConnectivity.Type.WEBSOCKET );
    }

    private void initialise() {
        this.isConnected = true;
    }

    private void suspend() {
        this.isConnected = true;
        this.isLoggedIn = false;
        notifyLoginListeners( false );
    }

    /**
     * Callback from the endpoint: true only records the connection, while false also marks the
     * user logged out and fires onLogout on every listener.
     */
    @Override
    public void onConnectionStateChange( boolean connected ) {
        if ( connected ) {
            initialise();
        } else {
            suspend();
        }
    }

    @Override
    public String getApplicationName() {
        return null;
    }

    /**
     * Derives the user from the cached token rather than asking the server; null when no token has
     * been stored.
     */
    @Override
    public User currentUser() {
        return token != null ? token.getUser() : null;
    }

    @Override
    public User retrieveUser( String email ) throws IOException, InterruptedException, RemoteException {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put( "additional_data", email );
        Request rq = new Request( Request.Type.USER_QUERY, data );
        Response rs = localEndpoint.request( rq );
        // An ERROR reply is logged and wrapped in a RemoteException; any other non-data reply type
        // is reported by name.
        if ( rs.getResponseType() == Response.Type.ERROR ) {
            ErrorResponse er = ( ErrorResponse ) rs;
            Logger.error( er.getErrorString() );
            throw new RemoteException( er );
        } else if ( rs.getResponseType() != Response.Type.DATA_RESPONSE ) {
            throw new RemoteException( "Unexpected response from server: " + rs.getResponseType() );
        } else {
            try {
                if ( ( ( DataResponse ) rs ).getResponse().size() > 0 ) {

                    // Only the first string is decoded; any further entries are ignored.
                    String sUser = ( ( StringList ) ( ( DataResponse ) rs ).getResponse() ).get( 0 );
                    return ( User ) new MsgPackPOJOSerializer().decodeBase64( sUser );

                } else {
                    throw new RemoteException( "Empty user data returned" );
                }
            } catch ( Exception e ) {
                // Cast or decoding failures inside the try are logged here, and the method then
                // ends with the generic RemoteException below.
                Logger.error( e );
            }
            throw new RemoteException( "Unknown exception" );
        }
    }

    /**
     * Asks the server to add the email under the tracker plugin through a CREATE request whose
     * payload is a one-element string list.
     */
    public boolean addTrack( String email ) throws IOException, InterruptedException, RemoteException {
        CRUDRequest cr = new CRUDRequest( CRUDRequest.Operation.CREATE );
        cr.setValue( "plugin_name", "tracker" );
        StringList sa = new StringList( email );
        cr.setPayload( sa );
        Response response = localEndpoint.request( cr );
        if ( response.getResponseType() == Response.Type.ERROR ) {
            ErrorResponse er = ( ErrorResponse ) response;
            Logger.error( er.getErrorString() );
            throw new RemoteException( er );
        } else {
            // Any reply other than ERROR is cast to Ok, and its flag becomes the return value.
            return ( ( Ok ) response ).isOk();
        }
    }

    /**
     * Same as addTrack but with a DELETE operation; the payload and reply handling are identical.
     */
    public boolean removeTrack( String email ) throws IOException, InterruptedException, RemoteException {
        CRUDRequest cr = new CRUDRequest( CRUDRequest.Operation.DELETE );
        cr.setValue( "plugin_name", "tracker" );
        StringList sa = new StringList( email );
        cr.setPayload( sa );
        Response response = localEndpoint.request( cr );
        if ( response.getResponseType() == Response.Type.ERROR ) {
            ErrorResponse er = ( ErrorResponse ) response;
            Logger.error( er.getErrorString() );
            throw new RemoteException( er );
        } else {
            return ( ( Ok ) response ).isOk();
        }
    }

    /**
     * Sends a RETRIEVE request whose additional_data "tracker" selects one side of the tracking
     * relation; retrieveAllTrackees differs only in sending "trackee".
     */
    public List<String> retrieveAllTrackers() throws IOException, InterruptedException, RemoteException {
        CRUDRequest cr = new CRUDRequest( CRUDRequest.Operation.RETRIEVE );
        cr.setValue( "plugin_name", "tracker" );
        cr.setValue( "additional_data", "tracker" );
        Response response = localEndpoint.request( cr );
        if ( response.getResponseType() == Response.Type.ERROR ) {
            ErrorResponse er = ( ErrorResponse ) response;
            Logger.error( er.getErrorString() );
            throw new RemoteException( er );
        } else if ( response.getResponseType() != Response.Type.DATA_RESPONSE ) {
            throw new RemoteException( "Unexpected response from server: " + response.getResponseType() );
        } else {
            return ( ( StringList ) ( ( DataResponse ) response ).getResponse() ).getData();
        }
    }

    public List<String> retrieveAllTrackees() throws IOException, InterruptedException, RemoteException {
        CRUDRequest cr = new CRUDRequest( CRUDRequest.Operation.RETRIEVE );
        cr.setValue( "plugin_name", "tracker" );
        cr.setValue( "additional_data", "trackee" );
        Response response = localEndpoint.request( cr );
        if ( response.getResponseType() == Response.Type.ERROR ) {
            ErrorResponse er = ( ErrorResponse ) response;
            Logger.error( er.getErrorString() );
            throw new RemoteException( er );
        } else if ( response.getResponseType() != Response.Type.DATA_RESPONSE ) {
            throw new RemoteException( "Unexpected response from server: " + response.getResponseType() );
        } else {
            return ( ( StringList ) ( ( DataResponse ) response ).getResponse() ).getData();
        }
    }

    @Override
    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    @Override
    public boolean addLoginListener( LoginListener l ) {
        return loginListeners.add( l );
    }

    @Override
    public boolean removeLoginListener( LoginListener l ) {
        return loginListeners.remove( l );
    }

    /**
     * Called with true only from the login methods, and only when the token just stored is
     * non-null, so token.getUser() is never reached with a null token. Listeners run on the
     * caller's thread, in the order they were added.
     */
    private void notifyLoginListeners( boolean state ) {
        for ( LoginListener loginListener : loginListeners ) {
            if ( state )
                loginListener.onLogin( this.token.getUser() );
            else
                loginListener.onLogout();
        }
    }

    @Override
    public String getServerAddress() {
        return localEndpoint.getServerAddress();
    }

    @Override
    public boolean addClientConnectionListener( ClientConnectionListener cel ) {
        return localEndpoint.addClientConnectionListener( cel );
    }

    @Override
    public boolean removeClientEventListener( ClientConnectionListener cel ) {
        return localEndpoint.removeClientEventListener( cel );
    }

    @Override
    public AuthenticationToken getAuthenticationToken() {
        return this.token;
    }

    @Override
    public boolean disconnect() throws IOException {
        return localEndpoint.disconnect();
    }

    @Override
    public void close() {
        localEndpoint.close();
    }

    @Override
    public boolean connect() throws IOException, InterruptedException {
        return localEndpoint.connect();
    }

    @Override
    public boolean isConnected() {
        return localEndpoint.isConnected();
    }

    @Override
    public ChannelData request( String chn ) throws IOException, InterruptedException, RemoteException {
        return localEndpoint.request( chn );
    }

    @Override
    public Channel openChannel( String chn ) throws IOException, InterruptedException, RemoteException {
        return localEndpoint.openChannel( chn );
    }

    @Override
    public boolean closeChannel( String chn ) throws IOException, InterruptedException, RemoteException {
        return localEndpoint.closeChannel( chn );
    }

    @Override
    public long channelState( String chn ) throws IOException, InterruptedException, RemoteException {
        return localEndpoint.channelState( chn );
    }

    @Override
    public SubscriptionResponse subscribe( ChannelListener l, String chn ) throws IOException, InterruptedException,
            RemoteException {
        return localEndpoint.subscribe( l, chn );
    }

    @Override
    public boolean unsubscribe( ChannelListener l, String chn ) throws IOException, InterruptedException {
        return localEndpoint.unsubscribe( l, chn );
    }

    @Override
    public boolean addNotificationListener( NotificationListener l ) {
        return localEndpoint.addNotificationListener( l );
    }

    @Override
    public void publishLocalNotification( Notification n ) {
        localEndpoint.publishLocalNotification( n );
    }

    @Override
    public boolean removeNotificationListener( NotificationListener l ) {
        return localEndpoint.removeNotificationListener( l );
    }

    /**
     * The token can be set only through login or loginSession; setting it directly is refused.
     */
    @Override
    public void setAuthenticationToken( AuthenticationToken token ) {
        throw new UnsupportedOperationException();
    }

    /**
     * Generic requests are refused here; server requests go through retrieveUser and the tracking
     * methods, which call the endpoint directly.
     */
    @Override
    public Response request( Request request ) throws IOException, InterruptedException, RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void publish( String channel, NumericList data ) throws IOException, InterruptedException {
        localEndpoint.publish( channel, data );
    }

    /**
     * Stores the manager's token before notifying, so listeners that call currentUser() or
     * getAuthenticationToken() see the new value. A LoginException from the manager leaves the
     * previous token and flag untouched and notifies no one.
     */
    @Override
    public AuthenticationToken login( String email, String clientIdentifier, String password ) throws LoginException {
        this.token = localLoginManager.login( email, clientIdentifier, password );
        isLoggedIn = this.token != null;
        notifyLoginListeners( isLoggedIn );
        return this.token;
    }

    @Override
    public AuthenticationToken loginSession( String email, String clientIdentifier, String sessionId )
            throws LoginException {
        this.token = localLoginManager.loginSession( email, clientIdentifier, sessionId );
        isLoggedIn = this.token != null;
        notifyLoginListeners( isLoggedIn );
        return this.token;
    }

    @Override
    public void logout( String email ) throws LoginException {
        localLoginManager.logout( email );
        isLoggedIn = false;
        notifyLoginListeners( false );
    }

    @Override
    public User register( String email, String password, String name ) throws LoginException {
        return localLoginManager.register( email, password, name );
    }

    @Override
    public void unregister( String email, String password ) throws LoginException {
        localLoginManager.unregister( email, password );
    }

}
