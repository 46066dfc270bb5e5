/*
 * Drives the job tab end to end with Robolectric: the search form and its pickers, the result and
 * newest-job lists with their paging footer, the job detail screen's collect, apply and video
 * actions, and the lists under my job file. Tests reach the tab's pages through its local activity
 * manager. They follow each new screen by taking the intent the app started off Robolectric's
 * queues and building the named activity from it. Pickers started for a result are opened by
 * answer, tapped, and their result code and data handed back to the activity that asked. Server
 * state is seeded through call before screens open and read back through call afterwards.
 */
package com.cybetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job search, job detail and "my job file", from the job tab against the replacement server. */
public class JobTest extends AppTestCase {

	// ---- helpers ----

	/** A page of the job tab ("X" the search form, "Y" the newest jobs), with its parent set. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T page(JobActivity job, String id) {
		// The tab's LocalActivityManager sits in a private field named activityManager and is read
		// by reflection, so renaming that field breaks every page lookup here.
		LocalActivityManager manager = ReflectionHelpers.getField(job, "activityManager");
		T child = (T) manager.getActivity(id);
		// With the parent set, a startActivityForResult from the page is recorded on the tab,
		// which is where answer(job, ...) looks for it.
		shadowOf(child).setParent(job);
		return child;
	}

	/**
	 * Reads the application-wide queue rather than one activity's, so it catches screens started
	 * by pages and list rows too. The one-element array lets the lambda hand out the intent it
	 * popped. Each check pops an entry, so call this once per expected start.
	 */
	private static Intent started() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the next screen started and opens it. */
	private static <T extends Activity> T follow(Class<T> screen) throws Exception {
		Intent next = started();
		// Fails at once if a different screen was started, instead of building the wrong class
		// from its intent.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible, so the screen has loaded its
		// views before the test reads them.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** The last startActivityForResult (also taken off the list of started screens). */
	private static IntentForResult asked(Activity caller) {
		// A start for a result is listed both here and in the plain started list. This pop drops
		// the plain entry, so a later started() or follow() does not meet the picker's intent and
		// fail its class check.
		shadowOf(caller).getNextStartedActivity();
		return shadowOf(caller).getNextStartedActivityForResult();
	}

	/** Opens the screen the last startActivityForResult asked for, taps on it, and returns its result to caller. */
	private static <T extends Activity> T answer(Activity caller, Class<T> screen, Consumer<T> tap) {
		IntentForResult asked = asked(caller);
		assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
		// The picker is built from the very intent the caller sent, so extras such as a tag reach
		// it.
		T opened = Robolectric.buildActivity(screen, asked.intent).setup().get();
		tap.accept(opened);
		// tap must end in a finish; answering for a screen that is still open would hand back a
		// result it never set.
		assertTrue(opened.isFinishing());
		// receiveResult looks up the request code the caller used for this intent and delivers the
		// picker's code and data to the caller's onActivityResult. In a nested answer the inner
		// picker's result reaches the outer picker before the outer one is answered.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		return opened;
	}

	private static void clickRow(Activity screen, int list, int row) {
		ListView lv = (ListView) screen.findViewById(list);
		// The row view comes fresh from the adapter rather than from the laid-out list, so rows
		// off screen can be clicked too; position and id are both the row index.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
	}

	private static int rows(ListView lv) {
		// Paging lists show a loading footer while a page is fetched, so the count without it is
		// the number of jobs listed.
		return lv.getCount() - lv.getFooterViewsCount();
	}

	private static String rowText(ListView lv, int row, int id) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its last row, as a fling to the end does. */
	private static void scrollToEnd(ListView lv) {
		// After selecting the last item, measuring and laying out again at the list's current size
		// makes it report the new visible range to its scroll listener, which is how the paging
		// code notices the end.
		lv.setSelection(lv.getCount() - 1);
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
	}

	/** Scrolls to the end with the network gone: the loading row goes away again, and the user's next scroll retries. */
	private static void failToLoadTheNextPage(final ListView lv) throws Exception {
		// Inside offline the fetch triggered by reaching the end fails.
		offline(() -> {
			scrollToEnd(lv);
			// The loading row appears as soon as the end is reached, before the request has
			// failed.
			assertEquals(1, lv.getFooterViewsCount());
			// The footer is expected to go once the failure is handled.
			waitFor(() -> lv.getFooterViewsCount() == 0);
			return null;
		});
		assertEquals(string(R.string.neterror), ShadowToast.getTextOfLatestToast());
		// 20 rows means the first page stayed intact after the failed load.
		assertEquals(20, rows(lv));
		// AbsListView keeps its listener in this private field and has no getter, so reflection is
		// the only way to call it directly.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(lv, "mOnScrollListener");
		listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL); // a drag, as the list reports it
	}

	private static void waitForToast(int message) throws Exception {
		// The message is resolved once, outside the condition that waitFor checks repeatedly.
		final String expected = RuntimeEnvironment.getApplication().getString(message);
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The newest-jobs page of a freshly launched job tab, loaded. */
	private static JobNewActivity newest(JobActivity job) throws Exception {
		// Page "Y" loads on its own when the tab launches; nothing here triggers it.
		final JobNewActivity news = page(job, "Y");
		final ListView lv = (ListView) news.findViewById(R.id.listview_job_new);
		// 20 is the size of the first page, the same number failToLoadTheNextPage expects to
		// remain.
		waitFor(() -> rows(lv) == 20);
		return news;
	}

	/** The detail screen of a row of the newest jobs. */
	private static JobSearchMoreActivity detail(int row) throws Exception {
		// A fresh launch each time, so whether the user is logged in depends on what the calling
		// test set up before.
		clickRow(newest(tab(launch(null), JobActivity.class)), R.id.listview_job_new, row);
		return follow(JobSearchMoreActivity.class);
	}

	// ---- jobs ----

	@Test
	public void searchByIntentionListsTheMatchesWithFiltersAndCount() throws Exception {
		JobActivity job = tab(launch(null), JobActivity.class); // its pickers' results come back to it
		JobIntentActivity form = page(job, "X");
		form.findViewById(R.id.ll_job_intent_area).performClick();
		// The area is chosen in two steps: province row 5 opens a city picker whose row 1 is
		// tapped. The inner answer hands the city to the province screen, which then finishes and
		// is answered to the tab.
		answer(job, SearchProviceActivity.class, p -> {
			clickRow(p, R.id.listview_search_provice, 5);
			answer(p, SearchCityActivity.class, c -> clickRow(c, R.id.listview_search_city, 1));
		});
		form.findViewById(R.id.ll_job_intent_job).performClick();
		// The position picker works the same way, category row 3 then position row 1; both screens
		// use the same list ids as the area pickers.
		answer(job, SearchPostActivity.class, p -> {
			clickRow(p, R.id.listview_search_provice, 3);
			answer(p, SearchJobActivity.class, j -> clickRow(j, R.id.listview_search_city, 1));
		});
		form.findViewById(R.id.ll_job_intent_date).performClick();
		// The date picker closes when one of its text rows is tapped; txt_intent_date4 is the
		// choice checked on the next lines.
		answer(job, JobIntentDateActivity.class, d -> d.findViewById(R.id.txt_intent_date4).performClick());
		assertEquals("深圳", text(form, R.id.job_intent_area));
		assertEquals("出纳", text(form, R.id.job_intent_job));
		assertEquals("一个月内", text(form, R.id.job_intent_date));

		form.findViewById(R.id.searchbtn).performClick();
		JobSearchListActivity results = follow(JobSearchListActivity.class);
		// The results title joins area and position with a plus sign, and the count line reports a
		// single match.
		assertEquals("深圳+出纳", text(results, R.id.title_search));
		assertEquals("[共找到1个职位]", text(results, R.id.title_count));
		ListView lv = (ListView) results.findViewById(R.id.listview_job_search);
		assertEquals("出纳员", rowText(lv, 0, R.id.list_job_new_title));
		clickRow(results, R.id.listview_job_search, 0);
		assertEquals("出纳员", text(follow(JobSearchMoreActivity.class), R.id.job_name));
	}

	@Test
	public void searchRulesNothingChosenAndNoMatch() throws Exception {
		JobActivity job = tab(launch(null), JobActivity.class); // its pickers' results come back to it
		JobIntentActivity form = page(job, "X");
		form.findViewById(R.id.ll_job_intent_area).performClick();
		// Row 0 of each picker is the unrestricted value; with both unrestricted the search is
		// refused by a dialog and no list screen is started.
		answer(job, SearchProviceActivity.class, p -> clickRow(p, R.id.listview_search_provice, 0));
		form.findViewById(R.id.ll_job_intent_job).performClick();
		answer(job, SearchPostActivity.class, p -> clickRow(p, R.id.listview_search_provice, 0));
		assertEquals("不限", text(form, R.id.job_intent_area));
		assertEquals("不限", text(form, R.id.job_intent_job));
		form.findViewById(R.id.searchbtn).performClick();
		waitForDialog(R.string.search_noparam);

		// 北京 answers at once; the old 储备干部 openings are in 杭州 and older than a week
		form.findViewById(R.id.ll_job_intent_area).performClick();
		answer(job, SearchProviceActivity.class, p -> clickRow(p, R.id.listview_search_provice, 1));
		form.findViewById(R.id.ll_job_intent_date).performClick();
		answer(job, JobIntentDateActivity.class, d -> d.findViewById(R.id.txt_intent_date3).performClick());
		((EditText) form.findViewById(R.id.keywords)).setText("储备");
		form.findViewById(R.id.searchbtn).performClick();
		waitForDialog(R.string.search_nojob);
		// The form keeps its choices after the no-match dialog.
		assertEquals("北京", text(form, R.id.job_intent_area));
	}

	@Test
	public void resumePathOfTheCategoryPickerAnswersTwenty() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPostActivity.class);
		// The tag resumeJob puts the category picker in résumé mode, where the chosen position
		// comes back with result code 20 and its name and num as extras.
		intent.putExtra("tag", "resumeJob");
		SearchPostActivity post = Robolectric.buildActivity(SearchPostActivity.class, intent).setup().get();
		ListView lv = (ListView) post.findViewById(R.id.listview_search_provice);
		assertEquals("计算机/互联网", rowText(lv, 0, R.id.txt_search_provice));
		clickRow(post, R.id.listview_search_provice, 0);
		// Category row 0, then position row 0, the pair whose values are checked below.
		answer(post, SearchJobActivity.class, j -> clickRow(j, R.id.listview_search_city, 0));
		assertEquals(20, shadowOf(post).getResultCode());
		assertEquals("软件工程师", shadowOf(post).getResultIntent().getStringExtra("name"));
		assertEquals("101", shadowOf(post).getResultIntent().getStringExtra("num"));
	}

	@Test
	public void resultsLoadTheNextPageAtTheEndUntilTheCount() throws Exception {
		JobIntentActivity form = page(tab(launch(null), JobActivity.class), "X");
		((EditText) form.findViewById(R.id.keywords)).setText("储备");
		form.findViewById(R.id.searchbtn).performClick();
		JobSearchListActivity results = follow(JobSearchListActivity.class);
		assertEquals("储备", text(results, R.id.title_search));
		// 22 matches with pages of 20, so the second page brings only 2 more.
		assertEquals("[共找到22个职位]", text(results, R.id.title_count));
		final ListView lv = (ListView) results.findViewById(R.id.listview_job_search);
		assertEquals(20, rows(lv));
		// The first load of page two fails and the drag re-arms it, so the next scroll to the end
		// loads again.
		failToLoadTheNextPage(lv);
		scrollToEnd(lv);
		assertEquals(1, lv.getFooterViewsCount());
		assertFalse(lv.getAdapter().isEnabled(lv.getCount() - 1)); // the loading row can't be tapped
		// Rows reach the count of 22 and the footer goes away once page two arrives.
		waitFor(() -> rows(lv) == 22 && lv.getFooterViewsCount() == 0);
		scrollToEnd(lv);
		// With every match listed, reaching the end adds no footer: paging stops at the count.
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void newestJobsPageAndRadioButtonsAndSwipeSwitchPages() throws Exception {
		JobActivity job = tab(launch(null), JobActivity.class);
		ViewPager pager = (ViewPager) job.findViewById(R.id.viewpager);
		RadioButton intent = (RadioButton) job.findViewById(R.id.radio_job_intent);
		RadioButton news = (RadioButton) job.findViewById(R.id.radio_job_new);
		// The pager opens on the intention page, index 0.
		assertEquals(0, pager.getCurrentItem());
		news.performClick();
		// Tapping a radio button moves the pager, and moving the pager checks the matching button,
		// so both directions are tested.
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0); // a swipe back
		assertTrue(intent.isChecked());
		pager.setCurrentItem(1);
		assertTrue(news.isChecked());

		JobNewActivity newest = newest(job);
		assertTrue(newest.isResumed()); // the job tab hands its resume on to its pages
		final ListView lv = (ListView) newest.findViewById(R.id.listview_job_new);
		assertEquals("Android开发工程师", rowText(lv, 0, R.id.list_job_new_title));
		assertEquals("销售代表", rowText(lv, 2, R.id.list_job_new_title)); // no own title: the category
		failToLoadTheNextPage(lv);
		scrollToEnd(lv);
		assertEquals(1, lv.getFooterViewsCount());
		assertFalse(lv.getAdapter().isEnabled(lv.getCount() - 1));
		// The newest list has no count; its second page brings 12 more jobs, giving 32.
		waitFor(() -> rows(lv) == 32 && lv.getFooterViewsCount() == 0);
	}

	@Test
	public void jobDetailFromTheList() throws Exception {
		JobSearchMoreActivity more = detail(3);
		assertEquals("市场推广专员", text(more, R.id.job_name));
		assertEquals("海川贸易有限公司", text(more, R.id.job_company_name));
		assertEquals("重庆", text(more, R.id.job_place));
		assertEquals("应届毕业生", text(more, R.id.job_years));
		assertEquals(View.VISIBLE, more.findViewById(R.id.school_icon).getVisibility());
		// The apply button stays hidden until a video is attached, as applyWithAVideoSendsItsId
		// shows.
		assertEquals(View.GONE, more.findViewById(R.id.okbtn).getVisibility());
		// Back only finishes the detail screen; nothing else is started.
		more.findViewById(R.id.backbtn).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void collectAJobThenAgain() throws Exception {
		newUser();
		JobSearchMoreActivity more = detail(0);
		more.findViewById(R.id.ll_collect).performClick();
		// The first collect succeeds; the server then knows the job is collected, so the second
		// tap is refused with its own message.
		waitForToast(R.string.job_collect_succ);
		more.findViewById(R.id.ll_collect).performClick();
		waitForToast(R.string.job_collect_twice);
	}

	@Test
	public void applyAsksForTheResumeFirstThenSucceeds() throws Exception {
		newUser();
		JobSearchMoreActivity more = detail(1);
		more.findViewById(R.id.ll_add).performClick();
		// A new user has no résumé data, so applying first asks for it.
		waitForDialog(R.string.addjob_context);
		// Accepting sends the user to the tab host with tag "resume" and closes the detail screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent resume = started();
		assertEquals(MobileActivity.class.getName(), resume.getComponent().getClassName());
		assertEquals("resume", resume.getStringExtra("tag"));
		assertTrue(more.isFinishing());

		// Giving the user a name on the server is enough for the next application to go through.
		call("action", "updatepersoninfo", "UserID", prefs().getUserId(), "UserName", "Tester");
		// The detail screen is rebuilt from the same intent, so it shows the same job as before.
		more = Robolectric.buildActivity(JobSearchMoreActivity.class, more.getIntent()).setup().get();
		more.findViewById(R.id.ll_add).performClick();
		waitForDialog(R.string.addjob_succ);
		// The server's application history now holds the job applied for.
		assertTrue(call("action", "getmanagehistory", "UserID", prefs().getUserId()).contains("软件测试工程师"));
	}

	@Test
	public void applyWithAVideoSendsItsId() throws Exception {
		newUser(); // no résumé data: only an application with a video is taken
		JobSearchMoreActivity more = detail(4);
		more.findViewById(R.id.videobtn).performClick();
		IntentForResult upload = asked(more);
		assertEquals(UploadvideoActivity.class.getName(), upload.intent.getComponent().getClassName());
		// Request code 7, and both flags "0", are what the detail screen sends to the upload
		// screen.
		assertEquals(7, upload.requestCode);
		assertEquals("0", upload.intent.getStringExtra("videoshow"));
		assertEquals("0", upload.intent.getStringExtra("interview"));
		prefs().setVideoId("6001"); // what the upload screen stores from its savevideo reply
		// Result code 70 is what makes the detail screen swap the video button for the apply
		// button.
		shadowOf(more).receiveResult(upload.intent, 70, new Intent());
		assertEquals(View.GONE, more.findViewById(R.id.videobtn).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.okbtn).getVisibility());

		// A failed send leaves the stored video id in place, so the next tap can retry with it.
		offline(() -> more.findViewById(R.id.okbtn).performClick());
		waitForDialog(R.string.neterror);
		assertEquals("6001", prefs().getVideoId()); // kept for the next try
		more.findViewById(R.id.okbtn).performClick();
		waitForDialog(R.string.addjob_succ);
		// A successful application clears the stored video id, so the next application starts
		// without one.
		assertEquals("", prefs().getVideoId());
		assertTrue(call("action", "getmanagehistory", "UserID", prefs().getUserId()).contains("财务会计"));
	}

	@Test
	public void loginIsAskedFirstWhenLoggedOut() throws Exception {
		JobActivity job = tab(launch(null), JobActivity.class);
		// Logged out, my job file opens the login screen with tag "file" instead of the file
		// itself.
		job.findViewById(R.id.jobbtn).performClick();
		Intent login = shadowOf(job).getNextStartedActivity();
		assertEquals(OtherLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("file", login.getStringExtra("tag"));

		JobSearchMoreActivity more = detail(0);
		// Each of collect, apply and video sends a logged-out user to login with tag "searchjob";
		// each start is popped so the loop checks one per button.
		for (int button : new int[] { R.id.ll_collect, R.id.ll_add, R.id.videobtn }) {
			more.findViewById(button).performClick();
			login = shadowOf(more).getNextStartedActivity();
			assertEquals(OtherLoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals("searchjob", login.getStringExtra("tag"));
		}
	}

	@Test
	public void myJobFileListsCollectedAppliedAndInvitedJobs() throws Exception {
		newUser();
		String me = prefs().getUserId();
		call("action", "updatepersoninfo", "UserID", me, "UserName", "Tester");
		// One job is collected through postcollect and one applied for through addjobcoll with
		// VideoId "0"; these are the rows the collect and history lists show below.
		call("action", "postcollect", "Pid", me, "JobId", "1004");
		call("action", "addjobcoll", "userID", me, "jobId", "1005", "VideoId", "0");
		JobActivity job = tab(launch(null), JobActivity.class);
		job.findViewById(R.id.jobbtn).performClick();
		JobFileActivity file = follow(JobFileActivity.class);

		file.findViewById(R.id.video_collect).performClick();
		VideoCollectActivity collect = follow(VideoCollectActivity.class);
		final ListView collected = (ListView) collect.findViewById(R.id.listview_job_collect);
		// The collect list fills after its server reply, hence the wait for its single row.
		waitFor(() -> collected.getCount() == 1);
		assertEquals("市场推广专员", rowText(collected, 0, R.id.collect_position));
		clickRow(collect, R.id.listview_job_collect, 0);
		assertEquals("市场推广专员", text(follow(JobSearchMoreActivity.class), R.id.job_name));

		file.findViewById(R.id.video_history).performClick();
		VideoHistoryActivity history = follow(VideoHistoryActivity.class);
		final ListView applied = (ListView) history.findViewById(R.id.listview_job_history);
		waitFor(() -> applied.getCount() == 1);
		assertEquals("财务会计", rowText(applied, 0, R.id.history_position));
		assertEquals("未阅读", rowText(applied, 0, R.id.history_status));
		clickRow(history, R.id.listview_job_history, 0);
		assertEquals("财务会计", text(follow(JobSearchMoreActivity.class), R.id.job_name));

		// The new user has no invitations: the empty-state text shows and the list stays empty.
		file.findViewById(R.id.video_interview).performClick();
		final VideoInterviewActivity invited = follow(VideoInterviewActivity.class);
		waitFor(() -> invited.findViewById(R.id.txt).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) invited.findViewById(R.id.listview_job_interview)).getCount());
	}

	@Test
	public void openingAnInvitationMarksItRead() throws Exception {
		prefs().setUserId("1"); // the demo account, which the seed gives invitations
		prefs().setLoginname("demo");
		prefs().setIsLogin(true);
		JobActivity job = tab(launch(null), JobActivity.class);
		job.findViewById(R.id.jobbtn).performClick();
		follow(JobFileActivity.class).findViewById(R.id.video_interview).performClick();
		VideoInterviewActivity invited = follow(VideoInterviewActivity.class);
		final ListView lv = (ListView) invited.findViewById(R.id.listview_job_interview);
		// The demo account's invitations: the first unread, the second already read.
		waitFor(() -> lv.getCount() == 2);
		assertEquals("软件测试工程师", rowText(lv, 0, R.id.history_position));
		assertEquals("未阅读", rowText(lv, 0, R.id.history_status));
		assertEquals("已阅读", rowText(lv, 1, R.id.history_status));
		clickRow(invited, R.id.listview_job_interview, 0);
		assertEquals("软件测试工程师", text(follow(JobSearchMoreActivity.class), R.id.job_name));
		// The row turns read without reloading the list, and the server records ViewState "1" for
		// invitation 1.
		assertEquals("已阅读", rowText(lv, 0, R.id.history_status));
		JSONObject first = new JSONArray(call("action", "getcominvitation", "UserID", "1")).getJSONObject(0);
		assertEquals("1", first.getString("InvitationId"));
		assertEquals("1", first.getString("ViewState"));
	}
}
