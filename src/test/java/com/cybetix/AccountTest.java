/*
 * Robolectric tests that drive the account screens from end to end: logging in from different
 * tabs, registering, logging out and exiting, changing the password, the start page, feedback,
 * about, updates, sharing and recommended apps. Inherited helpers such as launch, tab, next, type,
 * waitFor, call and newUser open the tab host, step into started activities and query the server.
 * The local helpers click and then flush the main looper, check toasts and intercept System.exit.
 * Steps that wait on background threads poll with waitFor, because a single looper idle does not
 * wait for a worker thread.
 */
package com.cybetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.cybetix.utils.MD5Util;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends AppTestCase {

	// ---- helpers ----

	/** The personal tab, opened as the launcher does when it is the chosen start page. */
	private static PersonalActivity personalTab() {
		// Must be stored before launch(null), which opens on the saved start page when no tag is
		// given.
		prefs().setHomepage(5);
		return tab(launch(null), PersonalActivity.class);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs the handler messages and toasts the click posted on the main thread;
		// background work still needs waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void toast(int id) {
		assertEquals(string(id), ShadowToast.getTextOfLatestToast());
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static File cache() {
		// This is the folder the exit tests expect to disappear entirely.
		File dir = new File(Environment.getExternalStorageDirectory() + "/cache");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Set by the security manager below; -1 means no exit was seen.
	 */
	private static int exitStatus;

	/** Presses OK on the latest dialog; the System.exit(0) it ends with is stopped and recorded. */
	private static void okAndExit() {
		SecurityManager old = System.getSecurityManager();
		exitStatus = -1;
		// checkExit throws, so System.exit hands control back to the test instead of ending the
		// JVM.
		System.setSecurityManager(new PermissiveSecurityManager() {
			@Override
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException expected) {
			// the exit, thrown out of the click
		} finally {
			// Restored in finally, so a failing click does not leave later tests running under the
			// stub.
			System.setSecurityManager(old);
		}
		// Fails when the dialog never called System.exit or called it with a non-zero status.
		assertEquals(0, exitStatus);
	}

	private static void assertLoggedOut() {
		assertEquals("0", prefs().getUserId());
		assertFalse(prefs().getIsLogin());
		assertEquals("", prefs().getUsername());
		assertEquals("", prefs().getUserIcon());
	}

	// ---- the guide again from the personal tab ----

	@Test
	public void guideFromThePersonalTabOnlyCloses() throws Exception {
		// The guide opened from the personal tab must only finish on its entry button and start
		// nothing.
		PersonalActivity personal = personalTab();
		click(personal, R.id.personal_wel);
		WelcomeActivity welcome = next(personal, WelcomeActivity.class);
		click(welcome, R.id.entrybtn);
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	// ---- log in ----

	@Test
	public void loginOnTheResumeTabChecksAndStoresTheUser() throws Exception {
		MobileActivity host = launch("resume");
		LoginActivity login = tab(host, LoginActivity.class);
		// Checks run in order: empty name, then empty password, each with its own toast; a wrong
		// password then shows the error dialog and leaves the user logged out.
		click(login, R.id.login_entrybtn);
		toast(R.string.login_noname);
		type(login, R.id.login_username, "demo");
		click(login, R.id.login_entrybtn);
		toast(R.string.login_nopasswd);
		type(login, R.id.login_passwd, "654321");
		click(login, R.id.login_entrybtn);
		waitForDialog(R.string.login_error);
		assertFalse(prefs().getIsLogin());

		type(login, R.id.login_passwd, "123456");
		click(login, R.id.login_entrybtn);
		// The logon runs off the main thread, so the test waits until the tab host is restarted.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Either the login tab or its host may be the one that finishes, so both are accepted.
		assertTrue(login.isFinishing() || host.isFinishing());
		Intent again = shadowOf(login).getNextStartedActivity();
		assertEquals(MobileActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("resume", again.getStringExtra("tag"));
		assertTrue(prefs().getIsLogin());
		// The stored fields come from the demo account on the server: id "1", display name, icon
		// and video file.
		assertEquals("1", prefs().getUserId());
		assertEquals("demo", prefs().getLoginname());
		assertEquals("张明", prefs().getUsername());
		assertEquals("demo.jpg", prefs().getUserIcon());
		assertEquals("demo.3gp", prefs().getVideoName());
	}

	@Test
	public void loginOnTheConnectionsTabReopensItThere() throws Exception {
		// The "video" tab holds LoginVideoActivity while logged out; logging in there reopens the
		// host on the same tag.
		MobileActivity host = launch("video");
		LoginVideoActivity login = tab(host, LoginVideoActivity.class);
		type(login, R.id.login_username, "lisi");
		type(login, R.id.login_passwd, "123456");
		click(login, R.id.login_entrybtn);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(login.isFinishing() || host.isFinishing());
		Intent again = shadowOf(login).getNextStartedActivity();
		assertEquals(MobileActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("video", again.getStringExtra("tag"));
		assertEquals("2", prefs().getUserId());
		assertTrue(prefs().getIsLogin());
	}

	@Test
	public void loginFromAScreenThatNeedsItOpensWhatItsTagNames() throws Exception {
		PersonalActivity personal = personalTab();
		click(personal, R.id.personal_suggestion);
		// A screen that needs a login opens OtherLoginActivity with a "tag" that names the
		// destination after success, here the suggestion screen.
		Intent intent = shadowOf(personal).getNextStartedActivity();
		assertEquals("suggestion", intent.getStringExtra("tag"));
		// Built from that intent so the tag extra reaches the login screen.
		OtherLoginActivity login = Robolectric.buildActivity(OtherLoginActivity.class, intent).setup().get();
		type(login, R.id.login_username, "demo");
		type(login, R.id.login_passwd, "bad");
		click(login, R.id.login_entrybtn);
		waitForDialog(R.string.login_error);
		type(login, R.id.login_passwd, "123456");
		click(login, R.id.login_entrybtn);
		waitFor(() -> login.isFinishing());
		next(login, PersonalSuggestionActivity.class);
		assertEquals("1", prefs().getUserId());
		assertTrue(prefs().getIsLogin());
	}

	// ---- register ----

	@Test
	public void registerChecksTheFormThenLogsTheNewUserIn() throws Exception {
		LoginActivity login = tab(launch("resume"), LoginActivity.class);
		click(login, R.id.login_registerbtn);
		RegisterActivity register = next(login, RegisterActivity.class);
		// Validation order: name, password, length (5 characters are too short, 6 are accepted),
		// match with the confirmation, and then the server's duplicate check, which rejects
		// "demo".
		click(register, R.id.registerbtn);
		toast(R.string.register_noname);
		type(register, R.id.loginname, "demo");
		click(register, R.id.registerbtn);
		toast(R.string.register_nopasswd);
		type(register, R.id.loginpasswd, "12345");
		click(register, R.id.registerbtn);
		toast(R.string.register_passwdlength);
		type(register, R.id.loginpasswd, "abcdef");
		type(register, R.id.loginmakesure, "abcdeg");
		click(register, R.id.registerbtn);
		toast(R.string.register_makesuer_error);
		type(register, R.id.loginmakesure, "abcdef");
		click(register, R.id.registerbtn);
		waitForDialog(R.string.register_name_error);

		// nanoTime makes the name unique across runs, so the duplicate check passes.
		String name = "new+" + System.nanoTime(); // "+" as the login screens send it
		type(register, R.id.loginname, name);
		click(register, R.id.registerbtn);
		waitFor(() -> register.isFinishing());
		Intent tabs = shadowOf(register).getNextStartedActivity();
		assertEquals(MobileActivity.class.getName(), tabs.getComponent().getClassName());
		assertEquals("resume", tabs.getStringExtra("tag"));
		assertTrue(prefs().getIsLogin());
		assertEquals(name, prefs().getLoginname());
		// Logs in directly with the MD5 of the password and checks that the returned PersonId
		// equals the saved user id.
		String logon = call("action", "logon", "LogonName", name, "password", MD5Util.MD5("abcdef"));
		assertEquals(new org.json.JSONObject(logon).getString("PersonId"), prefs().getUserId());
	}

	// ---- log out and exit ----

	@Test
	public void bothExitButtonsResetTheUserAndClearTheCache() throws Exception {
		// Both exit buttons are tried: exitbtn_login while logged in, then exitbtn after logging
		// out, when only that one is visible.
		newUser();
		PersonalActivity personal = personalTab();
		assertEquals(View.GONE, personal.findViewById(R.id.exitbtn).getVisibility());
		File cached = new File(cache(), "a.jpg");
		cached.createNewFile();
		click(personal, R.id.exitbtn_login);
		assertEquals(string(R.string.exit_message_personal), message());
		okAndExit();
		assertLoggedOut();
		// The cached files are deleted and a home intent is started.
		assertFalse(cached.exists());
		Intent home = shadowOf(personal).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		personal = personalTab();
		assertEquals(View.GONE, personal.findViewById(R.id.exitbtn_login).getVisibility());
		new File(cache(), "b.jpg").createNewFile();
		click(personal, R.id.exitbtn);
		assertEquals(string(R.string.exitlogin_message_personal), message());
		okAndExit();
		// After the second exit the cache folder itself is gone, not only its files.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "cache").exists());
	}

	@Test
	public void interviewLogoutResetsTheUserAndClearsTheCache() throws Exception {
		newUser();
		InterviewActivity interview = tab(launch("Interview"), InterviewActivity.class);
		new File(cache(), "a.jpg").createNewFile();
		click(interview, R.id.logoutbtn);
		// Logout runs in the background, so the wait needs both the cleared login flag and the
		// restarted tab host.
		waitFor(() -> !prefs().getIsLogin() && shadowOf(interview).peekNextStartedActivity() != null);
		Intent tabs = shadowOf(interview).getNextStartedActivity();
		assertEquals("Interview", tabs.getStringExtra("tag"));
		assertLoggedOut();
		assertFalse(new File(Environment.getExternalStorageDirectory(), "cache").exists());
	}

	// ---- change password ----

	@Test
	public void passwordChangeNeedsTheOldOneThenOnlyTheNewLogsIn() throws Exception {
		// The old-password step below shows that the fresh account's password is "secret1".
		String name = newUser();
		PersonalActivity personal = personalTab();
		click(personal, R.id.personal_passwd);
		PersonalPasswdActivity passwd = next(personal, PersonalPasswdActivity.class);
		// Checks run in order: length of the new password, match with the confirmation, and then
		// the old password on the server; only the last one waits on the network.
		type(passwd, R.id.passwd_new, "abc");
		click(passwd, R.id.personal_passwd_savebtn);
		toast(R.string.register_passwdlength);
		type(passwd, R.id.passwd_new, "newpass");
		type(passwd, R.id.passwd_makesure, "newpasx");
		click(passwd, R.id.personal_passwd_savebtn);
		toast(R.string.passwd_makesure_error);
		type(passwd, R.id.passwd_makesure, "newpass");
		type(passwd, R.id.passwd_old, "wrong1");
		click(passwd, R.id.personal_passwd_savebtn);
		waitForToast(string(R.string.passwd_old_error));
		type(passwd, R.id.passwd_old, "secret1");
		click(passwd, R.id.personal_passwd_savebtn);
		waitFor(() -> passwd.isFinishing());
		toast(R.string.save_succ);
		// A reply of "0" to logon means a failed login, so the old password must fail and the new
		// one must return a PersonId.
		assertEquals("0", call("action", "logon", "LogonName", name, "password", MD5Util.MD5("secret1")));
		assertTrue(call("action", "logon", "LogonName", name, "password", MD5Util.MD5("newpass")).contains("PersonId"));
	}

	// ---- start page ----

	@Test
	public void chosenStartPageIsWhereTheNextLaunchOpens() throws Exception {
		newUser();
		PersonalActivity personal = personalTab();
		click(personal, R.id.personal_homepage);
		PersonalHomepageActivity homepage = next(personal, PersonalHomepageActivity.class);
		assertTrue(((RadioButton) homepage.findViewById(R.id.radiobtn_homepage_personal)).isChecked());
		// The interview choice saved here must be checked on the next launch without a tag, and
		// its tab must open.
		click(homepage, R.id.radiobtn_homepage_interview);
		click(homepage, R.id.personal_homepage_savebtn);
		assertTrue(homepage.isFinishing());
		MobileActivity host = launch(null);
		assertTrue(((RadioButton) host.findViewById(R.id.radiobtn_interview)).isChecked());
		tab(host, InterviewActivity.class);
	}

	// ---- feedback ----

	@Test
	public void feedbackSendsItsKindAndText() throws Exception {
		newUser();
		PersonalActivity personal = personalTab();
		click(personal, R.id.personal_suggestion);
		PersonalSuggestionActivity suggestion = next(personal, PersonalSuggestionActivity.class);
		click(suggestion, R.id.personal_suggestion_savebtn);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		click(suggestion, R.id.suggestion_3);
		// The "&" checks that free text is URL-encoded before GetWebDate joins the form;
		// unencoded, it would cut Content short.
		type(suggestion, R.id.suggestion_context, "希望增加夜间模式 & 更多城市");
		click(suggestion, R.id.personal_suggestion_savebtn);
		waitFor(() -> suggestion.isFinishing());
		// Reads the list of feedback requests the server recorded and takes the latest one.
		List<Map<String, String>> all = ReflectionHelpers.getStaticField(server(), "suggestions");
		Map<String, String> last = all.get(all.size() - 1);
		assertEquals(prefs().getUserId(), last.get("UserId"));
		assertEquals("3", last.get("Type"));
		assertEquals("希望增加夜间模式 & 更多城市", last.get("Content"));
	}

	// ---- about us ----

	@Test
	public void aboutUsOpensAndCloses() throws Exception {
		PersonalActivity personal = personalTab();
		click(personal, R.id.personal_aboutus);
		PersonalAboutusActivity about = next(personal, PersonalAboutusActivity.class);
		click(about, R.id.personal_aboutus_backbtn);
		assertTrue(about.isFinishing());
	}

	// ---- check for updates ----

	@Test
	public void updateOffersTheNewerVersionAndDownloadsIt() throws Exception {
		PersonalActivity personal = personalTab();
		click(personal, R.id.personal_update);
		PersonalUpdateActivity update = next(personal, PersonalUpdateActivity.class);
		// The server offers a newer version; accepting it downloads the file, closes the screen
		// and starts an install intent.
		waitForDialog(R.string.versoncode_new);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> update.isFinishing());
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// The progress bar must reach 100, and the downloaded file must be 48 KB long.
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(48 * 1024, new File(install.getData().getPath()).length());

		// With the installed versionCode raised to 2, the same check shows the already-latest
		// message instead.
		shadowOf(update.getPackageManager()).getInternalMutablePackageInfo(update.getPackageName()).versionCode = 2;
		personal = personalTab();
		click(personal, R.id.personal_update);
		next(personal, PersonalUpdateActivity.class);
		waitForDialog(R.string.versoncode_old);
	}

	// ---- share on Sina Weibo ----

	@Test
	public void shareSignsInAndPostsWithOrWithoutTheIcon() throws Exception {
		PersonalActivity personal = personalTab();
		click(personal, R.id.personal_share);
		PersonalShareActivity share = next(personal, PersonalShareActivity.class);
		click(share, R.id.personal_share_sina);
		// Tapping Sina leaves a valid static token, and then the post screen opens.
		assertTrue(PersonalShareActivity.accessToken.isSessionValid());
		SinaWeiboActivity weibo = next(share, SinaWeiboActivity.class);
		click(weibo, R.id.savebtn);
		waitFor(() -> weibo.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The default post includes the icon, which is written as icon.jpg on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "icon.jpg").length() > 0);

		// A second screen built directly checks a text-only post: deletebtn hides the picture row,
		// and posting still succeeds.
		SinaWeiboActivity text = Robolectric.buildActivity(SinaWeiboActivity.class).setup().get();
		click(text, R.id.deletebtn);
		assertEquals(View.GONE, text.findViewById(R.id.ll_image).getVisibility());
		click(text, R.id.savebtn);
		waitFor(() -> text.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	// ---- recommended apps ----

	@Test
	public void recommendedAppsShowsItsMessage() {
		PersonalActivity personal = personalTab();
		click(personal, R.id.personal_shareother);
		// The message appears right after the click, without waiting on any thread.
		assertEquals("暂无推荐应用", ShadowToast.getTextOfLatestToast());
	}
}
