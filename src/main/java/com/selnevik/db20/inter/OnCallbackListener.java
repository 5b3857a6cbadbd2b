package com.selnevik.db20.inter;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Result of a JSON request to the cloud (e.g. renaming a device).
 */
public interface OnCallbackListener {
	void onSuccess(int statusCode, Header[] headers, JSONObject response);

	void onFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse);
}
