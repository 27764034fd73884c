/*
 * Simulates a server client with no network. Subscribing to a channel adds it to a shared set, and
 * a background daemon thread produces one random-walk value for each subscribed channel on every
 * pass, handing each value as a Stream to onResponse. The generator thread blocks on the set's
 * monitor while the set is empty and is woken by the first subscription. Connect and disconnect
 * change a local flag at once and report the change to connection listeners 200 ms later on a
 * separate thread. Only subscribe and unsubscribe actions are answered.
 */
package com.talvenia.platform.client.comms.mock;

import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.SubscriptionResponse;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.client.actions.Action;
import com.talvenia.platform.client.actions.Request;
import com.talvenia.platform.client.actions.Subscribe;
import com.talvenia.platform.client.actions.Unsubscribe;
import com.talvenia.platform.client.comms.AbstractClientInterface;
import com.talvenia.platform.client.comms.RemoteException;
import com.talvenia.platform.data.NumericList;
import com.talvenia.platform.responses.Ok;
import com.talvenia.platform.responses.Response;
import com.talvenia.platform.responses.Stream;
import com.talvenia.platform.responses.Subscription;
import com.talvenia.platform.utils.SparseArray;
import com.talvenia.platform.utils.log.Logger;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MockClientInterface extends AbstractClientInterface {

    private boolean connected;

    /**
     * Used both to space generator passes and to scale the step size; it must stay positive,
     * because zero makes the delay computation divide by zero.
     */
    private int dataRate = 10;

    /**
     * Shared by blockingSend and the generator thread; every access synchronises on the set
     * itself, and its monitor also serves as the wait/notify signal.
     */
    private final Set<SubscriptionResponse> subs = new HashSet<>();

    /**
     * Per-channel walk state keyed by channel id and never cleared, so a channel that is
     * subscribed again resumes from its last position and speed.
     */
    private final SparseArray<Double> previousPosition = new SparseArray<Double>();
    private final SparseArray<Double> previousSpeed = new SparseArray<Double>();

    /**
     * Starts the generator at construction; as a daemon thread it does not keep the JVM alive, and
     * it idles until the first subscription.
     */
    public MockClientInterface() {
        Thread t = new Thread( new DataGenerator() );
        t.setName( "DataGenerator Thread" );
        t.setDaemon( true );
        t.start();
    }

    private class DataGenerator implements Runnable {
        /**
         * Sets the step size: at the average speed, a walk takes about dataRate times CYCLE_PERIOD
         * steps to cross the whole range.
         */
        private static final double CYCLE_PERIOD = 10;
        /**
         * Distance within which a position counts as having reached a bound.
         */
        private static final double EPSILON = 0.0001;

        @Override
        public void run() {
            boolean shouldRun = true;
            while ( shouldRun ) {
                try {
                    List<SubscriptionResponse> mySubs;
                    // Takes a snapshot under the lock so values are produced without holding it,
                    // letting blockingSend change the set in the meantime; the wait loop re-checks
                    // emptiness after each wake-up.
                    synchronized ( subs ) {
                        while ( subs.isEmpty() ) {
                            subs.wait();
                        }
                        mySubs = new LinkedList<>( subs );
                    }
                    // With dataRate 10 and 3 channels, integer division gives 1000 / 30 = 33 ms.
                    // The sleep comes after the pass, so time spent generating adds to it.
                    long channelDelay = 1000 / ( getDataRate() * mySubs.size() );
                    for ( SubscriptionResponse sr : mySubs ) {
                        Stream str = generateStream( sr );
                        // Tags each stream with its channel id as the request id before passing it
                        // on.
                        str.setRequestId( sr.getChannel().getId() );
                        onResponse( str );
                    }
                    Thread.sleep( channelDelay );
                } catch ( InterruptedException e ) {
                    shouldRun = false;
                    Logger.error( e );
                }
            }
        }

        private Stream generateStream( SubscriptionResponse sr ) {

            int index = sr.getChannel().getId();

            double min = sr.getMetaData().getMinValue().doubleValue();
            double max = sr.getMetaData().getMaxValue().doubleValue();

            // A channel's first value is a uniform random point in [min, max).
            if ( previousPosition.get( index ) == null )
                previousPosition.put( index, min + ( max - min ) * Math.random() );

            double previousPos = previousPosition.get( index );

            // Example: min 0, max 100 and dataRate 10 give avSpeed = 100 / 10 / 10 = 1.0.
            double avSpeed = ( max - min ) / dataRate / CYCLE_PERIOD;

            // The starting speed lies between avSpeed/4 and 3*avSpeed/4, for example 0.25 to 0.75
            // when avSpeed is 1.0, and is always positive.
            if ( previousSpeed.get( index ) == null )
                previousSpeed.put( index, avSpeed / 4 + Math.random() * avSpeed / 2 );

            double previousSpd = previousSpeed.get( index );

            // Each step nudges the speed up or down by avSpeed/10 with about equal odds, so 0.5
            // becomes 0.4 or 0.6.
            double speed = previousSpd + ( ( Math.random() > 0.5 ) ? avSpeed / 10 : -avSpeed / 10 );

            // Speeds slower than avSpeed/4 or faster than 7*avSpeed/4 snap back to avSpeed in the
            // same direction; with avSpeed 1.0, 0.2 becomes 1.0 and -1.8 becomes -1.0.
            if ( Math.abs( speed ) < avSpeed / 4 )
                speed = Math.signum( speed ) * avSpeed;

            if ( Math.abs( speed ) > 7 * avSpeed / 4 )
                speed = Math.signum( speed ) * avSpeed;

            double position = previousPos + speed;

            // Reaching or passing a bound, to within EPSILON, pins the position there and sends
            // the walk back inward at avSpeed, so values stay within [min, max].
            if ( position < min || Math.abs( position - min ) < EPSILON ) {
                position = min;
                speed = avSpeed;
            }
            if ( position > max || Math.abs( position - max ) < EPSILON ) {
                position = max;
                speed = -avSpeed;
            }

            // Stores the new state before returning, so the next pass for this channel continues
            // from it.
            previousSpeed.put( index, speed );
            previousPosition.put( index, position );

            NumericList nl = new NumericList( position );

            return new Stream( nl );

        }

    }

    @Override
    public String getServerAddress () {
        return "mock";
    }

    /**
     * Changes the flag at once and returns true only if the mock was connected; listeners hear of
     * the change later, so isConnected() already reads false before they are told.
     */
    @Override
    public boolean disconnect() throws IOException {
        if ( isConnected() ) {
            this.connected = false;
            connectionStateEvent(false);
            return true;
        }
        return false;
    }

    /**
     * Mirrors disconnect: returns false, and sends no event, when already connected.
     */
    @Override
    public boolean connect() throws IOException, InterruptedException {
        if ( !isConnected() ) {
            this.connected = true;
            connectionStateEvent(true);
            return true;
        }
        return false;
    }

    /**
     * Enqueues a task that will set the connection of the mock with the value
     * indicated, in a latter stage.
     * 
     * @param tf
     *            The connection state value to set.
     */
    private void connectionStateEvent ( final boolean tf ) {
        new Thread( new Runnable () {
            @Override
            public void run() {
                try {
                    Thread.sleep( 200 );
                    // Runs on the spawned thread, so listeners are called off the thread that
                    // called connect or disconnect; an interrupt during the wait drops the event.
                    MockClientInterface.this.onConnectionStateChange(tf);
                } catch ( InterruptedException e ) {}
            }
        } ).start();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public int getDataRate() {
        return dataRate;
    }

    /**
     * Takes effect on the generator's next pass and next step; the value is not checked.
     */
    public void setDataRate( int dataRate ) {
        this.dataRate = dataRate;
    }

    /**
     * Generic requests are not simulated; only actions sent through blockingSend are answered.
     */
    @Override
    public Response request(Request request) throws IOException,
            InterruptedException, RemoteException {
        throw new UnsupportedOperationException();
    }

    /**
     * Answers SUBSCRIBE and UNSUBSCRIBE locally; any other action type leaves the response null
     * and is rejected with IllegalArgumentException.
     */
    @Override
    public Response blockingSend( Action action ) throws IOException, InterruptedException {
        Response response = null;
        switch ( action.getActionType() ) {
        case SUBSCRIBE:
            String channel = ( ( Subscribe ) action ).getChannel();
            SubscriptionResponse sr = getResponseForChannelName( channel );
            synchronized ( subs ) {
                subs.add( sr );
                // Notifies only when the set goes from empty to non-empty, the only time the
                // generator can be waiting.
                if ( subs.size() == 1 )
                    subs.notify();
            }
            response = new Subscription( sr );
            break;

        case UNSUBSCRIBE:
            String uChannel = ( ( Unsubscribe ) action ).getChannel();
            synchronized ( subs ) {
                // Removal matches a freshly built SubscriptionResponse against the stored one, so
                // it depends on SubscriptionResponse equality; a pass already under way still uses
                // its snapshot.
                subs.remove( getResponseForChannelName( uChannel ) );
            }
            response = new Ok();
            break;
        default:
            break;
        }
        if ( response == null ) {
            throw new IllegalArgumentException( "Action not supported by MockClientInterface: " + action );
        }
        response.setRequestId( action.getRequestId() );
        
        try {
            // Delays every reply by 200 ms; an interrupt cuts the delay short and stays set.
            Thread.sleep( 200 );
        } catch ( InterruptedException e ) {
            Thread.currentThread().interrupt();
        }
        
        return response;
    }

    /**
     * Resolves the name through the inherited channelRegistry, looks up its descriptor and builds
     * a new response with an empty byte array; the descriptor supplies the min and max that the
     * generator uses.
     */
    private SubscriptionResponse getResponseForChannelName( String name ) {
        Channel chan = channelRegistry.validate( name );
        ChannelDescriptor chanD = channelRegistry.validateMeta( chan );
        return new SubscriptionResponse( chan, new byte[0], chanD );
    }

}
