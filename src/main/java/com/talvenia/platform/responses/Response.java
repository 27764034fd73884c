/*
 * Contract every reply implements: a Type tag and a request id that can be set after construction.
 */
package com.talvenia.platform.responses;

public interface Response {
    public static enum Type {
        OK, ERROR, USER, PONG, CHANNEL_DATA_RESPONSE, SUBSCRIPTION, STREAM, LEGACY, CHANNEL_INFO, DATA_RESPONSE
    }

    Response.Type getResponseType();

    public void setRequestId(int requestId);

    int getRequestId();
}
