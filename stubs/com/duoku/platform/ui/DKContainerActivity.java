// Stand-in for the Duoku platform SDK: the sign-in screen, which signs in a local guest at once.
package com.duoku.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.duoku.platform.DkPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class DKContainerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DkPlatform.userId = "guest";
		try {
			DkPlatform.screenCallBack.onResponse(new JSONObject().put("state_code", 1021)
					.put("user_name", "Guest").put("user_id", DkPlatform.userId)
					.put("user_sessionid", UUID.randomUUID().toString()).toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		finish();
	}
}
