/*
 * Hosts two child activities, JobIntentActivity under id "X" and JobNewActivity under id "Y", as
 * ViewPager pages through a LocalActivityManager. A RadioGroup and the pager are kept in step both
 * ways. Lifecycle events are forwarded to the manager, and activity results are forwarded to the
 * "X" child. The job button opens JobFileActivity when the stored login flag is set, otherwise
 * OtherLoginActivity with tag "file".
 */
package com.cybetix;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.cybetix.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class JobActivity extends Activity {

	private RadioGroup radioGroup;
	private ViewPager viewPager;
	/**
	 * Decor views of the child activities; index 0 is "X" and index 1 is "Y", matching the pager
	 * positions and the radio switches.
	 */
	private List<View> pagerlist;
	private LocalActivityManager activityManager;
	private ImageButton jobbtn;
	
	private SharedPreferencesUtil preferencesUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_job);
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(), "userInfo");
		// singleMode true means the manager keeps only one child resumed at a time.
		activityManager = new LocalActivityManager(this, true);
		// dispatchCreate runs before any child starts, so the manager can use the saved state when
		// it creates them.
		activityManager.dispatchCreate(savedInstanceState);
		pagerlist = new ArrayList<View>();
		Intent intent1 = new Intent(this, JobIntentActivity.class);
		// Insertion order fixes the page positions used by both listeners.
		pagerlist.add(getView("X", intent1));

		Intent intent2 = new Intent(this, JobNewActivity.class);
		pagerlist.add(getView("Y", intent2));

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyPageChangListener());

		radioGroup = (RadioGroup) findViewById(R.id.radiogroup_job);
		radioGroup.setOnCheckedChangeListener(new MyCheckChangedListener());
		
		// The checked listener is already set, so this check moves the pager to page 0.
		radioGroup.check(R.id.radio_job_intent);
		
        jobbtn = (ImageButton) findViewById(R.id.jobbtn);
        jobbtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (preferencesUtil.getIsLogin()) {
					Intent intent = new Intent(JobActivity.this,JobFileActivity.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent(JobActivity.this, OtherLoginActivity.class);
					intent.putExtra("tag", "file");
					startActivity(intent);
				}
				
			}
		});
	}

	/**
	 * Starts or reuses the child under this id and uses its window's decor view as the page
	 * content.
	 */
	private View getView(String id, Intent intent) {
		return activityManager.startActivity(id, intent).getDecorView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach only this host activity and are handed to child "X"; the cast holds
		// because "X" is always started with JobIntentActivity.
		JobIntentActivity activity = (JobIntentActivity) activityManager.getActivity("X");
		activity.handleActivityResult(requestCode, resultCode, data);
	}

	private final class MyCheckChangedListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Radio to page direction; any other id is ignored.
			switch (checkedId) {
			case R.id.radio_job_intent:
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_job_new:
				viewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}

	}

	private final class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagerlist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key is the view itself, because instantiateItem returns the same view it
			// adds.
			return view == object;
		}

		/**
		 * Views live in pagerlist and are only detached and reattached here, so the child
		 * activities and their state survive paging.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pagerlist.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pagerlist.get(position));
			return pagerlist.get(position);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}
	}

	private final class MyPageChangListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				radioGroup.check(R.id.radio_job_intent);
				break;
			case 1:
				radioGroup.check(R.id.radio_job_new);
				break;
			default:
				break;
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed here and not passed to super.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Children are resumed only after this host has resumed.
		activityManager.dispatchResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the children are paused for good.
		activityManager.dispatchPause(isFinishing());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Children are destroyed with the host, using the same finishing flag.
		activityManager.dispatchDestroy(isFinishing());
	}
	
}
