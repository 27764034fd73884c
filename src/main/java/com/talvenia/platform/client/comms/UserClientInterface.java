/*
 * Joins the connection contract of ClientInterface with the account operations of LoginManager in
 * one type, which ServerConnectivity stores per transport and hands out as either view. The
 * overrides redeclare login, session, registration and logout calls with LoginException as their
 * checked exception.
 */
package com.talvenia.platform.client.comms;

import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.login.LoginException;
import com.talvenia.platform.login.LoginManager;
import com.talvenia.platform.user.User;

public interface UserClientInterface extends ClientInterface, LoginManager {
    
	@Override
	void logout(String email) throws LoginException;
	
    @Override
	AuthenticationToken login(String email, String clientIdentifier, String password) throws LoginException;
    
    @Override
	AuthenticationToken loginSession(String email, String clientIdentifier, String sessionId) throws LoginException;
    
    @Override
	User register(String email, String password, String name) throws LoginException;
    
    @Override
	public void unregister(String email, String password) throws LoginException;
}
