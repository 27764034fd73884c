package com.talvenia.platform.responses;

import com.talvenia.platform.user.User;

public final class UserResponse extends AbstractResponse {

    private final User u;
    /**
     * May be null. It is then sent as a false flag with no string, and read back as null.
     */
    private final String sessionId;

    public UserResponse(User u, String sessionId) {
        this.u = u;
        this.sessionId = sessionId;
    }

    public final User getUser() {
        return u;
    }

    public final String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return "UserResponse [u=" + u + ", sessionId=" + sessionId + ", requestId=" + super.getRequestId() + "]";
    }

    @Override
    public Type getResponseType() {
        return Type.USER;
    }

}
