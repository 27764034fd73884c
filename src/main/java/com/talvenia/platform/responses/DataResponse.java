/*
 * Reply wrapping a single TypedData value, which ResponseMessagePacker packs with writeTypedData.
 */
package com.talvenia.platform.responses;

import com.talvenia.platform.data.TypedData;

public final class DataResponse extends AbstractResponse {

    private final TypedData response;

    public DataResponse(TypedData response) {
        this.response = response;
    }

    /**
     * The data is stored first and the id goes to the base class. The one-argument form leaves the
     * id for a later setRequestId call, as deserializeResponse does.
     */
    public DataResponse(TypedData response, int requestId) {
        this(response);
        super.setRequestId(requestId);
    }

    public final TypedData getResponse() {
        return this.response;
    }

    @Override
    public String toString() {
        return "ChannelDataResponse [data=" + this.response + ", requestId=" + super.getRequestId() + "]";
    }

    @Override
    public Type getResponseType() {
        return Type.DATA_RESPONSE;
    }

}
