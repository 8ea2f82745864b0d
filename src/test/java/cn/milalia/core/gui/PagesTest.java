/*
 * Robolectric tests of the recorder's pages. Each test saves some video records, asks the Recorder
 * to show a page, then plays Android's part by starting the shell activity from the intent the
 * page sent, and inspects the resulting view tree. The tests share a temporary folder for the
 * video files, a list that close callbacks append to, and a bitmap used as the page background.
 * Orientation is set to 0 before each test, so every test starts from the same value whatever an
 * earlier one set.
 */
package cn.milalia.core.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.milalia.RecordExample;
import cn.milalia.core.biz.CustomPlatform;
import cn.milalia.core.biz.VideoInfoBase;
import cn.milalia.recorder.Recorder;

import com.mob.MobSDK;
import com.mob.tools.FakeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Recorder recorder;
	private final List<String> closed = new ArrayList<String>();
	/**
	 * 90x160 bitmap; setUp fills it blue, and the UiHelper test later turns it black.
	 */
	private final Bitmap background = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);

	@Before
	public void setUp() {
		RecordExample.startLibrary();
		OrientationActivity.setOrientation(0);
		recorder = new Recorder("key");
		background.eraseColor(Color.BLUE);
	}

	/**
	 * Saves one record whose path is a fresh empty file. The tests use status 0 for finished
	 * videos and 1 for one still recording. The 5 ms pause gives records saved back to back
	 * different creation times.
	 */
	private VideoInfoBase video(String text, int status) throws Exception {
		VideoInfoBase vi = new VideoInfoBase();
		vi.init();
		vi.setPath(folder.newFile().getPath());
		vi.setText(text);
		vi.setStatus(status);
		vi.save();
		Thread.sleep(5);
		return vi;
	}

	/** Android's part: starts the page's shell activity from the intent the page sent. */
	private ActivityController<FakeActivity.Shell> openedPage() {
		// Idling the main looper first lets the page's posted start run. getNextStartedActivity
		// takes the intent off the queue, so each call opens the next page started.
		RecordExample.idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(FakeActivity.Shell.class, intent).setup();
	}

	/**
	 * Collects, depth first and parent before children, the view and all its descendants that are
	 * instances of type. Button extends TextView, so a TextView search also finds buttons.
	 */
	private static List<View> views(View view, Class<?> type) {
		List<View> found = new ArrayList<View>();
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	private static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void localVideosAreListedOnTheBlurredBackgroundAndOpenTheirPreview() throws Exception {
		video("first", 0);
		video("still recording", 1);
		video("second", 0);
		recorder.showLocalVideos(background, () -> closed.add("local"));
		ActivityController<FakeActivity.Shell> page = openedPage();
		View root = content(page.get());
		assertTrue(root.getBackground() instanceof BitmapDrawable);
		// Buttons are removed from the text views. Of the three records only the two with status 0
		// are listed, so "still recording" does not appear.
		List<View> texts = views(root, TextView.class);
		texts.removeAll(views(root, Button.class));
		assertEquals(2, texts.size());
		assertTrue(((TextView) texts.get(1)).getText().toString().endsWith("\nsecond"));
		texts.get(1).performClick();
		// Clicking the row opens another page. Its VideoView must play listAll's third record, the
		// "second" one saved last.
		VideoView player = (VideoView) views(content(openedPage().get()), VideoView.class).get(0);
		assertEquals(VideoInfoBase.listAll().get(2).getPath(), shadowOf(player).getVideoPath());
		// The first button finishes the page. By the time the activity is destroyed, the close
		// callback has run exactly once.
		views(root, Button.class).get(0).performClick();
		assertTrue(page.get().isFinishing());
		page.destroy();
		assertEquals(List.of("local"), closed);
	}

	@Test
	public void lastVideoPreviewOffersEachCustomPlatformTheVideo() throws Exception {
		final List<VideoInfoBase> shared = new ArrayList<VideoInfoBase>();
		Recorder.addCustomPlatform("Clan chat", new CustomPlatform() {
			public void share(VideoInfoBase video) {
				shared.add(video);
			}
		});
		video("old", 0);
		VideoInfoBase newest = video("new", 0);
		video("recording", 1);
		recorder.setText("boss fight");
		recorder.addCustomAttr("level", "9");
		recorder.showLastVideoOffLine(() -> closed.add("preview"));
		ActivityController<FakeActivity.Shell> page = openedPage();
		// The second button carries the name the custom platform was registered under.
		Button share = (Button) views(content(page.get()), Button.class).get(1);
		assertEquals("Clan chat", share.getText().toString());
		share.performClick();
		// The newest finished record is shared, not the status-1 one saved after it. It carries
		// the text and custom attribute set on the recorder before the page was shown.
		assertEquals(newest.getId(), shared.get(0).getId());
		assertEquals("boss fight", shared.get(0).getText());
		assertEquals("9", shared.get(0).getCustomAttrs().get("level"));
		page.destroy();
		assertEquals(List.of("preview"), closed);
		// The no-argument overload opens a page as well.
		recorder.showLastVideoOffLine();
		assertNotNull(openedPage().get());
	}

	@Test
	public void noLocalVideoGivesTheToast() throws Exception {
		// With only a record still recording there is nothing to show, so a toast appears instead
		// of a page.
		video("recording", 1);
		recorder.showLastVideoOffLine();
		RecordExample.idle();
		assertEquals("There is no local video", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orientationIsRequestedAndShapesThePreview() throws Exception {
		video("v", 0);
		// Orientations 0, 1 and 2 request unspecified, portrait and landscape on the shell. Only
		// landscape lays out the page body, the root's child 1, horizontally.
		int[] expected = { ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE };
		for (int orientation = 0; orientation < 3; orientation++) {
			OrientationActivity.setOrientation(orientation);
			recorder.showLastVideoOffLine(null);
			Activity shell = openedPage().get();
			assertEquals(expected[orientation], shell.getRequestedOrientation());
			LinearLayout body = (LinearLayout) ((ViewGroup) content(shell)).getChildAt(1);
			assertEquals(orientation == 2 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL, body.getOrientation());
		}
	}

	@Test
	public void uiHelperDialogBackgroundAndSizes() {
		Dialog dialog = UiHelper.createProgressDialog(MobSDK.getContext());
		UiHelper.setDialogMessage(dialog, "Saving");
		// The progress dialog's message view is found by id 2.
		assertEquals("Saving", ((TextView) dialog.findViewById(2)).getText().toString());
		assertNotNull(UiHelper.createBlurredBackground(background));
		background.eraseColor(Color.BLACK);
		// The all-black bitmap gives null, where the blue one gave a drawable.
		assertNull(UiHelper.createBlurredBackground(background));
		assertTrue(UiHelper.dpToPixels(100) > 0);
	}
}
