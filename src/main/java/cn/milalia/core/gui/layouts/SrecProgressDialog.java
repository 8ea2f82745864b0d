/*
 * Lays out a dark translucent bar holding an indeterminate spinner followed by white message text.
 * The text gets id 2, so code holding this layout can find it with findViewById(2) and set the
 * message.
 */
package cn.milalia.core.gui.layouts;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.milalia.core.gui.UiHelper;

/** The progress dialog's content: a spinning progress bar and the message, a TextView of id 2. */
public class SrecProgressDialog extends LinearLayout {
	public SrecProgressDialog(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The same 20 dp also serves as the gap left of the message.
		int padding = UiHelper.dpToPixels(20);
		setPadding(padding, padding, padding, padding);
		// Alpha 0xdd is 221 of 255, about 87% opaque.
		setBackgroundColor(0xdd222222);

		addView(new ProgressBar(context));

		TextView message = new TextView(context);
		message.setId(2);
		message.setTextColor(Color.WHITE);
		message.setPadding(padding, 0, 0, 0);
		addView(message);
	}
}
