/*
 * In-memory ChannelRegistry that forwards every call to a private SimpleChannelRegistry; the
 * copying constructor fills it from another registry, so it holds a snapshot of that registry's
 * channels and descriptors. persist writes nothing, so the contents last only as long as the
 * object.
 */
package com.talvenia.droid.channel;

import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.channel.registry.ChannelRegistry;
import com.talvenia.platform.channel.registry.SimpleChannelRegistry;

import java.io.IOException;
import java.util.List;

public class LocalChannelCache implements ChannelRegistry {

	private final SimpleChannelRegistry registry = new SimpleChannelRegistry();

	public LocalChannelCache() {
	}

	public LocalChannelCache(final ChannelRegistry initialRegistry) {
		this();

		copyAll(initialRegistry);
	}

	@Override
	public void copyAll(final ChannelRegistry other) {
		// Each channel is registered with the descriptor the source registry returns for it; the
		// boolean from register is not checked, so a channel it refuses is passed over without
		// notice.
		for (final Channel channel : other.listAllChannels()) {
			final ChannelDescriptor desc = other.validateMeta(channel);
			registry.register(channel, desc);
		}
	}

	@Override
	public List<Channel> listAllChannels() {
		return registry.listAllChannels();
	}

	/**
	 * The lookups are final, so subclasses cannot change how channels are resolved.
	 */
	@Override
	public final Channel validate(final Channel channel) {
		return registry.validate(channel);
	}

	@Override
	public final Channel validate(final int channelId) {
		return registry.validate(channelId);
	}

	@Override
	public final Channel validate(final String channelName) {
		return registry.validate(channelName);
	}

	@Override
	public ChannelDescriptor validateMeta(final Channel channel) {
		return registry.validateMeta(channel);
	}

	@Override
	public boolean update(final Channel channel) {
		return registry.update(channel);
	}

	@Override
	public boolean register(final Channel channel, final ChannelDescriptor desc) {
		return registry.register(channel, desc);
	}

	@Override
	public Channel register(final String channelName) {
		return registry.register(channelName);
	}

	@Override
	public boolean updateMeta(final ChannelDescriptor desc) {
		return registry.updateMeta(desc);
	}

	@Override
	public boolean remove(final Channel channel) {
		return registry.remove(channel);
	}

	@Override
	public void persist() throws IOException {
	}

}
