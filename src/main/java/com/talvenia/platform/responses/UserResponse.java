/*
 * Reply carrying a User and a session id. The session id may be null, and ResponseMessagePacker
 * writes a boolean before the string to mark whether it is present.
 */
package com.talvenia.platform.responses;

import com.talvenia.platform.user.User;

public final class UserResponse extends AbstractResponse {

    private final User user;
    private final String sessionId;

    public UserResponse(User user, String sessionId) {
        this.user = user;
        this.sessionId = sessionId;
    }

    public final User getUser() {
        return user;
    }

    public final String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return "UserResponse [u=" + user + ", sessionId=" + sessionId + ", requestId=" + super.getRequestId() + "]";
    }

    @Override
    public Type getResponseType() {
        return Type.USER;
    }

}
