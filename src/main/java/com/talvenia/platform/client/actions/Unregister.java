/*
 * Carries the email and password that identify a user to remove, as an action whose type is
 * UNREGISTER.
 */
package com.talvenia.platform.client.actions;

/**
 *  An Action that removes a registered user.
 */
public final class Unregister extends AbstractAction 
{
	private final String email;
	private final String password;

	public Unregister(final String email, final String password)
	{
		this.email = email;
		this.password = password;
	}

	public final String getEmail() {
		return email;
	}

	public final String getPassword() {
		return password;
	}

	@Override
	public String toString() 
	{
		// Omits the password, so a printed action never shows it.
		return "Unregister [email=" + email + "]";
	}

	@Override
	public Type getActionType() 
	{
		return Type.UNREGISTER;
	}
}
