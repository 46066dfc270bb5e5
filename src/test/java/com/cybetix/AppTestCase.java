/*
 * Base class for the app's Robolectric tests. Before each test it starts one JVM-wide server and
 * pins a host feature flag. It then offers helpers that register and log in an account through the
 * app's own request path, launch the main screen on a chosen tab, and reach the tab screens,
 * dialogs and next-started screens. Screen threads reply in the background, so any check that
 * depends on them goes through waitFor, which alternates draining the main looper with short
 * sleeps. newUser or launch must write the "userInfo" preferences before a screen is built,
 * because the screens read those values when created.
 */
package com.cybetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.MD5Util;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;

import java.security.Permission;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Shared set-up: the replacement server, the host flag that embedded screens need, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Appended to each generated account name so that two registrations in the same nanosecond
	 * still differ. It is static, so it keeps counting across the tests of one class loader.
	 */
	private static int users;

	/** The server as the JVM loads it once, outside the test sandboxes, so that every test class shares it. */
	protected static Class<?> server() throws Exception {
		// The class comes from a loader outside the sandbox, so it is reached only by reflection,
		// as startServer does. Its static state survives from test to test.
		return Class.forName("backend.Backend", true, ClassLoader.getSystemClassLoader());
	}

	@Before
	public void startServer() throws Exception {
		// Static start is invoked with a null receiver before every test, so it is called
		// repeatedly on the one shared class.
		server().getMethod("start").invoke(null);
		// Wraps the generated flag implementation in a fake and turns the SDK-sandbox context flag
		// off. It then swaps the fake into Flags' static field, so activity set-up reads false.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	protected static SharedPreferencesUtil prefs() {
		// Each call builds a new accessor on the same preference name, so values written through
		// one accessor are read by the next.
		return new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "userInfo");
	}

	/** Runs the main looper until the condition holds (the screens' threads talk to the server). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Allows at most 500 rounds with a 10 ms sleep each, about five seconds plus looper time.
		// Idling comes before the check so that posted callbacks have run first.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Allows everything; a test overrides the one check it stops. */
	protected static class PermissiveSecurityManager extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}
	}

	/** Runs a step with every connection refused, as on a device that has lost its network. */
	protected static void offline(Callable<?> step) throws Exception {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new PermissiveSecurityManager() {
			@Override
			public void checkConnect(String host, int port) {
				// Every socket open consults checkConnect, so throwing here makes each connection
				// attempt fail.
				throw new SecurityException("offline");
			}
		});
		try {
			step.call();
		} finally {
			// Restored in finally, even when the step throws, so that later tests connect
			// normally.
			System.setSecurityManager(old);
		}
	}

	/** Sends one action to the server as the app does and returns the reply. */
	protected static String call(String... keysAndValues) throws Exception {
		// Arguments alternate key and value, and a repeated key keeps its last value. An odd count
		// reads past the array and throws. For example, ("action","logon","LogonName","a") gives
		// {action=logon, LogonName=a}.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// The reply stream is read fully and decoded as UTF-8.
		return new String(StreamTool.read(GetWebDate.getDate(map)), "UTF-8");
	}

	/** Registers a fresh account on the server and stores it as logged in, as a logon does. */
	protected static String newUser() throws Exception {
		return newUser("user");
	}

	protected static String newUser(String prefix) throws Exception {
		// With prefix "user", nanoTime 123 and counter 0, the name becomes "user1230".
		String name = prefix + System.nanoTime() + (users++);
		// The password is sent as its MD5Util hash. Registration uses the key "PassWord", while
		// logon uses "password".
		call("action", "register", "UserName", name, "PassWord", MD5Util.MD5("secret1"));
		org.json.JSONObject logon = new org.json.JSONObject(call("action", "logon",
				"LogonName", name, "password", MD5Util.MD5("secret1")));
		// Copies the logon reply into preferences so that launched screens see a logged-in user
		// with this id, photo and name.
		SharedPreferencesUtil prefs = prefs();
		prefs.setIsFirst(false);
		prefs.setUserId(logon.getString("PersonId"));
		prefs.setUserIcon(logon.getString("Photo"));
		prefs.setIsLogin(true);
		prefs.setLoginname(name);
		prefs.setUsername(logon.getString("UserName"));
		String video = logon.getString("VideoName");
		// Keeps the text up to and including the first dot and appends "3gp", so "clip.mp4"
		// becomes "clip.3gp". With no dot, indexOf gives -1, the substring is empty and the result
		// is "3gp".
		prefs.setVideoName(video.substring(0, video.indexOf(".") + 1) + "3gp");
		return name;
	}

	/** Launches the app from its launcher past the guide, on the given tab ("tag" extra, or null). */
	protected static MobileActivity launch(String tag) {
		// Clearing the first-run flag makes the launcher skip the guide.
		prefs().setIsFirst(false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class);
		if (tag != null) {
			intent.putExtra("tag", tag);
		}
		return Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
	}

	/** The screen a tab shows, with its parent set to the host as on a device. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(MobileActivity host, Class<T> screen) {
		// Tab screens are keyed by the simple class name. If the tab was never created this gives
		// null, and shadowOf then fails.
		T child = (T) host.getLocalActivityManager().getActivity(screen.getSimpleName());
		shadowOf(child).setParent(host);
		return child;
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** The message of the dialog now showing, or null. */
	protected static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as none. A null message becomes the text "null" through
		// String.valueOf.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	protected static void waitForDialog(final int id) throws Exception {
		waitFor(() -> string(id).equals(message()));
	}

	/** The screen that the given one started next, built from its intent. */
	protected static <T extends Activity> T next(final Activity from, Class<T> screen) throws Exception {
		// The screen may start the next one from a background reply, hence the wait. peek leaves
		// the intent queued, while get removes it so that the next call sees a later start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once when a different screen was started.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
