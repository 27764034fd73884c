/*
 * Gives the websocket client its user-account operations: login by password or by session id,
 * logout, register and unregister. Each one builds an action and sends it through the inherited
 * blockingSend, which waits for the reply carrying the matching request id, then branches on the
 * response type. A server ErrorResponse becomes a LoginException carrying its code and message.
 * IOException and InterruptedException from the send map to COMMS_ERROR and TIMEOUT_ERROR. A
 * successful login stores the new token on the interface and a successful logout clears it.
 */
package com.talvenia.platform.client.comms.websocket;

import com.talvenia.platform.client.actions.Login;
import com.talvenia.platform.client.actions.Logout;
import com.talvenia.platform.client.actions.Register;
import com.talvenia.platform.client.actions.Unregister;
import com.talvenia.platform.client.comms.UserClientInterface;
import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.login.LoginException;
import com.talvenia.platform.login.LoginManager.LoginResponse;
import com.talvenia.platform.responses.ErrorResponse;
import com.talvenia.platform.responses.Ok;
import com.talvenia.platform.responses.Response;
import com.talvenia.platform.responses.UserResponse;
import com.talvenia.platform.user.User;

import java.io.IOException;

public final class WebSocketUserClientInterface extends WebSocketClientInterface implements UserClientInterface {

	public WebSocketUserClientInterface(String serverURI) {
		super(serverURI);
	}

	@Override
	public final AuthenticationToken login(String email, String clientIdentifier, String password) throws LoginException {
		return login(email, clientIdentifier, password, null);
	}

	@Override
	public final AuthenticationToken loginSession(String email, String clientIdentifier, String sessionId) throws LoginException {
		return login(email, clientIdentifier, null, sessionId);
	}

	/**
	 * The two public callers pass exactly one of password and sessionId as non-null. The token is
	 * built from the session id the server returns, not the one sent, together with the caller's
	 * clientIdentifier.
	 */
	private final AuthenticationToken login(String email, String clientIdentifier, String password, String sessionId) throws LoginException {
		try {
			Response r = blockingSend(new Login(email, clientIdentifier, password, sessionId));
			AuthenticationToken token;
			if (r instanceof UserResponse) {
				User u = ((UserResponse) r).getUser();
				String rSessionId = ((UserResponse) r).getSessionId();
				token = new AuthenticationToken(u, rSessionId, clientIdentifier);
				setAuthenticationToken(token);
			} else if (r instanceof ErrorResponse) {
				ErrorResponse er = (ErrorResponse) r;
				// This resolves to this class's private handleErrorResponse, which always throws,
				// so the null assignment below is never returned.
				handleErrorResponse(er);
				token = null;
			} else {
				throw new LoginException(LoginResponse.UNKNOWN_ERROR);
			}
			return token;
		} catch (IOException e) {
			// blockingSend reports a reply that does not arrive within DEFAULT_TIMEOUT as an
			// IOException, so a slow server ends here as COMMS_ERROR. TIMEOUT_ERROR comes only
			// from an interrupt.
			throw new LoginException(LoginResponse.COMMS_ERROR);
		} catch (InterruptedException e) {
			throw new LoginException(LoginResponse.TIMEOUT_ERROR);
		}
	}

	@Override
	public final void logout(String identifier) throws LoginException {
		try {
			Response r = blockingSend(new Logout(identifier));
			// Any other reply, null included, returns normally and leaves the stored token as it
			// was.
			if (r instanceof Ok) {
				setAuthenticationToken(null);
			} else if (r instanceof ErrorResponse) {
				ErrorResponse er = (ErrorResponse) r;
				handleErrorResponse(er);
			}
		} catch (IOException e) {
			throw new LoginException(LoginResponse.COMMS_ERROR);
		} catch (InterruptedException e) {
			throw new LoginException(LoginResponse.TIMEOUT_ERROR);
		}
	}

	@Override
	public final User register(String email, String password, String name) throws LoginException {
		try {
			Response r = blockingSend(new Register(email, password, name));
			User user;
			if (r instanceof UserResponse) {
				user = ((UserResponse) r).getUser();
			} else if (r instanceof ErrorResponse) {
				ErrorResponse er = (ErrorResponse) r;
				handleErrorResponse(er);
				user = null;
			} else {
				throw new LoginException(LoginResponse.UNKNOWN_ERROR);
			}
			return user;
		} catch (IOException e) {
			throw new LoginException(LoginResponse.COMMS_ERROR);
		} catch (InterruptedException e) {
			throw new LoginException(LoginResponse.TIMEOUT_ERROR);
		}
	}

	@Override
	public final void unregister(String email, String password) throws LoginException {
		try {
			Response r = blockingSend(new Unregister(email, password));
			if (r instanceof Ok) {
				return;
			} else if (r instanceof ErrorResponse) {
				ErrorResponse er = (ErrorResponse) r;
				handleErrorResponse(er);
			} else {
				throw new LoginException(LoginResponse.UNKNOWN_ERROR);
			}
		} catch (IOException e) {
			throw new LoginException(LoginResponse.COMMS_ERROR);
		} catch (InterruptedException e) {
			throw new LoginException(LoginResponse.TIMEOUT_ERROR);
		}
	}
	
	private void handleErrorResponse(ErrorResponse er) throws LoginException {
		// The server's error code is used as an ordinal into LoginResponse, so code 0 picks the
		// first constant. A code outside the enum's range throws ArrayIndexOutOfBoundsException
		// instead of LoginException.
		LoginResponse errorCode = LoginResponse.values()[er.getErrorCode()];
		throw new LoginException(errorCode, er.getErrorString());
	}

}
