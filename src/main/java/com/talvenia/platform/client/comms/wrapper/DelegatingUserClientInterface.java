/*
 * Wraps a swappable delegate that must also implement UserClientInterface, adding the login,
 * session, logout and registration calls to the base class's forwarding. setDelegate records the
 * delegate under that type before the base class swaps listeners, and each user call goes to
 * whichever delegate was set last.
 */
package com.talvenia.platform.client.comms.wrapper;

import com.talvenia.platform.client.comms.AbstractClientInterface;
import com.talvenia.platform.client.comms.ClientInterface;
import com.talvenia.platform.client.comms.UserClientInterface;
import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.login.LoginException;
import com.talvenia.platform.user.User;

/**
 * Passes the {@link UserClientInterface} calls on to the current delegate.
 */

public class DelegatingUserClientInterface extends DelegatingClientInterface implements UserClientInterface {
	/**
	 * Has no initializer, which matters: the base constructor calls the overriding setDelegate
	 * before this class's field initializers run, so an initializer would reset the value stored
	 * there.
	 */
	private UserClientInterface delegate;

	public DelegatingUserClientInterface(AbstractClientInterface delegate) {
		super(delegate);
	}

	@Override
	public ClientInterface setDelegate(AbstractClientInterface delegate) {
		// The cast runs before the base call, so a delegate that is not a UserClientInterface
		// fails with ClassCastException while the old one stays registered.
		this.delegate = (UserClientInterface) delegate;
		return super.setDelegate(delegate);
	}

	@Override
	public AuthenticationToken login(String email, String clientIdentifier, String password) throws LoginException {
		return delegate.login(email, clientIdentifier, password);
	}

	@Override
	public AuthenticationToken loginSession(String email, String clientIdentifier, String sessionId) throws LoginException {
		return delegate.loginSession(email, clientIdentifier, sessionId);
	}

	@Override
	public void logout(String email) throws LoginException {
		delegate.logout(email);
	}

	@Override
	public User register(String email, String password, String name) throws LoginException {
		return delegate.register(email, password, name);
	}

	@Override
	public void unregister(String email, String password) throws LoginException {
		delegate.unregister(email, password);
	}

}
