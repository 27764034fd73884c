/*
 * Contract for turning a client Request plus the caller's AuthenticationToken into a Response, or
 * failing with RequestException.
 */
package com.talvenia.platform.application;

import com.talvenia.platform.client.actions.Request;
import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.responses.Response;

/**
 * Request handler.
 */
public interface RequestHandler {

	public Response handleRequest(Request rq, AuthenticationToken token) throws RequestException;
	
}
