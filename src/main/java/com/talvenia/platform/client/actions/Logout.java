/*
 * Carries only an identifier for a logout action. Two logouts are equal exactly when their
 * identifiers are equal, with null matching null, and hashCode uses the same field so equal
 * instances hash alike.
 */
package com.talvenia.platform.client.actions;

/**
 *  An Action that represents the operation of logging out.
 */
public final class Logout extends AbstractAction 
{
	private final String identifier;
	
	public Logout(final String identifier)
	{
		this.identifier = identifier;
	}

	public final String getIdentifier() {
		return identifier;
	}

	
	@Override
	public String toString() 
	{
		final StringBuilder sb = new StringBuilder("Logout [");
		sb.append("identifier=").append(identifier).append("]");
		
		return sb.toString();
	}

	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		// With a null identifier this gives 31*1+0 = 31.
		result = prime * result
				+ ((identifier == null) ? 0 : identifier.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) 
	{
		
		// Starts true so only a mismatch found below turns it false; two null identifiers leave it
		// true.
		boolean back = true;
		if (this == obj)
		{
			back = true;
		}
		else if (obj == null)
		{
			back = false;
		}
		else if (getClass() != obj.getClass())
		{
			back = false;
		}
		else
		{
			final Logout other = (Logout) obj;
			if (identifier == null) 
			{
				if (other.identifier != null)
				{
					back = false;
				}
			} 
			else if (!identifier.equals(other.identifier))
			{
				back = false;
			}
		}
		
		return back;
	}

	@Override
	public Type getActionType() 
	{
		return Type.LOGOUT;
	}

}
