package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's listener of open-API requests (the SDK is not served by any
 * registry). The answer comes on a worker thread: "ret" 0 means done, any other value comes with a
 * "msg" saying why not.
 */
public interface IRequestListener {

	void onComplete(JSONObject response);
}
