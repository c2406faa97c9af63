// Stand-in for the Duoku platform SDK: the pay centre, which takes no money and answers unpaid.
package com.duoku.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.duoku.platform.DkPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class DKPaycenterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			DkPlatform.screenCallBack.onResponse(new JSONObject().put("state_code", -1)
					.put("message", "unpaid: no billing here")
					.put("cp_order_id", getIntent().getStringExtra("cp_order_id")).toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		finish();
	}
}
