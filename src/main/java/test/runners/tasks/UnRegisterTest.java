/*
 * Task step that removes an account by address and password; it succeeds when unregister returns
 * and gives false, after logging, when it throws LoginException.
 */
package test.runners.tasks;

import com.talvenia.platform.login.LoginException;
import com.talvenia.platform.utils.log.Logger;

import test.runners.BinaryTest;
import test.runners.TestConnectivity;

public class UnRegisterTest extends BinaryTest {
	
	private String email;
	private String password;

	public UnRegisterTest(String email, String password) {
		this(email, password, true);
	}

	public UnRegisterTest(String email, String password, boolean expected) {
		super(expected);
		this.email = email;
		this.password = password;
	}
	
	@Override
	protected boolean _run() {
		try {
			Logger.log("Attempting to unregister user: " + email);
			// Only LoginException is caught; any other exception leaves _run.
			TestConnectivity.getLoginManager().unregister(email, password);
			Logger.log("Attempt to unregister user: " + email + " successful");
			success = true;
		} catch (LoginException e) {
			Logger.log("Attempt to unregister user: " + email + " failed");
			success = false;
			Logger.error(e);
		}
		return success;
	}
}
