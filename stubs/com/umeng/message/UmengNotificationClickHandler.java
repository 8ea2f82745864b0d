// Stand-in for the push service's notification click handler (com.umeng.message): the app
// overrides it; a run plays a click by handing a UMessage to the registered handler.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
