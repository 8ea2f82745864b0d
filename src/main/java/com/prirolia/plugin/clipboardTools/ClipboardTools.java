package com.prirolia.plugin.clipboardTools;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardTools {
	public static ClipboardManager clipboard = null;
	
	/**
	 * The clipboard manager is cached in a static field, so getTextFromClipboard reads nothing
	 * until this method has run once.
	 */
	public void copyTextToClipboard(Context activity, String text)throws Exception {
		clipboard = ((ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE));
		 ClipData textCd = ClipData.newPlainText("data", text);
		 
		 clipboard.setPrimaryClip(textCd);
	}
	
	public String getTextFromClipboard() {
		// When nothing can be read, the result is the literal four-letter string "null", never a
		// Java null.
		String text = "null";
		// Only works after copyTextToClipboard has set the clipboard manager
		if (clipboard != null && clipboard.hasPrimaryClip()) {
			// Checks the MIME type
			ClipDescription description = clipboard.getPrimaryClipDescription();
			// If the clipboard contains plain text
			if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				// Gets the clipboard as text.
				ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
				//Get the text
				text = item.getText().toString();
				
			}
		}
		
		return text;
	}
}
