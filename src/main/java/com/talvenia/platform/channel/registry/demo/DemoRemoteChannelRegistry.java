/*
 * Presents the remote registry contract while keeping all channel data in a local registry created
 * with each instance. Every call except synchronise is forwarded unchanged to that backing
 * registry, so results and exceptions are whatever it produces. This covers lookup, validation,
 * registration, metadata updates, removal, persistence, copying and toString. synchronise has no
 * remote side to reconcile, so it returns at once.
 */
package com.talvenia.platform.channel.registry.demo;

import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.channel.registry.ChannelRegistry;
import com.talvenia.platform.channel.registry.RemoteChannelRegistry;
import com.talvenia.platform.channel.registry.SimpleChannelRegistry;

import java.io.IOException;
import java.util.List;

/**
 * Remote channel registry which delegates every operation to a local {@link SimpleChannelRegistry}.
 */
public class DemoRemoteChannelRegistry implements RemoteChannelRegistry 
{
	/**
	 * Assigned only in the constructor, so each instance has its own backing registry and every
	 * forwarded call reads and changes that one object.
	 */
	private SimpleChannelRegistry backingRegistry;
	
	public DemoRemoteChannelRegistry()
	{
		backingRegistry = new SimpleChannelRegistry();
	}
	
	@Override
	public void synchronise()
	{
		// does nothing since the backing registry is local
	}
	
	@Override
	public List<Channel> listAllChannels()
	{
		return backingRegistry.listAllChannels();
	}
	
	public int nextChannelId()
	{
		return backingRegistry.nextChannelId();
	}
	
	/**
	 * The three validate overloads are final, so a subclass cannot change how lookups by channel,
	 * id or name reach the backing registry.
	 */
	@Override
	public final Channel validate(Channel channel)
	{
		return backingRegistry.validate(channel);
	}
	
	@Override
	public final Channel validate(int channelId)
	{
		return backingRegistry.validate(channelId);
	}
	
	@Override
	public final Channel validate(String channelName)
	{
		return backingRegistry.validate(channelName);
	}
	
	@Override
	public ChannelDescriptor validateMeta(Channel channel)
	{
		return backingRegistry.validateMeta(channel);
	}
	
	@Override
	public boolean update(Channel channel)
	{
		return backingRegistry.update(channel);
	}
	
	@Override
	public boolean register(Channel channel, ChannelDescriptor channelDescriptor)
	{
		return backingRegistry.register(channel, channelDescriptor);
	}
	
	@Override
	public Channel register(final String channelName)
	{
		return backingRegistry.register(channelName);
	}
	
	@Override
	public boolean updateMeta(ChannelDescriptor cd) 
	{
		return backingRegistry.updateMeta(cd);
	}
	
	@Override
	public boolean remove(Channel channel)
	{
		return backingRegistry.remove(channel);
	}
	
	/**
	 * Whatever the backing registry writes is what gets persisted, and its IOException passes
	 * straight to the caller.
	 */
	@Override
	public void persist() throws IOException 
	{
		backingRegistry.persist();
	}

	@Override
	public void copyAll(ChannelRegistry other)
	{
		backingRegistry.copyAll(other);
	}
	
	@Override
	public String toString()
	{
		return backingRegistry.toString();
	}
}
