package com.talvenia.platform.login;

import com.talvenia.platform.user.User;

/**
 * An interface defining the set of methods required to manage logins
 * 
 */
public interface LoginManager {

	/**
	 * Generate an authToken based on an email and password.
	 * @param email the not <code>null</code> email identity of the user
	 * @param clientIdentifier not <code>null</code> identity of the client which this login applies to
	 * @param password the not <code>null</code> user's password
	 * @throws LoginException if a problem occured generating a valid token
	 */
	public AuthenticationToken login(String email, String clientIdentifier, String password) throws LoginException;

	/**
	 * Generate an authToken based on an email and sessionId.
	 * @param email the not <code>null</code> email identity of the user
	 * @param clientIdentifier not <code>null</code> identity of the client which this login applies to
	 * @param sessionId the not <code>null</code> user's sessionId
	 * @throws LoginException if a problem occured generating a valid token
	 */
	public AuthenticationToken loginSession(String email, String clientIdentifier, String sessionId) throws LoginException;

	/**
	 * Removes any existing authTokens for the given email.
	 * @param email not <code>null</code>
	 * @throws LoginException if a problem occured logging out
	 */
	public void logout(String email) throws LoginException;
	
	/**
	 * Register a user with the server.
	 * @param email the email
	 * @param password the password
	 * @param name the display name
	 * @return the created user
	 * @throws LoginException if a problem occured registering the user
	 */
	public User register(String email, String password, String name) throws LoginException;
	
	/**
	 * Unregister a user from the server.
	 * @param email not <code>null</code>
	 * @param password not <code>null</code>
	 * @throws LoginException if a problem occured unregistering the user
	 */
	public void unregister(String email, String password) throws LoginException;
	
	/**
	 * An enum representing the possible login outcomes.
	 */
	public enum LoginResponse {
		/**
		 * LoginException reports the constant name as its message, so renaming a constant changes
		 * that text.
		 */
		SUCCESS, 
		/**
		 * Every constant after SUCCESS names a reason a LoginException can carry.
		 */
		VALIDATION_ERROR, 
		USER_ALREADY_EXISTS,
		USER_DOESNT_EXIST,
		USER_LOGGED_IN,
		USER_NOT_LOGGED_IN,
		ERROR_PASSWORD_EMAIL, 
		SESSION_ERROR, 
		PERSISTENCE_ERROR, 
		COMMS_ERROR, 
		TIMEOUT_ERROR, 
		/**
		 * LoginException(Exception) uses this when it wraps an arbitrary exception.
		 */
		UNKNOWN_ERROR, 
	};
}
