/*
 * Checked exception for remote failures; built from an ErrorResponse, its message is the error
 * string, a colon, then the error code.
 */
package com.talvenia.platform.client.comms;

import com.talvenia.platform.responses.ErrorResponse;

public class RemoteException extends Exception {

	public RemoteException(String string) {
		super(string);
	}
	
	public RemoteException(ErrorResponse errorResponse) {
		super(errorResponse.getErrorString()+":"+errorResponse.getErrorCode());
	}

}
