/*
 * Adds the user-account operations of UserClientInterface to the mock client, which keeps its
 * inherited channel subscriptions and generated data unchanged. Login, session login and register
 * return null without contacting anything, and logout and unregister do nothing, so callers always
 * get a null token or user back.
 */
package com.talvenia.platform.client.comms.mock;

import com.talvenia.platform.client.comms.UserClientInterface;
import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.login.LoginException;
import com.talvenia.platform.user.User;

public class MockUserClientInterface extends MockClientInterface implements UserClientInterface {

    //TODO: implement
    @Override
    public AuthenticationToken login( String email, String clientIdentifier,
            String password ) throws LoginException {
        return null;
    }

    @Override
    public AuthenticationToken loginSession( String email,
            String clientIdentifier, String sessionId ) throws LoginException {
        return null;
    }

    @Override
    public void logout( String email ) throws LoginException {
    }

    @Override
    public User register( String email, String password, String name )
            throws LoginException {
        return null;
    }

    @Override
    public void unregister( String email, String password ) throws LoginException {
    }

}
