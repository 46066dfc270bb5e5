// Stand-in for the old Sina Weibo SDK (a sign-in and sharing service, not rebuilt).
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
