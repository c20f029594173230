package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stands in for the QQ sign-in SDK's listener for the outcome of login.
 */
public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
