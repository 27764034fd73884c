/*
 * Adds channel encoding on top of BaseMessagePacker. A channel is written as its integer id, a
 * boolean flag, and then the name only when the flag is true. On read, a channel that carries a
 * name is rebuilt from the id and name, while one without is resolved through the default channel
 * registry obtained at construction.
 */
package com.talvenia.platform.serialization;

import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.registry.ChannelRegistry;
import com.talvenia.platform.channel.registry.ChannelRegistryFactory;

import java.io.IOException;

public abstract class CommsMessagePacker extends BaseMessagePacker {
    protected final ChannelRegistry channelRegistry;

    public CommsMessagePacker() {
        this.channelRegistry = ChannelRegistryFactory.defaultChannelRegistry();
    }

    protected final void writeChannel(final Channel channel) throws IOException {
        writeChannel(channel, false);
    }

    protected final void writeChannel(final Channel channel, final boolean shortStyle) throws IOException {

        packer.write(channel.getId());

        // The name is left out in short style or when it is null; the flag tells readChannel
        // whether a string follows.
        final boolean writeName = !shortStyle && channel.getName() != null;
        packer.write(writeName);
        if (writeName)
            packer.write(channel.getName());
    }

    protected final Channel readChannel() throws IOException {
        final int id = unpacker.readInt();
        Channel channel;
        final boolean readName = unpacker.readBoolean();
        if (readName) {
            final String name = unpacker.readString();
            channel = new Channel(name, id);
        } else {
            channel = channelRegistry.validate(id);
        }
        return channel;
    }
}
