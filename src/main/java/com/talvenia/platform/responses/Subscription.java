/*
 * Reply wrapping a SubscriptionResponse. ResponseMessagePacker packs its channel, its descriptor
 * and optional cached data, and the request id lives in the base class.
 */
package com.talvenia.platform.responses;

import com.talvenia.platform.channel.SubscriptionResponse;

public final class Subscription extends AbstractResponse {
    private final SubscriptionResponse response;

    public Subscription(SubscriptionResponse response) {
        this.response = response;
    }

    public final SubscriptionResponse getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "Subscription [response=" + response + ", requestId=" + super.getRequestId() + "]";
    }

    @Override
    public Type getResponseType() {
        return Type.SUBSCRIPTION;
    }

}
