/*
 * Lets the user pick an image from the gallery, crop it to a square with the Crop library, and
 * return the result to Unity. All steps run against Unity's current activity. openGallery starts
 * the picker. The host activity must forward its results to onActivityResult. A successful pick
 * starts a crop into the cache directory. The crop result then goes back to Unity through
 * UnitySendMessage to PluginTrackerCallbacks.OnTakeTexture. A finished crop sends a base64-encoded
 * PNG string, a cancelled crop sends "0", and a crop error or an IOException sends "-1".
 */
package com.prirolia.plugin.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.soundcloud.android.crop.Crop;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class CropPhoto {
	/**
	 * Both are final and set from constants, so they count as compile-time constants and can be
	 * case labels in onHandleCrop's switch.
	 */
	private final int RESULT_OK = Activity.RESULT_OK;
	private final int RESULT_CANCELED = Activity.RESULT_CANCELED;
	
	private final String UNITY_SENDMESSAGE_CALLBACK_MANAGER = "PluginTrackerCallbacks";
	private final String UNITY_SENDMESSAGE_CALLBACK_VALIDATE = "OnTakeTexture";
	
	private static CropPhoto _instance;
	private final String TAG = CropPhoto.class.getName();
	private int aspect_x = 500;
	private int aspect_y = 500;
	public CropPhoto()
	{
		
	}
	
	/**
	 * Creates one shared instance on first use. The method is synchronized so two concurrent first
	 * calls cannot create two instances.
	 */
	public static synchronized CropPhoto instance()
	{
		if(_instance == null)
		{
			_instance = new CropPhoto();
		}
		
		return _instance;
	}
	
	/**
	 * Each step checks this for null before it uses the activity.
	 */
	private static Activity self()
	{
		return UnityPlayer.currentActivity;
	}
	
	public void openGallery() {
				try {
					Crop.pickImage(self());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, Log.getStackTraceString(e));
				}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (self()!= null)
		{
			//The host activity has to forward its activity results here, otherwise the crop result is never handled
	        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
	            // A pick is only acted on when it returns RESULT_OK, so a cancelled pick sends
	            // nothing to Unity.
	            onBeginCrop(data.getData());
	        } else if (requestCode == Crop.REQUEST_CROP) {
	            // Crop results are passed on with any result code, and onHandleCrop decides which
	            // callback to send.
	            onHandleCrop(resultCode, data);
	        }
		}
	}
	
	private void onBeginCrop(Uri source) {
		if (self() != null)
		{
			// The destination file always has the same name, so each crop overwrites the previous
			// one.
			Uri destination = Uri.fromFile(new File(self().getCacheDir(), "cropped"));
			Crop.of(source, destination).asSquare().start(self());
		}
	}
	
	private void onHandleCrop(int resultCode, Intent result) {
		if (self() != null)
		{
			switch (resultCode)
			{
				case RESULT_OK :
					onCropComplete(result);
					break;
				case RESULT_CANCELED:
					UnityPlayer.UnitySendMessage(UNITY_SENDMESSAGE_CALLBACK_MANAGER, UNITY_SENDMESSAGE_CALLBACK_VALIDATE, "0");
					break;
				case Crop.RESULT_ERROR:
					UnityPlayer.UnitySendMessage(UNITY_SENDMESSAGE_CALLBACK_MANAGER, UNITY_SENDMESSAGE_CALLBACK_VALIDATE, "-1");
					break;
				// Any other result code sends no callback, so Unity gets no reply.
				default:
					break;
			}
		}
	}
	
	private void onCropComplete(Intent result) 
	{
		try
		{
			Uri uriOutput = Crop.getOutput(result);
			// The encoded path of the file URI built in onBeginCrop is used as a file-system path
			// for decoding.
			Bitmap bitmap = BitmapFactory.decodeFile(uriOutput.getEncodedPath());
			Log.d("Unity", "bitmap width: " + bitmap.getWidth() + " height: " + bitmap.getHeight());
			//Convert to byte array
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, and the quality value 100 is ignored for this format.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] byteArray = baos.toByteArray();
			//Encode to "base64"  
			byte[] rawBytes = Base64.encode(byteArray, Base64.DEFAULT);
			String final_data = new String(rawBytes);
			UnityPlayer.UnitySendMessage(UNITY_SENDMESSAGE_CALLBACK_MANAGER, UNITY_SENDMESSAGE_CALLBACK_VALIDATE, final_data);
			baos.flush();
			baos.close();
		}catch(IOException e)
		{
			// Reports "-1", the same value as a crop error, so Unity cannot tell the two failures
			// apart.
			UnityPlayer.UnitySendMessage(UNITY_SENDMESSAGE_CALLBACK_MANAGER, UNITY_SENDMESSAGE_CALLBACK_VALIDATE, "-1");
			e.printStackTrace();
		}
	}
}
