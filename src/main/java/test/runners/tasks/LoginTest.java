/*
 * Task step that logs a user in through the login manager, succeeding when login returns and
 * failing, after logging the error, when it throws LoginException.
 */
package test.runners.tasks;

import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.login.LoginException;
import com.talvenia.platform.utils.log.Logger;

import test.runners.BinaryTest;
import test.runners.TestConnectivity;

public class LoginTest extends BinaryTest {
	
	private String email;
	private String password;
	private String deviceId;

	public LoginTest(String email, String password, String deviceId) {
		this(email, password, deviceId, true);
	}

	public LoginTest(String email, String password, String deviceId, boolean expected) {
		super(expected);
		this.email = email;
		this.password = password;
		this.deviceId = deviceId;
	}
	
	@Override
	protected boolean _run() {
		try {
			Logger.log("Attempting to login user: " + email);
			// Argument order differs from the constructor: login takes email, deviceId, password.
			// The token is only logged, and any exception other than LoginException leaves _run.
			AuthenticationToken token = TestConnectivity.getLoginManager().login(email, deviceId, password);
			Logger.log("Attempt to login user: " + email + " successful: " + token);
			success = true;
		} catch (LoginException e) {
			Logger.log("Attempt to login user: " + email + " failed");
			success = false;
			Logger.error(e);
		}
		return success;
	}
}
