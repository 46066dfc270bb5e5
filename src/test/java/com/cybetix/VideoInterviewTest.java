/*
 * Drives the video interview and video upload screens end to end under Robolectric. Each test
 * clicks views, then builds the next activity from the intent the previous one started, because
 * Robolectric starts nothing by itself. Results are passed back by hand with receiveResult.
 * Dialogs are read from ShadowAlertDialog's latest one, so each check must come right after the
 * step that opened it. The helpers do the device's part: upload fires the surface callbacks,
 * record writes the file the shadow recorder never writes and advances the looper clock, and pick
 * answers the gallery through a provider registered for the media authority. Login state and the
 * video id are read through prefs(), and call() checks the service's replies directly.
 */
package com.cybetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera.CameraInfo;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import com.cybetix.utils.StreamTool;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Video recording and upload (UploadvideoActivity) and the video interview by check number. */
public class VideoInterviewTest extends AppTestCase {

	/**
	 * Full interview path: check number, job screen, leave prompt declined, question list,
	 * recording and upload with result 80, a submit that fails offline, then a submit that
	 * succeeds.
	 */
	@Test
	public void videoInterviewFromTheInterviewTab() throws Exception {
		// With MEDIA_REMOVED the record button only shows a "没有内存卡" toast, as
		// pickFromTheGalleryToApplyForAJob shows, so storage must be mounted before recording.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		InterviewActivity entry = tab(launch("Interview"), InterviewActivity.class);
		enter(entry, "100003"); // the demo user's open interview for job 1001, used by this test only
		// The job screen is built from the intent the entry screen started, which carries the job
		// found for the check number.
		InterviewJobActivity job = Robolectric.buildActivity(InterviewJobActivity.class,
				shadowOf(entry).getNextStartedActivity()).setup().get();
		assertEquals("张明", text(job, R.id.user_name));
		assertEquals("Android开发工程师", text(job, R.id.job_name));
		// A valid check number also signs the app in as the candidate's account, so later steps
		// that read prefs().getUserId() act for user 1.
		assertEquals("demo", prefs().getLoginname());
		assertEquals("1", prefs().getUserId());

		// The back press raises a leave prompt. The negative button only dismisses it and the job
		// screen stays; the positive button in the next test finishes the screen and signs out.
		job.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		job.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(job.getString(R.string.exit_interview), shadowOf(leave).getMessage());
		click(leave, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(job.isFinishing());

		job.findViewById(R.id.nextbtn).performClick();
		InterviewVideoActivity questions = Robolectric.buildActivity(InterviewVideoActivity.class,
				shadowOf(job).getNextStartedActivity()).setup().get();
		assertEquals("Android开发工程师", text(questions, R.id.jobname));
		// Each question is numbered with "、" and ends in \r\n, including the last one.
		assertEquals("1、请简单介绍一下你自己\r\n2、你做过的最满意的项目是什么\r\n3、你为什么想加入我们\r\n",
				text(questions, R.id.job_desc));

		questions.findViewById(R.id.videobtn).performClick();
		IntentForResult answer = shadowOf(questions).getNextStartedActivityForResult();
		// Request code 8 is what the questions screen uses to start the recorder; the same intent
		// is then used to build the upload screen, so that screen sees the extras the questions
		// screen set.
		assertEquals(8, answer.requestCode);
		UploadvideoActivity camera = upload(answer.intent).get();
		record(camera, 5);
		// Five seconds of looper time in record() show up as "05" on the seconds field.
		assertEquals("05", text(camera, R.id.second));
		camera.findViewById(R.id.video_upload).performClick();
		okAfterUpload(camera);
		// The interview path finishes with result 80; the job-application path in
		// pickFromTheGalleryToApplyForAJob gets 70 instead.
		assertEquals(80, shadowOf(camera).getResultCode());
		assertTrue(camera.isFinishing());

		// The result is handed back by hand, using the camera screen's own result intent; after
		// result 80 the record button is hidden.
		shadowOf(questions).receiveResult(answer.intent, 80, shadowOf(camera).getResultIntent());
		assertEquals(View.GONE, questions.findViewById(R.id.videobtn).getVisibility());
		// The video id saved by the upload is read before the offline submit, to show that the
		// failure does not clear it.
		String video = prefs().getVideoId();
		offline(() -> questions.findViewById(R.id.okbtn).performClick());
		// Draining the main looper runs the reply handling that the click posted, so the network
		// error dialog exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(questions.getString(R.string.neterror), latestMessage());
		assertEquals(video, prefs().getVideoId()); // kept for the next try
		// The retry runs online against the same saved id and ends in the success dialog.
		questions.findViewById(R.id.okbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(questions.getString(R.string.addjob_succ_video), shadowOf(done).getMessage());
		click(done, DialogInterface.BUTTON_POSITIVE);
		// Confirming success sends the app back to MobileActivity with the "interviewOK" tag,
		// finishes the question screen and clears the saved video id.
		Intent back = shadowOf(questions).getNextStartedActivity();
		assertEquals(MobileActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("interviewOK", back.getStringExtra("tag"));
		assertTrue(questions.isFinishing());
		assertEquals("", prefs().getVideoId());
		// The service now answers "0" for this check number, which it returns once the candidate
		// is marked submitted, so the number cannot be used again.
		assertEquals("0", call("action", "candidatelogon", "logonName", "", "checknumber", "100003"));
	}

	/**
	 * Refusals of a check number, the default prompt for a job without questions, a cancelled
	 * recording, and leaving the job screen.
	 */
	@Test
	public void checkNumberRulesQuestionsPromptAndLeavingTheJob() throws Exception {
		MobileActivity host = launch("Interview");
		InterviewActivity entry = tab(host, InterviewActivity.class);
		// An unknown number, a refused number and another account's number each give their own
		// message; none of them starts a screen, which the null check after the last one confirms.
		enter(entry, "999999");
		assertEquals(entry.getString(R.string.interview_checknumber_no), latestMessage());
		enter(entry, "100002");
		assertEquals(entry.getString(R.string.interview_error), latestMessage());
		newUser();
		enter(entry, "100001");
		assertEquals(entry.getString(R.string.interview_oneuser), latestMessage());
		assertEquals(null, shadowOf(entry).getNextStartedActivity());

		// A job without questions (1003) gets the default prompt.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterviewJobActivity.class);
		// The job screen reads its job from the "result" extra, so the service's serchjobbyid
		// reply for 1003 opens it without a check number.
		intent.putExtra("result", call("action", "serchjobbyid", "JobId", "1003"));
		InterviewJobActivity job = Robolectric.buildActivity(InterviewJobActivity.class, intent).setup().get();
		job.findViewById(R.id.nextbtn).performClick();
		InterviewVideoActivity questions = Robolectric.buildActivity(InterviewVideoActivity.class,
				shadowOf(job).getNextStartedActivity()).setup().get();
		assertEquals("本职位暂无视频问卷，请直接录制，介绍一下自己", text(questions, R.id.job_desc));
		questions.findViewById(R.id.videobtn).performClick();
		IntentForResult answer = shadowOf(questions).getNextStartedActivityForResult();
		// A cancelled recording gives no video, so the submit button stays hidden.
		shadowOf(questions).receiveResult(answer.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, questions.findViewById(R.id.okbtn).getVisibility());

		job.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Taking the positive button finishes the job screen and signs the app out.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(job.isFinishing());
		assertFalse(prefs().getIsLogin());
	}

	@Test
	public void recordWithTheFrontCameraPlayAndUploadAsResumeVideo() throws Exception {
		String name = newUser();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CameraInfo back = new CameraInfo();
		back.facing = CameraInfo.CAMERA_FACING_BACK;
		CameraInfo front = new CameraInfo();
		front.facing = CameraInfo.CAMERA_FACING_FRONT;
		// Camera 0 faces back and camera 1 faces front; choosing the front camera must open id 1,
		// as checked after recording.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		// as the résumé and friend screens open it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadvideoActivity.class);
		ActivityController<UploadvideoActivity> controller = upload(intent.putExtra("videoshow", "1").putExtra("interview", "1"));
		UploadvideoActivity screen = controller.get();
		// Uploading before anything is recorded only shows the no-video toast.
		screen.findViewById(R.id.video_upload).performClick();
		assertEquals(screen.getString(R.string.personal_video_novideo), ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.video_front).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.video_back).getVisibility());
		// 3605 seconds is 1 h 0 min 5 s, shown as "01:00:05". The 2048 bytes record() writes show
		// as 2048 / 1024 = "2.00K".
		byte[] bytes = record(screen, 3605);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals("01:00:05", text(screen, R.id.hour) + ":" + text(screen, R.id.minute) + ":" + text(screen, R.id.second));
		assertEquals("2.00K", text(screen, R.id.size));

		// This is the same temporary file record() wrote. Registering a 10 000 ms clip with no
		// preparation delay there tells the shadow player what it is playing.
		String path = Environment.getExternalStorageDirectory() + "/cnhr_temp" + prefs().getUserId() + ".3gp";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
		screen.findViewById(R.id.video_play).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.video_pause).getVisibility());
		screen.findViewById(R.id.video_pause).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.video_play).getVisibility());
		// Upload stays disabled while a clip is playing or paused.
		assertFalse(screen.findViewById(R.id.video_upload).isEnabled());
		// Stop works from the paused state too. It re-enables upload, disables stop and brings
		// back the play button.
		screen.findViewById(R.id.video_stopplay).performClick(); // stop while paused
		assertTrue(screen.findViewById(R.id.video_upload).isEnabled());
		assertFalse(screen.findViewById(R.id.video_stopplay).isEnabled());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.video_play).getVisibility());

		screen.findViewById(R.id.video_upload).performClick();
		// The progress dialog is captured right after the click, while it is the latest dialog, so
		// its final state can be read after the success message replaces it.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> screen.getString(R.string.upload_succ).equals(latestMessage()));
		// The name the server gave the upload becomes the profile's VideoName. The local copy is
		// kept under that name byte for byte, and the file host serves the same bytes at
		// person/movie/<name>.
		String video = prefs().getVideoName();
		assertEquals(video, new JSONObject(call("action", "getperson", "UserId", prefs().getUserId(),
				"logonName", name)).getString("VideoName"));
		assertTrue(Arrays.equals(bytes, read(new File(Environment.getExternalStorageDirectory(), video))));
		InputStream served = new URL("http://video.jobsite.example/person/movie/" + video).openStream();
		assertTrue(Arrays.equals(bytes, StreamTool.read(served)));
		// Progress reaches 100 once the whole file is sent.
		assertEquals(100, ((ProgressDialog) progress).getProgress());
		assertFalse(screen.isFinishing());
		controller.pause().resume(); // e.g. back from the gallery: the finished upload's dialog stays closed
		// The finished upload's progress dialog must not reopen on resume.
		assertFalse(progress.isShowing());
	}

	/** A device whose recorder refuses the settings it is given. */
	@Implements(MediaRecorder.class)
	public static class RefusingRecorder extends ShadowMediaRecorder {
		/**
		 * Throwing from prepare() makes every start of recording fail, whatever settings the
		 * screen chose.
		 */
		@Implementation
		protected void prepare() {
			throw new IllegalStateException("video size not supported");
		}
	}

	@Test
	@Config(shadows = RefusingRecorder.class)
	public void aRecorderThatCannotStartLeavesTheScreenReadyToRecord() throws Exception {
		newUser();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadvideoActivity.class);
		UploadvideoActivity screen = upload(intent.putExtra("videoshow", "1").putExtra("interview", "1")).get();
		screen.findViewById(R.id.video_record).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.video_record).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.video_stop).getVisibility());
	}

	@Test
	public void pickFromTheGalleryToApplyForAJob() throws Exception {
		newUser();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// as the job screen opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadvideoActivity.class);
		UploadvideoActivity screen = upload(intent.putExtra("videoshow", "0").putExtra("interview", "0")).get();
		screen.findViewById(R.id.video_record).performClick();
		assertEquals("没有内存卡", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.video_front).performClick();
		// No front camera info is registered in this test, so choosing the front camera falls back
		// to the back one with a toast.
		assertEquals("未找到前置摄像头，以使用后置", ShadowToast.getTextOfLatestToast());

		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.3gp");
		byte[] bytes = new byte[3000];
		Arrays.fill(bytes, (byte) 7);
		write(clip, bytes);
		// An empty path gives a row whose _size is new File("").length(), which is 0, and the
		// screen refuses it with personal_video_false.
		pick(screen, "", 1000);
		assertEquals(screen.getString(R.string.personal_video_false), ShadowToast.getTextOfLatestToast());
		pick(screen, clip.getPath(), 65000);
		// 65000 ms is 1 min 5 s, shown as "0:01:05"; the hour field is not zero-padded here,
		// unlike "01" after recording. 3000 bytes / 1024 = 2.9297, shown as "2.93K".
		assertEquals("0:01:05", text(screen, R.id.hour) + ":" + text(screen, R.id.minute) + ":" + text(screen, R.id.second));
		assertEquals("2.93K", text(screen, R.id.size));
		assertTrue(screen.findViewById(R.id.video_upload).isEnabled());

		screen.findViewById(R.id.video_upload).performClick();
		okAfterUpload(screen);
		assertEquals(70, shadowOf(screen).getResultCode());
		// The id the service returns for a saved video is a positive sequence number, and the
		// screen stores it in prefs.
		assertTrue(Integer.parseInt(prefs().getVideoId()) > 0);
	}

	/** The upload screen as a caller opens it, with the surface the device creates for it. */
	private static ActivityController<UploadvideoActivity> upload(Intent intent) {
		// setup() creates, starts and resumes the screen. The shadow SurfaceView's holder never
		// reports a surface by itself, so each registered callback is called here, as a device
		// would call it.
		ActivityController<UploadvideoActivity> controller = Robolectric.buildActivity(UploadvideoActivity.class, intent).setup();
		SurfaceView view = (SurfaceView) controller.get().findViewById(R.id.surfaceview);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		return controller;
	}

	/** Records for the given seconds; the shadow recorder writes nothing, so the test writes its file. */
	private static byte[] record(UploadvideoActivity screen, int seconds) throws Exception {
		screen.findViewById(R.id.video_record).performClick();
		byte[] bytes = new byte[2048];
		Arrays.fill(bytes, (byte) 3);
		// The file name must match the one the screen reads: "cnhr_temp" + user id + ".3gp" in
		// external storage.
		write(new File(Environment.getExternalStorageDirectory(), "cnhr_temp" + prefs().getUserId() + ".3gp"), bytes);
		// Advancing the main looper clock by the given seconds runs the screen's timer ticks,
		// which is what updates the time fields.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		screen.findViewById(R.id.video_stop).performClick();
		return bytes;
	}

	/** Answers the gallery pick as a media store that lists its columns in an order of its own. */
	private static void pick(UploadvideoActivity screen, final String path, final long duration) {
		screen.findViewById(R.id.video_select).performClick();
		IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("video/*", picker.intent.getType());
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "title", "_size", "duration", "_data"});
				cursor.addRow(new Object[] {7, "clip", new File(path).length(), duration, path});
				return cursor;
			}

			// The other provider methods are required by ContentProvider and do nothing here.
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		// Id 7 matches the _id in the provider's row.
		Uri uri = Uri.parse("content://media/external/video/media/7");
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static void okAfterUpload(UploadvideoActivity screen) throws Exception {
		// The upload runs off the main thread, so this waits for the success dialog. Pressing its
		// OK button is what lets the screen set its result and finish, as the callers check.
		waitFor(() -> screen.getString(R.string.upload_succ).equals(latestMessage()));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling after the click runs whatever the button's listener posted before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void enter(InterviewActivity entry, String number) throws Exception {
		((EditText) entry.findViewById(R.id.login_invite)).setText(number);
		entry.findViewById(R.id.interview_entry).performClick();
		// The progress dialog is taken just after the click. Waiting until it closes means the
		// service's reply has been handled and any message dialog is already shown.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown; String.valueOf turns the CharSequence message
		// into a String for assertEquals.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void write(File file, byte[] bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	private static byte[] read(File file) throws Exception {
		return java.nio.file.Files.readAllBytes(file.toPath());
	}
}
