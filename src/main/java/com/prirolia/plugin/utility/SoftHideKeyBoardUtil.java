package com.prirolia.plugin.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Watches the visible height of the content view; when the soft keyboard covers more than a
 * quarter of it, the content is resized to the visible part and Unity is told the keyboard's height.
 */
public class SoftHideKeyBoardUtil {
	private View mChildOfContent;
	private int usableHeightPrevious;
	private ViewGroup.LayoutParams frameLayoutParams;
	private int contentHeight;
	private boolean isfirst = true;
	private boolean isKeyboardShown;

	/**
	 * Nothing keeps a reference except the listener it registers, so the listener can never be
	 * removed.
	 */
	public static void assistActivity(Activity activity) {
		new SoftHideKeyBoardUtil(activity);
	}

	private SoftHideKeyBoardUtil(Activity activity) {
		FrameLayout content = activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// The height at the first layout is the full height restored when the keyboard
				// hides.
				if (isfirst) {
					contentHeight = mChildOfContent.getHeight();
					isfirst = false;
				}
				possiblyResizeChildOfContent();
			}
		});
		frameLayoutParams = mChildOfContent.getLayoutParams();
	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		// usableHeightPrevious starts at 0, so the first layout always runs the check.
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// Example: root 1920, visible 1100. The difference is 820, which exceeds 480, so the
			// content becomes 1100 high and Unity gets "820". While shown, this message is sent
			// again on each height change.
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
				// keyboard probably just became visible
				frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
				isKeyboardShown = true;
				Util.SendUnityMessage(NotiConst.GetNotiConst(NotiConst.NOTI_CONST_KEY_BOARD_OPEN,
						String.valueOf(heightDifference)));
			} else {
				// keyboard probably just became hidden
				frameLayoutParams.height = contentHeight;
				// The close message is sent once per opening, never on its own.
				if (isKeyboardShown) {
					isKeyboardShown = false;
					Util.SendUnityMessage(NotiConst.GetNotiConst(NotiConst.NOTI_CONST_KEY_BOARD_CLOSE, "0"));
				}
			}
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		// The height of the window area left uncovered by the keyboard and system bars.
		return r.bottom - r.top;
	}
}
