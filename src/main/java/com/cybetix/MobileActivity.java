/*
 * Hosts the main screen, a bottom radio bar of five tabs whose selected page runs as an embedded
 * activity inside a FrameLayout. On first use it opens WelcomeActivity with flag "first" and
 * finishes at once. Otherwise every checked change calls showTab, which starts the chosen activity
 * through the group's LocalActivityManager and puts its decor view into the container. The
 * starting tab comes from the saved homepage unless the launching intent's tag extra overrides it.
 */
package com.cybetix;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.cybetix.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/* 主界面：底部五个标签，选中的标签页嵌在container里 */
public class MobileActivity extends ActivityGroup {
	/**
	 * Order matters: homepage values 1 to 5 are used as index homepage-1, so homepage 3 selects
	 * radiobtn_resume.
	 */
	private static final int[] TABS = { R.id.radiobtn_interview, R.id.radiobtn_job,
			R.id.radiobtn_resume, R.id.radiobtn_connections, R.id.radiobtn_personal };
	private SharedPreferencesUtil preferencesUtil;
	private FrameLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(), "userInfo");
		// 第一次使用先进入引导页，引导页再打开主界面
		if (preferencesUtil.getIsFirst()) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.putExtra("flag", "first");
			startActivity(intent);
			finish();
			// The return stops the rest of onCreate from running, so no layout or listener is set
			// up on a finishing activity.
			return;
		}
		setContentView(R.layout.main);
		container = (FrameLayout) findViewById(R.id.container);
		RadioGroup bar = (RadioGroup) findViewById(R.id.c81_forthBar);
		bar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		String tag = getIntent().getStringExtra("tag");
		int homepage = preferencesUtil.getHomepage();
		if ("resume".equals(tag)) {
			homepage = 3;
		} else if ("video".equals(tag)) {
			homepage = 4;
		} else if ("Interview".equals(tag) || "interviewOK".equals(tag)) {
			homepage = 1;
		}
		// Any homepage outside 1 to 5 would throw ArrayIndexOutOfBoundsException here; checking
		// the button goes through the listener above, so this is how the first page gets loaded.
		bar.check(TABS[homepage - 1]);
	}

	private void showTab(int checkedId) {
		Class<?> screen;
		if (checkedId == R.id.radiobtn_interview) {
			screen = InterviewActivity.class;
		} else if (checkedId == R.id.radiobtn_job) {
			screen = JobActivity.class;
		} else if (checkedId == R.id.radiobtn_resume) {
			// Login state is read on every tab switch, so the resume and connections tabs show the
			// login screens until getIsLogin returns true.
			screen = preferencesUtil.getIsLogin() ? ResumeEditActivity.class : LoginActivity.class;
		} else if (checkedId == R.id.radiobtn_connections) {
			screen = preferencesUtil.getIsLogin() ? VideoActivity.class : LoginVideoActivity.class;
		} else {
			screen = PersonalActivity.class;
		}
		// The old page's view is removed first so the container only ever holds the current tab's
		// view.
		container.removeAllViews();
		// The simple class name serves as the embedded activity's id within the local activity
		// manager.
		container.addView(getLocalActivityManager()
				.startActivity(screen.getSimpleName(), new Intent(this, screen))
				.getDecorView());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
