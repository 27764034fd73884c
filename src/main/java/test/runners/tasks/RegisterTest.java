/*
 * Task step that registers an account with the login manager; success means register returned, and
 * a LoginException is logged and gives false.
 */
package test.runners.tasks;

import com.talvenia.platform.login.LoginException;
import com.talvenia.platform.utils.log.Logger;

import test.runners.BinaryTest;
import test.runners.TestConnectivity;

public class RegisterTest extends BinaryTest {
	
	private String email;
	private String password;
	private String handle;

	public RegisterTest(String email, String password, String handle) {
		this(email, password, handle, true);
	}

	public RegisterTest(String email, String password, String handle, boolean expected) {
		super(expected);
		this.email = email;
		this.password = password;
		this.handle = handle;
	}
	
	@Override
	protected boolean _run() {
		try {
			Logger.log("Attempting to register user: " + email);
			// Arguments keep the constructor order: email, password, handle. Only LoginException
			// is caught; other exception types leave _run.
			TestConnectivity.getLoginManager().register(email, password, handle);
			Logger.log("Attempt to register user: " + email + " successful");
			success = true;
		} catch (LoginException e) {
			Logger.log("Attempt to register user: " + email + " failed");
			success = false;
			Logger.error(e);
		}
		return success;
	}
}
