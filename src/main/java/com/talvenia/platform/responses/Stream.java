/*
 * Streamed reply holding either TypedData or raw bytes. Its ChannelData, and with it the request
 * id, exist only after setRequestId builds them from the given id and the TypedData.
 */
package com.talvenia.platform.responses;

import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.ChannelData;
import com.talvenia.platform.data.TypedData;

public final class Stream implements Response {

    private ChannelData response;
    private final TypedData td;
    private final byte[] raw;

    public Stream(TypedData response) {
        this.td = response;
        this.raw = null;
    }

    public Stream(byte[] raw) {
        this.td = null;
        this.raw = raw;
    }

    public final ChannelData getResponse() {
        return response;
    }

    public final byte[] getRawData() {
        return raw;
    }

    public boolean isRaw() {
        return raw != null;
    }

    /**
     * Needs setRequestId to have run first. Before that, response is null and this call throws a
     * NullPointerException.
     */
    @Override
    public int getRequestId() {
        return response.getChannel().getId();
    }

    @Override
    public void setRequestId(int requestId) {
        // The id becomes the channel id, so getRequestId returns it afterwards. For a raw Stream,
        // the wrapped data is null.
        response = new ChannelData(new Channel(null, requestId), td);
    }

    @Override
    public String toString() {
        return "Stream [channel=" + response + "]";
    }

    @Override
    public Type getResponseType() {
        return Type.STREAM;
    }

}
