/*
 * Shares plain text with one hard-coded app package and can check whether any package is
 * installed. Both use Unity's current activity as the context. sendWhatsApp first confirms the
 * package exists, then builds an ACTION_SEND intent limited to that package and starts it.
 */
package com.prirolia.plugin.shareToAppTools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;
import com.prirolia.plugin.utility.Util;

import java.util.Map;

public class ShareToApp {
	
    public static boolean sendWhatsApp(String content) {
    	boolean sendOk = false;
    	final String whatAppPackageName = "com.whatsapp";
    	
    	Context ctx = UnityPlayer.currentActivity;
    	if(checkApkExist(ctx, whatAppPackageName)) {
    		Intent whatappIntent = new Intent(Intent.ACTION_SEND);
    		whatappIntent.setPackage(whatAppPackageName);

    		whatappIntent.setType("text/plain");
    		// Text and subject are read from the parsed map. Both must be non-empty, or neither
    		// extra is attached and the intent starts with no text.
    		Map<String, String> mapString =Util.TransStringToMap(content);
    		String extra_text = mapString.get("EXTRA_TEXT");
    		String extra_subject = mapString.get("EXTRA_SUBJECT");
    		if(!Util.IsNullOrEmpty(extra_text) && !Util.IsNullOrEmpty(extra_subject)) {
    			whatappIntent.putExtra(Intent.EXTRA_TEXT, extra_text);
    			whatappIntent.putExtra(Intent.EXTRA_SUBJECT, extra_subject);
    		}
    		
    		ctx.startActivity(whatappIntent);
    		// true means the intent was launched, not that anything was actually sent.
    		sendOk = true;
    	}
    	
    	return sendOk;
    }
    
    private static boolean checkApkExist(Context context, String packageName) {
    	// A null or empty name returns false without asking the package manager.
    	if (packageName == null || "".equals(packageName))
    		return false;
    	try {
    		// Existence is decided only by whether NameNotFoundException is thrown. The returned
    		// package info is discarded.
    		context.getPackageManager().getPackageInfo(packageName, 
    				PackageManager.GET_SIGNATURES);
    		return true;
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    }
    
    public static boolean isAppInstalled(String packageName) {
    	return checkApkExist(UnityPlayer.currentActivity, packageName);
    }
}
