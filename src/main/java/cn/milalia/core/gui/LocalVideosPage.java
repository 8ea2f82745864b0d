/*
 * Builds a scrolling list of saved records whose status is 0 and whose file still exists, each row
 * showing the creation time and any text. Tapping a row opens that id's preview through MilaLia.
 * createRoot is shared with OfflinePreviewPage, giving both pages the same background and Close
 * button. onDestroy runs the caller's onClose callback.
 */
package cn.milalia.core.gui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.milalia.MilaLia;
import cn.milalia.core.biz.VideoInfoBase;

import java.io.File;

/** Lists the finished local videos on a blurred background; tapping one opens its preview. */
public class LocalVideosPage extends OrientationActivity {
	private final Bitmap customBackground;
	private final Runnable onClose;

	public LocalVideosPage(Bitmap customBackground, Runnable onClose) {
		this.customBackground = customBackground;
		this.onClose = onClose;
	}

	@Override
	public void onCreate() {
		LinearLayout root = createRoot(this, customBackground);

		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(list);
		// -1 is MATCH_PARENT, and height 0 with weight 1 lets the list take all the space below
		// the Close button.
		root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
		super.onCreate();

		for (final VideoInfoBase video : VideoInfoBase.listAll()) {
			// Records still recording (status above 0) and those whose file has been removed are
			// left out.
			if (video.getStatus() != 0 || !new File(video.getPath()).exists()) {
				continue;
			}
			TextView item = new TextView(activity);
			item.setTextColor(Color.WHITE);
			int padding = UiHelper.dpToPixels(12);
			item.setPadding(padding, padding, padding, padding);
			// Formats the creation millis in the device's local time zone.
			String time = DateFormat.format("yyyy-MM-dd HH:mm:ss", video.getCreateTime()).toString();
			item.setText(video.getText() == null ? time : time + "\n" + video.getText());
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The preview is opened without a callback, and this list is not rebuilt when
					// it closes.
					MilaLia.showOfflinePreview(video.getId(), customBackground);
				}
			});
			list.addView(item);
		}
		setContentView(root);
	}

	@Override
	public void onDestroy() {
		// onClose may be null.
		if (onClose != null) {
			onClose.run();
		}
	}

	/** A page's root: the blurred background (plain grey without one) and a close button. */
	static LinearLayout createRoot(final OrientationActivity page, Bitmap customBackground) {
		LinearLayout root = new LinearLayout(page.getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.DKGRAY);
		Drawable blurred = customBackground == null ? null : UiHelper.createBlurredBackground(customBackground);
		// If blurring yields null, the dark grey set above stays.
		if (blurred != null) {
			root.setBackground(blurred);
		}
		Button close = new Button(page.getContext());
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishes only the page that built this root.
				page.finish();
			}
		});
		root.addView(close);
		return root;
	}
}
