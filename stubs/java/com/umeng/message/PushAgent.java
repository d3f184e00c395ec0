// Stand-in for Umeng's push agent: a random device token kept for the process, and the alias
// it was last given.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class PushAgent {
	private static final String TAG = "PushAgent";
	private static final PushAgent _instance = new PushAgent();
	private static final String _registrationId = UUID.randomUUID().toString().replace("-", "");
	private String _alias = null;

	public static PushAgent getInstance(Context context) {
		return _instance;
	}

	public void onAppStart() {
		Log.i(TAG, "onAppStart");
	}

	public String getRegistrationId() {
		return _registrationId;
	}

	public boolean addAlias(String alias, String type) {
		_alias = alias;
		Log.i(TAG, "addAlias " + alias + " " + type);
		return true;
	}
}
