/*
 * Holds the push SDK's PushAgent in static state behind a lazily created singleton. Init gets the
 * agent for the given activity, enables or disables push according to _isPermitPush, and records
 * an app start. getToken reads the registration id from the agent that Init stored, so it returns
 * "" until Init has run. setPermitPush only changes the flag, so it takes effect at the next Init.
 * Outcomes are reported only through UnityBaseReceiveUtil.showToast, which is silent unless debug
 * logging is on.
 */
package com.prirolia.plugin.u_push;

import android.app.Activity;

import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.prirolia.plugin.utility.UnityBaseReceiveUtil;

public class UPushHandler {
    private static UPushHandler _instance;

    private static PushAgent mPushAgent = null;
    /**
     * Defaults to true. Once Init forces it to false, it stays false until setPermitPush(true) is
     * called.
     */
    private static boolean _isPermitPush = true;

    private UPushHandler() {}

    public static synchronized UPushHandler instance() {
        if (_instance == null) {
            _instance = new UPushHandler();
        }
        return _instance;
    }

    public void Init(Activity activity) {
        UnityBaseReceiveUtil.showToast("UPushHandler Init");
    	mPushAgent = PushAgent.getInstance(activity);
        // On API 19 and below, push is always disabled, whatever setPermitPush set.
        if (UnityBaseReceiveUtil.isLowVersion()) {
            _isPermitPush = false;
        }

        if (_isPermitPush) {
            // Enable and disable finish asynchronously. Their success or failure appears only as a
            // toast, and Init does not wait for them.
            mPushAgent.enable(new IUmengCallback() {

                @Override
                public void onSuccess() {
                    UnityBaseReceiveUtil.showToast("PushAgent Enable Succ");
                }

                @Override
                public void onFailure(String s, String s1) {
                    UnityBaseReceiveUtil.showToast("PushAgent Enable Push Failure " + s + "__" + s1);
                }
            });
        } else {
            mPushAgent.disable(new IUmengCallback() {

                @Override
                public void onSuccess() {
                    UnityBaseReceiveUtil.showToast("PushAgent disable Succ");
                }

                @Override
                public void onFailure(String s, String s1) {
                     UnityBaseReceiveUtil.showToast("PushAgent disable Push Failure " + s + "__" + s1);
                }
            });
        }
        //应用程序启动统计
        mPushAgent.onAppStart();
    }

    public static String getToken() {
        String token = "";
        if(mPushAgent == null) {
            UnityBaseReceiveUtil.showToast("request registration id err");
        } else {
            token = mPushAgent.getRegistrationId();
            // A null id becomes "", so callers always get a non-null string.
            if(token == null) {
                token = "";
            }
        }
        return token;
    }

    public static void setPermitPush(boolean isPermitPush) {
        // This does not touch the agent. The next Init reads the new value.
        _isPermitPush = isPermitPush;
    }
}
