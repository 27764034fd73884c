/*
 * Callback through which a Response is delivered to onResponse.
 */
package com.talvenia.platform.client.comms;

import com.talvenia.platform.responses.Response;

public interface ResponseListener {
	void onResponse(Response response);
}
