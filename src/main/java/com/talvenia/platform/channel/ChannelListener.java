package com.talvenia.platform.channel;

import java.util.List;

/**
 * Listener for channel events.
 */
public interface ChannelListener {

    /**
     * Called when a subscription is opened or closed.
     */
    public void onChannelStateChange(boolean open);

    /**
     * Raw data received for a given channel.
     */
    public void onData(Channel channel, List<Number> data);

    /**
     * Formatted data received for a channel.
     */
    public void onFormattedData(Channel channel, List<String> data);

}
