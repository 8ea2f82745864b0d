// Stand-in for the push service's message handler (com.umeng.message): the app overrides it; a
// run plays the push server's part by handing a UMessage to the registered handler.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}
}
