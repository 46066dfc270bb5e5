/*
 * Exercises the résumé tab: the overview's avatar, video playback and recording, and every edit
 * form from basic data to privacy, checking that what is saved comes back when the form is
 * reopened. Forms are opened by tapping a row and building the screen from the intent it started.
 * Single-value editors, choice dialogs, date pickers and chains of list pickers each have a helper
 * that fills them and hands their result back with receiveResult. Most tests begin as a new user
 * on the résumé tab, so each form starts empty and reopening it reads back what the server stored.
 */
package com.cybetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybetix.utils.MD5Util;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Registered for the whole class, so every screen built in these tests runs with the FileImageView
 * shadow.
 */
@Config(shadows = DeviceStandIns.FileImageView.class)
public class ResumeTest extends AppTestCase {

	@Test
	public void overviewShowsTheAvatarStreamsOrRecordsTheVideoAndOpensPrivacy() throws Exception {
		// the demo account has a photo and a video on the server; nothing here writes to it
		JSONObject logon = new JSONObject(call("action", "logon", "LogonName", "demo", "password", MD5Util.MD5("123456")));
		SharedPreferencesUtil prefs = prefs();
		prefs.setIsLogin(true);
		prefs.setLoginname("demo");
		prefs.setUserId(logon.getString("PersonId"));
		prefs.setUserIcon(logon.getString("Photo"));
		prefs.setVideoName("demo.3gp");
		// Registering the stream with a duration of 5000 ms and no preparation delay lets
		// setDataSource and prepare succeed under ShadowMediaPlayer.
		DataSource stream = DataSource.toDataSource("http://video.jobportal.example/person/movie/demo.3gp");
		ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(5000, 0));
		final MediaPlayer[] player = new MediaPlayer[1];
		// Captures the player the screen creates so its shadow's source and state can be checked.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);

		final ResumeEditActivity tab = tab(launch("resume"), ResumeEditActivity.class);
		waitFor(() -> ((ImageView) tab.findViewById(R.id.userIcon)).getDrawable() != null);
		// The avatar is saved on external storage as the user id followed by icon.jpg: the demo
		// PersonId is 1, so the file is 1icon.jpg, byte for byte the server's copy.
		assertTrue(Arrays.equals(get("http://www.jobportal.example/Upload/personAvatar/demo.jpg"),
				read(new File(Environment.getExternalStorageDirectory(), "1icon.jpg"))));

		tab.findViewById(R.id.playbtn).performClick();
		ShadowMediaPlayer playing = Shadow.extract(player[0]);
		assertEquals(stream, playing.getDataSource());
		assertEquals(ShadowMediaPlayer.State.PREPARED, playing.getState());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.playtool_ll).getVisibility());
		// While playing, the playback toolbar shows and gonell is hidden; stop restores gonell.
		assertEquals(View.GONE, tab.findViewById(R.id.gonell).getVisibility());
		tab.findViewById(R.id.stopbtn).performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, playing.getState());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.gonell).getVisibility());

		tab.findViewById(R.id.recordbtn).performClick();
		Intent record = started(tab);
		assertEquals(UploadvideoActivity.class.getName(), record.getComponent().getClassName());
		// Recording opens the upload screen with videoshow "1", unlike the "0" the job detail
		// screen sends.
		assertEquals("1", record.getStringExtra("videoshow"));
		tab.findViewById(R.id.setbtn).performClick();
		assertEquals(ResumeSecretActivity.class.getName(), started(tab).getComponent().getClassName());
	}

	@Test
	public void basicDataIsEditedSavedAndComesBack() throws Exception {
		ResumeEditActivity tab = resumeTab();
		ResumeEditDateActivity date = open(tab, R.id.ll_date, ResumeEditDateActivity.class);
		// A new user's form shows the login name and a birth date of 1990-1-1 before anything is
		// edited.
		texts(date, R.id.edit_date_name, prefs().getLoginname(), R.id.edit_date_birth, "1990-1-1");
		more(date, R.id.edit_ll_name, "王小明");
		// A malformed ID card number keeps the editor open with an error toast, so no result
		// reaches the form.
		assertFalse(more(date, R.id.edit_ll_card, "12345").isFinishing());
		toast(string(R.string.card_error));
		more(date, R.id.edit_ll_card, "11010119900101123X");
		choose(date, R.id.edit_ll_sex, 1);
		date(date, R.id.edit_ll_birth, 1991, 2, 3);
		// Province row 5 then city row 0 gives the household city checked at the end; pick with
		// one row suits a picker that finishes on its first choice.
		pick(date, R.id.edit_ll_huji, 5, 0);
		pick(date, R.id.edit_ll_home, 1);
		choose(date, R.id.edit_ll_nation, 3);
		choose(date, R.id.edit_ll_politics, 2);
		save(date);

		// Reopening fetches from the server, so these values prove the save reached it.
		texts(open(tab, R.id.ll_date, ResumeEditDateActivity.class), R.id.edit_date_name, "王小明",
				R.id.edit_date_card, "11010119900101123X", R.id.edit_date_sex, "女", R.id.edit_date_birth, "1991-2-3",
				R.id.edit_date_huji, "广州", R.id.edit_date_home, "北京", R.id.edit_date_nation, "侗族",
				R.id.edit_date_politics, "党员");
	}

	@Test
	public void newAvatarFromTheGalleryOrCameraIsUploadedAndShown() throws Exception {
		ResumeEditActivity tab = resumeTab();
		// The MediaStore provider lets the picked content URI resolve when the screen reads it.
		Robolectric.setupContentProvider(DeviceStandIns.MediaStore.class, MediaStore.AUTHORITY);
		// A new user has no avatar yet.
		assertNull(((ImageView) tab.findViewById(R.id.userIcon)).getDrawable());
		ResumeEditDateActivity date = open(tab, R.id.ll_date, ResumeEditDateActivity.class);

		popup(date, R.id.takepicture_fromsd);
		Intent gallery = started(date);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Uri picked = Uri.parse("content://media/external/images/media/1");
		shadowOf(date).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// A gallery result goes straight to a crop of the picked image.
		Intent crop = started(date);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());

		popup(date, R.id.takepicture);
		Intent camera = started(date);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns no data; the screen crops the temporary file it asked the camera to
		// write, named from the user id.
		shadowOf(date).receiveResult(camera, Activity.RESULT_OK, null);
		crop = started(date);
		File ext = Environment.getExternalStorageDirectory();
		assertEquals(Uri.fromFile(new File(ext, "usericon_temp" + prefs().getUserId() + ".jpg")), crop.getData());
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap under "data", which the screen uploads and shows.
		shadowOf(date).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> string(R.string.upload_succ).equals(ShadowToast.getTextOfLatestToast()));
		assertSame(photo, ((BitmapDrawable) ((ImageView) date.findViewById(R.id.usericon)).getDrawable()).getBitmap());

		// The server stores its own name for the photo; the copy saved locally as user id plus
		// icon.jpg matches what the server serves under that name.
		String stored = new JSONObject(call("action", "getperson", "userId", prefs().getUserId())).getString("Photo");
		assertTrue(Arrays.equals(get("http://www.jobportal.example/Upload/personAvatar/" + stored),
				read(new File(ext, prefs().getUserId() + "icon.jpg"))));
		MobileActivity host = (MobileActivity) tab.getParent();
		// Pausing and resuming the host's pages makes the tab read its avatar again; idle runs the
		// work that posts.
		host.getLocalActivityManager().dispatchPause(false);
		host.getLocalActivityManager().dispatchResume();
		idle();
		assertNotNull(((ImageView) tab.findViewById(R.id.userIcon)).getDrawable());
	}

	@Test
	public void jobIntentionNeedsPlaceAndPositionThenIsSaved() throws Exception {
		ResumeEditActivity tab = resumeTab();
		ResumeEditIntentActivity intent = open(tab, R.id.edit_intent, ResumeEditIntentActivity.class);
		// Defaults shown before any choice; saving with these alone is refused.
		texts(intent, R.id.edit_job_type, "不限", R.id.edit_job_salary, "面议");
		intent.findViewById(R.id.savebtn).performClick();
		toast("请填写具体的信息");
		choose(intent, R.id.ll_job_type, 1);
		choose(intent, R.id.ll_job_salary, 6);
		// Province row 4 then city row 1 for the place, category row 0 then position row 0 for the
		// position.
		pick(intent, R.id.ll_job_place, 4, 1);
		pick(intent, R.id.ll_job_position, 0, 0);
		save(intent);

		texts(open(tab, R.id.edit_intent, ResumeEditIntentActivity.class), R.id.edit_job_type, "全职",
				R.id.edit_job_salary, "5000-8000", R.id.edit_job_place, "深圳", R.id.edit_job_position, "软件工程师");
	}

	@Test
	public void workExperienceIsAddedThenEditedAndListed() throws Exception {
		ResumeEditActivity tab = resumeTab();
		ResumeEditJobActivity list = open(tab, R.id.edit_job, ResumeEditJobActivity.class);
		// An empty list shows the no-experience hint.
		assertEquals(View.VISIBLE, list.findViewById(R.id.nojobexperience).getVisibility());
		// On the list screen the save button starts a new entry instead of saving.
		list.findViewById(R.id.savebtn).performClick();
		Intent add = started(list);
		ResumeJobExperience job = Robolectric.buildActivity(ResumeJobExperience.class, add).setup().get();
		more(job, R.id.ll_job_experience_name, "星辰软件");
		// A name alone is refused.
		job.findViewById(R.id.savebtn).performClick();
		toast(string(R.string.edit_job_error));
		more(job, R.id.ll_job_experience_place, "北京");
		more(job, R.id.ll_job_experience_position, "测试工程师");
		more(job, R.id.ll_job_experience_express, "负责功能测试");
		date(job, R.id.ll_job_experience_begintime, 2012, 7, 1);
		// An end date before the start date is refused with its own message.
		date(job, R.id.ll_job_experience_endtime, 2011, 3, 1);
		job.findViewById(R.id.savebtn).performClick();
		toast(string(R.string.edit_time_error));
		date(job, R.id.ll_job_experience_endtime, 2014, 6, 1);
		saveInto(list, add, job);
		assertEquals(View.GONE, list.findViewById(R.id.nojobexperience).getVisibility());
		row(list, 1, R.id.job_experience_position, "测试工程师");

		((ListView) list.findViewById(R.id.joblistview)).performItemClick(null, 0, 0);
		Intent update = started(list);
		job = Robolectric.buildActivity(ResumeJobExperience.class, update).setup().get();
		// Dates show as year and month only, without the day.
		texts(job, R.id.job_experience_begintime, "2012-7", R.id.job_experience_place, "北京");
		more(job, R.id.ll_job_experience_position, "开发工程师");
		saveInto(list, update, job);
		row(list, 1, R.id.job_experience_position, "开发工程师");

		row(open(tab, R.id.edit_job, ResumeEditJobActivity.class), 1, R.id.job_experience_name, "星辰软件",
				R.id.job_experience_position, "开发工程师", R.id.job_experience_time, "2012-7",
				R.id.job_experience_endtime, "2014-6", R.id.job_experience_express, "负责功能测试");
	}

	@Test
	public void educationUsesTheSchoolPickerAndIsSaved() throws Exception {
		ResumeEditActivity tab = resumeTab();
		ResumeEditEduActivity edu = open(tab, R.id.edit_edu, ResumeEditEduActivity.class);
		// A new user has no college.
		texts(edu, R.id.edit_edu_college, "");
		edu.findViewById(R.id.savebtn).performClick();
		toast("请将信息填写完整");
		// Two rows: a municipality lists its schools straight away.
		pick(edu, R.id.ll_edu_college, 0, 1); // a municipality lists its schools at once
		texts(edu, R.id.edit_edu_college, "清华大学");
		// Three rows for a province: the province, a city, then a school; the college value of the
		// earlier pick is replaced.
		pick(edu, R.id.ll_edu_college, 6, 1, 0); // a province lists its cities first
		date(edu, R.id.ll_edu_time, 2008, 7, 1);
		more(edu, R.id.ll_edu_profession, "计算机科学");
		// Item 5 is the level checked as 本科 on reopening.
		choose(edu, R.id.ll_edu_bg, 5);
		save(edu);

		texts(open(tab, R.id.edit_edu, ResumeEditEduActivity.class), R.id.edit_edu_college, "宁波大学",
				R.id.edit_edu_time, "2008-7", R.id.edit_edu_profession, "计算机科学", R.id.edit_edu_bg, "本科");
	}

	@Test
	public void trainingIsAddedThenEditedAndListed() throws Exception {
		ResumeEditActivity tab = resumeTab();
		ResumeEditTrainActivity list = open(tab, R.id.edit_train, ResumeEditTrainActivity.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.notrain).getVisibility());
		list.findViewById(R.id.savebtn).performClick();
		Intent add = started(list);
		ResumeTrainActivity train = Robolectric.buildActivity(ResumeTrainActivity.class, add).setup().get();
		more(train, R.id.ll_edit_train_name, "Java培训");
		train.findViewById(R.id.savebtn).performClick();
		// A name alone is refused with the training error.
		toast(string(R.string.edit_train_error));
		more(train, R.id.ll_edit_train_express, "Java程序设计");
		date(train, R.id.ll_job_experience_begintime, 2011, 7, 1);
		date(train, R.id.ll_job_experience_endtime, 2011, 9, 1);
		saveInto(list, add, train);
		assertEquals(View.GONE, list.findViewById(R.id.notrain).getVisibility());

		((ListView) list.findViewById(R.id.joblistview)).performItemClick(null, 0, 0);
		Intent update = started(list);
		train = Robolectric.buildActivity(ResumeTrainActivity.class, update).setup().get();
		// The update form opens with the saved end date.
		texts(train, R.id.edit_train_endtime, "2011-9");
		more(train, R.id.ll_edit_train_name, "Android培训");
		saveInto(list, update, train);
		row(list, 1, R.id.train_name, "Android培训");

		row(open(tab, R.id.edit_train, ResumeEditTrainActivity.class), 1, R.id.train_name, "Android培训",
				R.id.train_begintime, "2011-7", R.id.train_endtime, "2011-9", R.id.train_express, "Java程序设计");
	}

	@Test
	public void languageAndLevelArePickedAndSaved() throws Exception {
		ResumeEditActivity tab = resumeTab();
		ResumeEditLanguageActivity language = open(tab, R.id.edit_language, ResumeEditLanguageActivity.class);
		language.findViewById(R.id.savebtn).performClick();
		// Saving before choosing a language is refused.
		toast("请将信息填写完整");
		choose(language, R.id.ll_language_type, 1);
		// Choosing a type resets the level field before the level dialog is used.
		texts(language, R.id.edit_language_level, "雅思");
		choose(language, R.id.ll_language_level, 2);
		save(language);
		toast(string(R.string.save_succ));

		texts(open(tab, R.id.edit_language, ResumeEditLanguageActivity.class), R.id.edit_language_type, "英语",
				R.id.edit_language_level, "CET-4");
	}

	@Test
	public void selfDescriptionIsShownAndSavedByItself() throws Exception {
		ResumeEditActivity tab = resumeTab();
		ResumeEditSignatureActivity self = open(tab, R.id.edit_signature, ResumeEditSignatureActivity.class);
		// A new user's description is empty; the text set below has spaces and an ampersand and
		// must come back unchanged.
		texts(self, R.id.suggestion_context, "");
		((TextView) self.findViewById(R.id.suggestion_context)).setText("踏实认真 & 乐于学习");
		save(self);

		texts(open(tab, R.id.edit_signature, ResumeEditSignatureActivity.class), R.id.suggestion_context, "踏实认真 & 乐于学习");
	}

	@Test
	public void contactDetailsAreCheckedSavedAndComeBack() throws Exception {
		ResumeEditActivity tab = resumeTab();
		ResumeEditConnActivity conn = open(tab, R.id.edit_conn, ResumeEditConnActivity.class);
		// A short phone number is refused and the editor stays open.
		assertFalse(more(conn, R.id.ll_conn_phone, "12345").isFinishing());
		toast(string(R.string.phone_error));
		// An email without an at sign is refused the same way.
		assertFalse(more(conn, R.id.ll_conn_email, "wang.example").isFinishing());
		toast(string(R.string.email_error));
		more(conn, R.id.ll_conn_phone, "13912345678");
		more(conn, R.id.ll_conn_email, "wang@example.com");
		more(conn, R.id.ll_conn_address, "北京市朝阳区 建国路1号");
		more(conn, R.id.ll_conn_code, "100020");
		more(conn, R.id.ll_conn_tel, "01065001234");
		more(conn, R.id.ll_conn_qq, "123456");
		save(conn);

		texts(open(tab, R.id.edit_conn, ResumeEditConnActivity.class), R.id.edit_conn_address, "北京市朝阳区 建国路1号",
				R.id.edit_conn_code, "100020", R.id.edit_conn_tel, "01065001234", R.id.edit_conn_phone, "13912345678",
				R.id.edit_conn_qq, "123456", R.id.edit_conn_email, "wang@example.com");
	}

	@Test
	public void privacySettingsAreSavedAndComeBack() throws Exception {
		ResumeEditActivity tab = resumeTab();
		final ResumeSecretActivity secret = open(tab, R.id.setbtn, ResumeSecretActivity.class);
		// Box 6 being checked shows the stored settings have been applied; the test waits for that
		// before changing anything.
		waitFor(() -> box(secret, R.id.personal_secret_6).isChecked());
		box(secret, R.id.personal_secret_2).setChecked(false);
		box(secret, R.id.personal_secret_5).setChecked(false);
		((TextView) secret.findViewById(R.id.secrettxt)).setText("星辰软件");
		save(secret);

		final ResumeSecretActivity again = open(tab, R.id.setbtn, ResumeSecretActivity.class);
		// Box 1 checked marks the reloaded settings as applied before the others are read.
		waitFor(() -> box(again, R.id.personal_secret_1).isChecked());
		assertFalse(box(again, R.id.personal_secret_2).isChecked());
		assertTrue(box(again, R.id.personal_secret_3).isChecked());
		assertFalse(box(again, R.id.personal_secret_5).isChecked());
		texts(again, R.id.secrettxt, "星辰软件");
	}

	@Test
	public void playWithoutAVideoAsksForARecordingAndALocalCopyGoesToAPlayer() throws Exception {
		ResumeEditActivity tab = resumeTab();
		tab.findViewById(R.id.playbtn).performClick();
		// With no video name stored, play only shows a toast and starts nothing.
		toast("没有视频名片，请先录制");
		assertNull(shadowOf(tab).getNextStartedActivity());

		prefs().setVideoName("mine.3gp"); // a recording kept on the card, as UploadvideoActivity leaves it
		File local = new File(Environment.getExternalStorageDirectory(), "mine.3gp");
		// An empty file is enough: once a local copy exists, play hands it to an external player
		// with ACTION_VIEW instead of streaming.
		new FileOutputStream(local).close();
		tab.findViewById(R.id.playbtn).performClick();
		Intent view = started(tab);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());
		assertEquals("video/*", view.getType());
	}

	// ---- helpers ----

	private static ResumeEditActivity resumeTab() throws Exception {
		// A new user every time, so each form begins empty on the server.
		newUser();
		return tab(launch("resume"), ResumeEditActivity.class);
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as the work a dialog's button posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void toast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static CheckBox box(Activity a, int id) {
		return (CheckBox) a.findViewById(id);
	}

	/** Checks the texts of views: id, text, id, text... */
	private static void texts(Activity a, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			// Arguments come in pairs, an Integer id then the expected String; an odd count throws
			// on the last index.
			assertEquals(idsAndTexts[i + 1], ((TextView) a.findViewById((Integer) idsAndTexts[i])).getText().toString());
		}
	}

	/** Checks a list screen's row count and the texts of its first row: id, text... */
	private static void row(Activity a, int count, Object... idsAndTexts) {
		ListView list = (ListView) a.findViewById(R.id.joblistview);
		// The count covers all rows but only row 0 has its texts checked.
		assertEquals(count, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			assertEquals(idsAndTexts[i + 1], ((TextView) row.findViewById((Integer) idsAndTexts[i])).getText().toString());
		}
	}

	/** Waits for the next screen an activity starts. */
	private static Intent started(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		// Only this activity's queue is read, so starts made by other screens are not picked up.
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Taps a view and builds the screen it starts. */
	private static <T extends Activity> T open(Activity from, int view, Class<T> screen) throws Exception {
		from.findViewById(view).performClick();
		Intent intent = started(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps save and waits for the screen to close. */
	private static void save(final Activity a) throws Exception {
		a.findViewById(R.id.savebtn).performClick();
		// The screen finishes only after the server answers, hence the wait rather than an
		// immediate check.
		waitFor(() -> a.isFinishing());
	}

	/** Saves a form started for a result and hands its result back to the list. */
	private static void saveInto(Activity list, Intent request, Activity form) throws Exception {
		save(form);
		// request must be the intent the list started the form with, so the list receives it under
		// the right request code.
		shadowOf(list).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	/** Types a value into the PersonalDateMoreActivity a row opens and saves; a refused value leaves it open. */
	private static PersonalDateMoreActivity more(Activity caller, int row, String value) throws Exception {
		PersonalDateMoreActivity more = open(caller, row, PersonalDateMoreActivity.class);
		((TextView) more.findViewById(R.id.more_context)).setText(value);
		more.findViewById(R.id.savebtn).performClick();
		// A refused value leaves the editor open; only an accepted one is checked under
		// "contexttxt" and handed back.
		if (more.isFinishing()) {
			assertEquals(value, shadowOf(more).getResultIntent().getStringExtra("contexttxt"));
			shadowOf(caller).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		}
		return more;
	}

	/** Picks an item of the single-choice dialog a row opens. */
	private static void choose(Activity a, int row, int item) {
		a.findViewById(row).performClick();
		// The dialog is the latest one shown, so the row must open it before this runs.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Sets a date (month 1-12) in the date picker a row opens. */
	private static void date(Activity a, int row, int year, int month, int day) {
		a.findViewById(row).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so month 7 is set as 6.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps a row that opens a list picker, then one row in each picker of the chain. */
	private static void pick(Activity caller, int view, int... rows) throws Exception {
		caller.findViewById(view).performClick();
		follow(caller, rows);
	}

	/** Taps a row of the picker the caller started (and of the pickers it starts), handing each result back. */
	private static void follow(Activity caller, int... rows) throws Exception {
		Intent request = started(caller);
		@SuppressWarnings("unchecked")
		Class<Activity> screen = (Class<Activity>) Class.forName(request.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(screen, request).setup().get();
		View list = picker.findViewById(R.id.listview_search_provice);
		((ListView) (list != null ? list : picker.findViewById(R.id.listview_search_city))).performItemClick(null, rows[0], rows[0]);
		if (!picker.isFinishing()) {
			follow(picker, Arrays.copyOfRange(rows, 1, rows.length));
		}
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Taps the avatar row and one button of the popup it shows. */
	private static void popup(Activity date, int button) {
		date.findViewById(R.id.edit_ll_icon).performClick();
		// The popup is read from the application shadow, as the latest window shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		// Any of its buttons closes the popup.
		assertFalse(popup.isShowing());
	}

	private static byte[] get(String url) throws Exception {
		return StreamTool.read(new URL(url).openStream());
	}

	private static byte[] read(File file) throws Exception {
		return StreamTool.read(new FileInputStream(file));
	}
}
