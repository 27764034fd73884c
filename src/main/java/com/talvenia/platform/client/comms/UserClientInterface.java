package com.talvenia.platform.client.comms;

import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.login.LoginException;
import com.talvenia.platform.login.LoginManager;
import com.talvenia.platform.user.User;

public interface UserClientInterface extends ClientInterface, LoginManager {
    
	@Override
	void logout(String sessionId) throws LoginException;
	
    @Override
	AuthenticationToken login(String userName, String password, String clientType) throws LoginException;
    
    @Override
	AuthenticationToken loginSession(String userName, String password, String clientType) throws LoginException;
    
    @Override
	User register(String userName, String email, String password) throws LoginException;
    
    @Override
	public void unregister(String userName, String password) throws LoginException;
}
