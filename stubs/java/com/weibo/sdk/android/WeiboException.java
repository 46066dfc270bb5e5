// Stand-in for the old Sina Weibo SDK (a sign-in and sharing service, not rebuilt).
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
