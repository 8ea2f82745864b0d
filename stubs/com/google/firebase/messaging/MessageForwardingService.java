// Stand-in for Firebase's message forwarding service (com.google.firebase.messaging): a plain
// Service that MainActivity can start.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageForwardingService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
