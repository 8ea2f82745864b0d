// Stand-in for the recorder maker's tool library (com.mob): resource ids by name, dp to px.
package com.mob.tools.utils;

import android.content.Context;

public class ResHelper {
	public static int dipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static int getRes(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getStringRes(Context context, String name) {
		return getRes(context, "string", name);
	}

	public static int getBitmapRes(Context context, String name) {
		return getRes(context, "drawable", name);
	}

	public static int getStyleRes(Context context, String name) {
		return getRes(context, "style", name);
	}
}
