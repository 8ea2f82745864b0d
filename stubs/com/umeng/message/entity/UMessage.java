// Stand-in for the push service's message (com.umeng.message.entity): its custom payload only.
package com.umeng.message.entity;

public class UMessage {
	public String custom;

	public UMessage(String custom) {
		this.custom = custom;
	}
}
