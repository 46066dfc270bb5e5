// Stand-in for the old Sina Weibo SDK (a sign-in and sharing service, not rebuilt): a post
// completes on its own thread when the token is valid and the picture, if any, can be read;
// nothing is sent anywhere.
package com.weibo.sdk.android.api;

import java.io.File;
import java.io.FileNotFoundException;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
	private Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/**
	 * lat and lon are ignored here, while the SDK's update and upload send them with the post as
	 * its location.
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		post(content, file, listener);
	}

	private void post(final String content, final String file, final RequestListener listener) {
		new Thread() {
			public void run() {
				if (token == null || !token.isSessionValid()) {
					listener.onError(new WeiboException("invalid access token"));
				} else if (file != null && !new File(file).canRead()) {
					listener.onIOException(new FileNotFoundException(file));
				} else {
					listener.onComplete("{\"text\":\"" + content.replace("\"", "\\\"") + "\"}");
				}
			}
		}.start();
	}
}
