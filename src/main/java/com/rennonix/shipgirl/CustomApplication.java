/*
 * Application subclass that stores itself in a static field when the app process starts and
 * initialises Lang there, before any activity is created.
 */
package com.rennonix.shipgirl;

import android.app.Application;

public class CustomApplication extends Application {
	private static CustomApplication _instance = null;

	public static CustomApplication getInstance() {
		return _instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
		Lang.init(this);
	}
}
