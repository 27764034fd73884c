package com.talvenia.platform.channel.registry;

import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.meta.ChannelDescriptor;

import java.io.IOException;
import java.util.List;

/**
 * This is a lookup of channels by id or name, together with the descriptor stored under each
 * channel name.
 */
public interface ChannelRegistry{
	
	/** 
	 * Sometimes a channel has to be validated, and we are not sure
	 * whether it is contained in this registry: validate will return the 
	 * Channel with the same id from this registry, null otherwise.
	 */
	public Channel validate(Channel channel);
	/**
	 * This is the same lookup as validate(Channel), keyed by id only, and it returns null when the
	 * id is absent.
	 */
	public Channel validate(int channelId);
	/**
	 * This is the same lookup keyed by name only, and it returns null when the name is absent.
	 */
	public Channel validate(String channelName);
	
	/**
	 * This returns the descriptor stored under the channel's name.
	 */
	public ChannelDescriptor validateMeta(Channel channel);
	
	/**
	 * This method should be used to register external Channels.
	 * The registration copies also the channel descriptor for the channel.
	 * 
	 * @param channel
	 * @param channelDescriptor
	 * @return true if not already registered
	 */
	public boolean register(Channel channel, ChannelDescriptor channelDescriptor);
	
	/**
	 * A new channel registration is performed within this channel registry.
	 * The channel is connected to a known archetype channel
	 * and the channel descriptor of the archetype is copied for it.
	 *
	 * @param channelName
	 */
	public Channel register(String channelName);

	/**
	 * Stores the channel descriptor in the registry. Does not publish
	 * the meta data to other channel registries.
	 *
	 * @param meta
	 */
	public boolean updateMeta(ChannelDescriptor meta);
	
	/**
	 * This method can be used from transceivers to replace one instance
	 * of the channel with another. On the server, register should be 
	 * used rather than update to make sure clients all have same id.
	 * @param channel
	 */
	public boolean update(Channel channel);
	public boolean remove(Channel channel);
	
	/**
	 * Provides a list of all defined channels in the registry.
	 */
	public List<Channel> listAllChannels();
	
	/**
	 * Make the registry persistent so that channels
	 * and descriptors are stored for the next session
	 */
	public void persist() throws IOException;

	/**
	 * Every channel of the other registry is registered here together with its descriptor.
	 */
	public void copyAll(ChannelRegistry other);
}
