package com.talvenia.platform.channel.registry;

/**
 * The remote channel registry is a channel registry extended by a 
 * remote endpoint on which the channel registry is synchronised.
 *
 */
public interface RemoteChannelRegistry extends ChannelRegistry {

	/**
	 * Synchronise the registry with its remote endpoint.
	 */
	public void synchronise();
}
