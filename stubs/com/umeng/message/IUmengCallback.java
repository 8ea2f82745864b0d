// Stand-in for the push service's callback type (com.umeng.message).
package com.umeng.message;

public interface IUmengCallback {
	void onSuccess();

	void onFailure(String s, String s1);
}
