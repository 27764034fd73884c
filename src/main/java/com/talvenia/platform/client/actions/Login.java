package com.talvenia.platform.client.actions;

/**
 * An Action which represents a login attempt by a user.
 *
 */
public final class Login extends AbstractAction 
{
	private final String email;
	private final String identifier;
	/**
	 * Kept as a plain String for the life of this action.
	 */
	private final String password;
	private final String sessionId;
	
	/**
	 * @param email
	 * @param identifier	The identifier used to subscribe to.
	 * @param password
	 * @param sessionId
	 */
	public Login(final String email, final String identifier, final String password, final String sessionId)
	{
		this.email = email;
		this.identifier = identifier;
		this.password = password;
		this.sessionId = sessionId;
	}

	/**
	 * @return the identifier
	 */
	public final String getIdentifier() {
		return identifier;
	}

	/**
	 * @return the password
	 */
	public final String getPassword() {
		return password;
	}

	/**
	 * @return the email
	 */
	public final String getEmail() {
		return email;
	}

	public final String getSessionId()
	{
		return sessionId;
	}
	@Override
	public Type getActionType() 
	{
		return Type.LOGIN;
	}
	
	/**
	 * toString reports only this flag, so the password itself never appears in that text.
	 */
	public boolean hasPassword()
	{
		return password != null;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("Login [email=").append(email);
		sb.append(", identifier=").append(identifier);
		sb.append(", hasPassword=").append(hasPassword());
		sb.append(", sessionId=").append(sessionId).append("]");
		
		return sb.toString();
	}

}
