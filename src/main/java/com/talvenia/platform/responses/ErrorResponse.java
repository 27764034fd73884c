/*
 * Reply holding a numeric error code and its message text.
 */
package com.talvenia.platform.responses;

public final class ErrorResponse extends AbstractResponse {
    private final int errorCode;
    private final String errorString;

    public ErrorResponse(int errorCode, String errorString) {
        // A code of 0 is refused, so an ERROR frame carrying 0 makes deserializeResponse throw,
        // and the IllegalArgumentException reaches the caller wrapped in an IOException. The
        // message is not checked.
        if (errorCode == 0) {
            throw new IllegalArgumentException("ErrorResponse code cannot be 0");
        }
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final String getErrorString() {
        return errorString;
    }

    @Override
    public String toString() {
        return "ErrorResponse [errorCode=" + errorCode + ", errorString=" + errorString + ", requestId="
                + super.getRequestId() + "]";
    }

    @Override
    public Type getResponseType() {
        return Type.ERROR;
    }

}
