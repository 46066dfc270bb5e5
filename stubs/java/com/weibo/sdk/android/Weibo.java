// Stand-in for the old Sina Weibo SDK (a sign-in and sharing service, not rebuilt): the sign-in
// shows no page and asks no server; it hands the listener a token for the app key at once.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class Weibo {
	private String appKey;

	/**
	 * redirectUrl is ignored here, while the SDK's sign-in page redirects to it after approval.
	 */
	public static Weibo getInstance(String appKey, String redirectUrl) {
		Weibo weibo = new Weibo();
		weibo.appKey = appKey;
		return weibo;
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "2.00" + appKey + System.currentTimeMillis());
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
