/*
 * String names for intent actions and notification events. GetNotiConst joins a tag and a value as
 * tag=value. For example, GetNotiConst(NOTI_CONST_KEY_BOARD_OPEN, "1") gives
 * "NotiConstKeyBoradOpen=1".
 */
package com.prirolia.plugin.utility;

public class NotiConst {
	//common Action
	public static final String NOTI_CONST_INTENT_ACTION = "NotiConstIntentAction";  
	//push noti TOKEN RECEIVED
	public final static String NOTI_CONST_U_PUSH_TOKEN_RECEIVED = "NotiConstUPushTokenReceived";
	public final static String NOTI_CONST_U_PUSH_MESSAGE_RECEIVED = "NotiConstUPushMessageReceived";

	// push noti msg to manager
	public final static String NOTI_CONST_U_PUSH_MESSAGE_ACTION = "NotiConstUPushMessageAction";
	
	//Keyboard open/close
	public final static String NOTI_CONST_KEY_BOARD_OPEN = "NotiConstKeyBoradOpen";
	public final static String NOTI_CONST_KEY_BOARD_CLOSE = "NotiConstKeyBoradClose";

	public static String GetNotiConst(String tag, String value) {
		return tag + "=" + value;
	}
}
