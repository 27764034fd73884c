/*
 * Task step that logs a user out by address; it succeeds unless logout throws LoginException,
 * which is logged and gives false, while other exception types propagate out of _run.
 */
package test.runners.tasks;

import com.talvenia.platform.login.LoginException;
import com.talvenia.platform.utils.log.Logger;

import test.runners.BinaryTest;
import test.runners.TestConnectivity;

public class LogoutTest extends BinaryTest {

	private String email;

	public LogoutTest(String email) {
		this(email, true);
	}

	public LogoutTest(String email, boolean expected) {
		super(expected);
		this.email = email;
	}

	@Override
	protected boolean _run() {
		try {
			Logger.log("Attempting to logout user: " + email);
			TestConnectivity.getLoginManager().logout(email);
			Logger.log("Attempt to logout user: " + email + " successful");
			success = true;
		} catch (LoginException e) {
			Logger.log("Attempt to logout user: " + email + " failed");
			success = false;
			Logger.error(e);
		}
		return success;
	}
}
