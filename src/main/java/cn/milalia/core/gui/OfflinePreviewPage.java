/*
 * Shows one record: a VideoView playing its file and a side column with its text and one share
 * button per custom platform. A button hands the record to that platform's share. body holds the
 * player as child 0 and the side column as child 1, the order setupLandscape relies on to switch
 * from stacked to side by side. Playback starts once the content view is set.
 */
package cn.milalia.core.gui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.milalia.MilaLia;
import cn.milalia.core.biz.CustomPlatform;
import cn.milalia.core.biz.VideoInfoBase;

import java.util.Map;

/** Plays a finished video and offers it to each custom platform. */
public class OfflinePreviewPage extends OrientationActivity {
	private final VideoInfoBase video;
	private final Bitmap customBackground;
	private final Runnable onClose;
	/**
	 * Kept as a field because setupLandscape rearranges its children after creation.
	 */
	private LinearLayout body;

	public OfflinePreviewPage(VideoInfoBase video, Bitmap customBackground, Runnable onClose) {
		this.video = video;
		this.customBackground = customBackground;
		this.onClose = onClose;
	}

	@Override
	public void onCreate() {
		LinearLayout root = LocalVideosPage.createRoot(this, customBackground);

		body = new LinearLayout(activity);
		body.setOrientation(LinearLayout.VERTICAL);
		root.addView(body, new LinearLayout.LayoutParams(-1, 0, 1));

		VideoView player = new VideoView(activity);
		player.setVideoPath(video.getPath());
		// Height 0 with weight 1 lets the player fill whatever height the side column leaves in
		// portrait.
		body.addView(player, new LinearLayout.LayoutParams(-1, 0, 1));

		LinearLayout side = new LinearLayout(activity);
		side.setOrientation(LinearLayout.VERTICAL);
		body.addView(side);
		if (video.getText() != null) {
			TextView text = new TextView(activity);
			text.setTextColor(Color.WHITE);
			text.setText(video.getText());
			text.setPadding(UiHelper.dpToPixels(12), 0, 0, 0);
			side.addView(text);
		}
		// Platforms are read once here, so ones added later appear only on a newly opened page.
		for (final Map.Entry<String, CustomPlatform> platform : MilaLia.getCustomPlatforms().entrySet()) {
			Button share = new Button(activity);
			share.setText(platform.getKey());
			share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Passes the copy loaded when the page opened, not a reloaded record.
					platform.getValue().share(video);
				}
			});
			side.addView(share);
		}
		super.onCreate();
		setContentView(root);
		// Started after setContentView, once the player is attached.
		player.start();
	}

	/** The video beside the buttons in landscape, above them in portrait. */
	@Override
	protected void setupLandscape() {
		body.setOrientation(LinearLayout.HORIZONTAL);
		// Weights 2 to 1 split the width, so on a 1200 px wide body the player gets 800 px and the
		// side column 400 px.
		body.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(0, -1, 2));
		body.getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1));
	}

	@Override
	public void onDestroy() {
		if (onClose != null) {
			onClose.run();
		}
	}
}
