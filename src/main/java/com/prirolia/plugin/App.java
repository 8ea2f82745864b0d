package com.prirolia.plugin;

import android.app.Application;

public class App extends Application {

	@Override
	public void onCreate() {
		// The base Application setup runs before any plugin initialisation.
		super.onCreate();

		initUpush();
	}

	private void initUpush() {
	}
}
