// Stand-in for the recorder maker's tool library (com.mob), written from its callers: the
// application context, taken at start-up by the ContentProvider (MobSDK$Provider) that the
// manifest declares.
package com.mob;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class MobSDK {
	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			context = getContext().getApplicationContext();
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
