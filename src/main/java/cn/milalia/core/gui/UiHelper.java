/*
 * Converts base sizes to pixels for the current screen, and builds a cropped, blurred and darkened
 * background drawable plus a styled progress dialog. scaleToScreen caches the screen size
 * statically on first use and reads OrientationActivity's orientation code on every call, so that
 * code should be set before sizes are computed.
 */
package cn.milalia.core.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import cn.milalia.core.biz.BizLogger;
import cn.milalia.core.gui.layouts.SrecProgressDialog;

import com.mob.MobSDK;
import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.ResHelper;

public class UiHelper {
	/**
	 * Width and height in portrait order, smaller first. Filled on the first successful lookup and
	 * never refreshed.
	 */
	private static int [] screenSize;

	/** 获取屏幕尺寸 */
	private static int[] getScreenSize() {
		WindowManager manager = null;
		try {
			manager = (WindowManager) MobSDK.getContext().getSystemService(Context.WINDOW_SERVICE);
		} catch (Throwable t) {
			BizLogger.getInstance().w(t);
		}
		// Null when the window service cannot be obtained; the failure is logged rather than
		// thrown.
		if (manager == null) {
			return null;
		}
		Display display = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return new int[] {dm.widthPixels, dm.heightPixels};
	}

	/**
	 * 根据屏幕尺寸换算显示尺寸
	 * @param dp 原始尺寸
	 * @param distort true时按屏幕尺寸换算, false时按系统密度换算
	 * @return 返回真实尺寸
	 */
	public static int scaleToScreen(int dp, boolean distort) {
		int px = 0;
		if (distort) {
			if (screenSize == null) {
				screenSize =  getScreenSize();
				// 调整屏幕尺寸为竖屏方向(宽小于高)
				if (screenSize != null) {
					// Swapping puts the shorter side in slot 0 whatever the current rotation, so
					// the cache does not depend on when it was filled.
					if (screenSize[0] > screenSize[1]) {
						int temp = screenSize[0];
						screenSize[0] = screenSize[1];
						screenSize[1] = temp;
					}
				}
			}
			// If the lookup failed, the cache stays null and the next call retries. Until then,
			// density-based conversion is used.
			if (screenSize == null) {
				px = ResHelper.dipToPx(MobSDK.getContext(), dp);
			} else {
				int w = 1080;
				int sw = screenSize[0];
				// In landscape (code 2), the long side is scaled against a 1920 base instead of
				// the short side against 1080.
				if (2 == OrientationActivity.getOrientation()) {
					w = 1920;
					sw = screenSize[1];
				}
				float density = dp * 2.75f;
				// Example: short side 720, portrait, dp 10. Then 10 × 2.75 = 27.5, and 720 × 27.5
				// / 1080 = 18.33; adding 0.5 and truncating gives 18.
				px = (int) (sw * density / w + 0.5f);
			}
		} else {
			px = ResHelper.dipToPx(MobSDK.getContext(), dp);
		}
		return px;
	}

	/** 策划给出的数值作为基准, 这里转换成实际在不同屏幕上的显示数值 */
	public static int dpToPixels(int dp) {
		return scaleToScreen(dp, true);
	}

	/** 生成裁剪、模糊并加暗后的背景图 */
	public static BitmapDrawable createBlurredBackground(Bitmap orig) {
		int res = ResHelper.getBitmapRes(MobSDK.getContext(), "srec_community_custom_bg");
		Bitmap bitmap = null;
		if (res>0) {
			try {
				bitmap = BitmapFactory.decodeResource(MobSDK.getContext().getResources(), res);
			} catch (Throwable t) {
				BizLogger.getInstance().w(t);
			}
		}
		// The packaged background resource is preferred. orig is used only when that resource is
		// missing, fails to decode or is recycled.
		if (bitmap==null || bitmap.isRecycled()) {
			bitmap = orig;
		}
		if (bitmap==null || bitmap.isRecycled()) {
			return null;
		}
		try {
			int[] bSize = new int[]{bitmap.getWidth(), bitmap.getHeight()};
			int[] sSize = new int[] {
					MobSDK.getContext().getResources().getDisplayMetrics().widthPixels,
					MobSDK.getContext().getResources().getDisplayMetrics().heightPixels };
			int sRatioW = bSize[0];
			// The height the bitmap would need to match the screen's aspect at its current width.
			// For example, a 1000×2000 bitmap on a 1080×1920 screen gives 1920 × 1000 / 1080 =
			// 1777 by integer division.
			int sRatioH = sSize[1] * bSize[0] / sSize[0];
			if (sRatioH != bSize[1]) {
				int[] cRatios = new int[4];
				// Too tall, as in the example, so (2000 − 1777) / 2 = 111 goes into slots 1 and 3.
				// Otherwise the width excess is split into slots 0 and 2.
				if (sRatioH < bSize[1]) {
					cRatios[1] = (bSize[1] - sRatioH) / 2;
					cRatios[3] = cRatios[1];
				} else {
					sRatioW = sSize[0] * bSize[1] / sSize[1];
					cRatios[0] = (bSize[0] - sRatioW) / 2;
					cRatios[2] = cRatios[0];
				}
				bitmap = BitmapHelper.cropBitmap(bitmap, cRatios[0], cRatios[1], cRatios[2], cRatios[3]);
			}
			// An all-black image yields no background.
			if (BitmapHelper.isBlackBitmap(bitmap)) {
				return null;
			}
			bitmap = BitmapHelper.blur(bitmap, 10, 4);
			Canvas canvas = new Canvas(bitmap);
			int shadeColor = getShadeColor(bitmap);
			canvas.drawColor(shadeColor);

			return new BitmapDrawable(MobSDK.getContext().getResources(), bitmap);
		} catch (Throwable t) {
			BizLogger.getInstance().w(t);
		}
		return null;
	}

	private static int getShadeColor(Bitmap bm) {
		int[] rawBitmap = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(rawBitmap, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		long total = 4194303L * rawBitmap.length;
		long rgbTotal = 0;
		// Only every fourth pixel is summed, with alpha masked off, while total counts every
		// pixel.
		for (int i = 0; i < rawBitmap.length; i = i + 4) {
			rgbTotal += (rawBitmap[i] & 0xffffff);
		}
		// Brighter images give a larger rgbTotal and a smaller shadeRatio. Above 0.5, a fully
		// transparent color is returned and no shade shows.
		float shadeRatio = 1 - 1.0f * rgbTotal / total;
		if (shadeRatio > 0.5) {
			return 0x00000000;
		} else {
			// The shade is black with alpha taken from the ratio: shadeRatio 0.3 gives 0.2 × 255 =
			// 51, returned as 0x33000000.
			int alpha = (int) ((0.5f - shadeRatio) * 255);
			return (alpha << 24);
		}
	}

	/**
	 * 创建默认等待框
	 */
	public static final Dialog createProgressDialog(Context context) {
		int styleRes = ResHelper.getStyleRes(context, "srec_common_dialog");

		// Returns null when the style resource is not found, so callers must check the result.
		if (styleRes > 0) {
			Dialog dialog = new Dialog(context, styleRes);
			dialog.setContentView(new SrecProgressDialog(context));
			return dialog;
		}
		return null;
	}

	/**
	 * 设置等待框的文本内容
	 * @param dialog 消息框
	 * @param message 文本消息
	 */
	public static final void setDialogMessage(Dialog dialog, String message) {
		// Looks up the view with id 2. If the dialog has none, the message is dropped silently.
		TextView tvMessage = dialog.findViewById(2);
		if (tvMessage != null) {
			tvMessage.setText(message);
		}
	}
}
