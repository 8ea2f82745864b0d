// Stand-in for the recorder maker's tool library (com.mob), written from its callers: a page
// that is shown inside one shell Activity (FakeActivity$Shell, declared in the manifest).
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;

public class FakeActivity {
	private static final HashMap<String, FakeActivity> pages = new HashMap<String, FakeActivity>();
	protected Activity activity;

	public void onCreate() {
	}

	public void onDestroy() {
	}

	/** True keeps the page out of screenshots and screen recordings. */
	protected boolean disableScreenCapture() {
		return false;
	}

	public void show(Context context, Intent i) {
		String key = String.valueOf(System.identityHashCode(this));
		pages.put(key, this);
		Intent intent = i == null ? new Intent() : i;
		intent.setClass(context, Shell.class).putExtra("page", key);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public Activity getContext() {
		return activity;
	}

	public void setContentView(View view) {
		activity.setContentView(view);
	}

	public void finish() {
		activity.finish();
	}

	public void requestPortraitOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void requestLandscapeOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public static class Shell extends Activity {
		private FakeActivity page;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			page = pages.remove(getIntent().getStringExtra("page"));
			if (page == null) {
				finish();
				return;
			}
			page.activity = this;
			if (page.disableScreenCapture()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
			page.onCreate();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (page != null) {
				page.onDestroy();
			}
		}
	}
}
