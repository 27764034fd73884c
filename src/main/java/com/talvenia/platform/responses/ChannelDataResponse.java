/*
 * Carries a ChannelData reply together with the request id it answers, fixed at construction.
 */
package com.talvenia.platform.responses;

import com.talvenia.platform.channel.ChannelData;

public final class ChannelDataResponse extends AbstractResponse {
    private final ChannelData response;
    private final int requestId;

    public ChannelDataResponse(ChannelData response, int requestId) {
        this.response = response;
        this.requestId = requestId;
    }

    public final ChannelData getResponse() {
        return response;
    }

    /**
     * Returns the constructor's id rather than the base class's, and ResponseMessagePacker writes
     * this value both in the frame header and again inside the body.
     */
    @Override
    public final int getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "ChannelDataResponse [data=" + response + ", requestId=" + requestId + ", requestId="
                + super.getRequestId() + "]";
    }

    @Override
    public Type getResponseType() {
        return Type.CHANNEL_DATA_RESPONSE;
    }

}
