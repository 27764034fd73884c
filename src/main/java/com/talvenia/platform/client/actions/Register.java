/*
 * Carries the email, password and name for a new user as an action whose type is REGISTER, with a
 * getter for each value.
 */
package com.talvenia.platform.client.actions;

/**
 *  An Action that registers a new user.
 */
public final class Register extends AbstractAction 
{
	private final String email;
	private final String password;
	private final String name;

	public Register(final String email, final String password, final String name)
	{
		this.email = email;
		this.password = password;
		this.name = name;
	}

	public final String getEmail() {
		return email;
	}

	public final String getPassword() {
		return password;
	}

	public final String getName() {
		return name;
	}

	@Override
	public String toString() 
	{
		// Omits the password, so a printed action never shows it.
		return "Register [email=" + email + ", name=" + name + "]";
	}

	@Override
	public Type getActionType() 
	{
		return Type.REGISTER;
	}
}
