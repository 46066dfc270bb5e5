/*
 * Wraps one private SharedPreferences file, named by the caller, as typed getters and setters for
 * app flags, login credentials and profile fields. One Editor made in the constructor serves every
 * setter, and each setter commits on its own, so its value is written before it returns. Getters
 * fall back to defaults when a key is absent: true for the first-run and loop flags, false for
 * login, 2 for homepage and an empty string for every text field.
 */
package com.cybetix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public SharedPreferencesUtil(Context context, String fileName) {
		preferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		// Reusing one editor works because each commit applies the put made just before it and the
		// editor stays usable afterward.
		editor = preferences.edit();
	}

	/************第一次安装应用程序标识*****************/
	
	public void setIsFirst(boolean isFirst) {
		editor.putBoolean("isFirst", isFirst).commit();
	}

	public boolean getIsFirst() {
		// Defaults to true, so a fresh install reads as first run until setIsFirst(false) is
		// stored.
		return preferences.getBoolean("isFirst", true);
	}
	
	public void setIsFirstDown(boolean isFirstDown) {
		// isFirstDown and isLoop also default to true, independently of isFirst.
		editor.putBoolean("isFirstDown", isFirstDown).commit();
	}

	public boolean getIsFirstDown() {
		return preferences.getBoolean("isFirstDown", true);
	}
	
	public void setIsLoop(boolean isLoop) {
		editor.putBoolean("isLoop", isLoop).commit();
	}

	public boolean getIsLoop() {
		return preferences.getBoolean("isLoop", true);
	}
	
	/*************登录状态标识********************/

	public void setIsLogin(boolean isLogin) {
		editor.putBoolean("isLogin", isLogin).commit();
	}

	public boolean getIsLogin() {
		// Defaults to false, so no one counts as logged in until setIsLogin(true) is stored.
		return preferences.getBoolean("isLogin", false);
	}

	public void setHomepage(Integer homepage) {
		// The Integer is unboxed for putInt, so a null argument throws NullPointerException.
		editor.putInt("homepage", homepage).commit();
	}

	public Integer getHomepage() {
		// Returns 2 when no homepage has been saved.
		return preferences.getInt("homepage", 2);
	}

	public void setUsername(String username) {
		// A null value removes the key, after which the getter returns the empty default again.
		editor.putString("username", username).commit();
	}

	public String getUsername() {
		// An empty string, not null, marks an unset text value here and in every other text
		// getter.
		return preferences.getString("username", "");
	}
	
	public void setLoginname(String loginname) {
		editor.putString("loginname", loginname).commit();
	}

	public String getLoginname() {
		return preferences.getString("loginname", "");
	}
	
	public void setPassword(String passwd) {
		editor.putString("password", passwd).commit();
	}

	public String getPassword() {
		return preferences.getString("password", "");
	}

	/*******************登录用户信息，包括简历、视频等*******************/
	public void setSex(String sex) {
		editor.putString("sex", sex).commit();
	}

	public String getSex() {
		return preferences.getString("sex", "");
	}

	public void setBirth(String birth) {
		editor.putString("birth", birth).commit();
	}

	public String getBirth() {
		return preferences.getString("birth", "");
	}

	public void setHome(String home) {
		editor.putString("home", home).commit();
	}

	public String getHome() {
		return preferences.getString("home", "");
	}

	public void setCollege(String college) {
		editor.putString("college", college).commit();
	}

	public String getCollege() {
		return preferences.getString("college", "");
	}

	public void setProfession(String profession) {
		editor.putString("profession", profession).commit();
	}

	public String getProfession() {
		return preferences.getString("profession", "");
	}

	public void setTel(String tel) {
		editor.putString("tel", tel).commit();
	}

	public String getTel() {
		return preferences.getString("tel", "");
	}

	public void setQQ(String qq) {
		editor.putString("qq", qq).commit();
	}

	public String getQQ() {
		return preferences.getString("qq", "");
	}

	public void setSignature(String signature) {
		editor.putString("signature", signature).commit();
	}

	public String getSignature() {
		return preferences.getString("signature", "");
	}

	public void setUserId(String id) {
		// Stored under the key userId, not the parameter name id; setVideoId and setSchoolId
		// likewise use videoId and schoolId.
		editor.putString("userId", id).commit();
	}

	public String getUserId() {
		return preferences.getString("userId", "");
	}

	public void setVideoName(String videoName) {
		editor.putString("videoName", videoName).commit();
	}

	public String getVideoName() {
		return preferences.getString("videoName", "");
	}

	public void setUserIcon(String path) {
		editor.putString("userIcon", path).commit();
	}

	public String getUserIcon() {
		return preferences.getString("userIcon", "");
	}

	public void setUserVideo(String path) {
		editor.putString("userVideo", path).commit();
	}

	public String getUserVideo() {
		return preferences.getString("userVideo", "");
	}

	public void setVideoId(String id) {
		editor.putString("videoId", id).commit();
	}

	public String getVideoId() {
		return preferences.getString("videoId", "");
	}

	public void setSchoolId(String id) {
		editor.putString("schoolId", id).commit();
	}
	
	public String getSchoolId(){
		return preferences.getString("schoolId", "");
	}
	
	public void setJobMsg(String JobMsg){
		// The key keeps the capitalised spelling JobMsg, so any other code reading this file
		// directly must match it exactly.
		editor.putString("JobMsg", JobMsg).commit();
	}
	
	public String getJobMsg(){
		return preferences.getString("JobMsg", "");
	}
}
