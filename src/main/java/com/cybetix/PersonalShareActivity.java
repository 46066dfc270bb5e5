package com.cybetix;

import android.app.Activity;

import com.weibo.sdk.android.Oauth2AccessToken;

public class PersonalShareActivity extends Activity {
	public static Oauth2AccessToken accessToken;
}
