package com.selnevik.db20.inter;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Result of a request that saves push settings.
 */
public interface PushMessCallback {
	void pushMessSuccess(int statusCode, Header[] headers, JSONObject response);

	void pushMessFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse);
}
