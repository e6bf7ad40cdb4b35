package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's IUiListener (the SDK is not served by any registry): the answer of a
 * sign-in or a share, delivered on the main thread.
 */
public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
