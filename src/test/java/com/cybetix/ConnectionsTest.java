/*
 * Drives the connections tab end to end against the shared server. Each test registers or seeds a
 * user, opens the tab and follows the screens it starts, then checks what they show and what the
 * server returns afterwards for the same person. Card edits go through startActivityForResult. The
 * helpers read the pending request, build the editor from its intent and hand its result back with
 * receiveResult, because Robolectric does not deliver results on its own. Fixed names, the avatar
 * and the birthday come from people the server already holds, such as id 2.
 */
package com.cybetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybetix.utils.MD5Util;
import com.cybetix.utils.StreamTool;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every test here uses the FileImageView shadow for ImageView, so avatars set from files decode.
 */
@Config(shadows = DeviceStandIns.FileImageView.class)
public class ConnectionsTest extends AppTestCase {
	/**
	 * Avatar base URL. A downloaded avatar is cached in external storage's "cache" folder under
	 * the MD5 of its full URL plus ".jpg". Tests compute that name to wait for or prefill the
	 * file.
	 */
	private static final String AVATARS = "http://www.jobsite.example/Upload/personAvatar/";

	/** The connections tab of a freshly registered, logged-in user. */
	private static VideoActivity hub() throws Exception {
		// Registration comes before launch so the tab is built for a logged-in user.
		newUser();
		return tab(launch("video"), VideoActivity.class);
	}

	private static AddFriendActivity myCard(VideoActivity hub) throws Exception {
		click(hub, R.id.video_video);
		AddFriendActivity card = next(hub, AddFriendActivity.class);
		// The own-card flag is "self". Cards opened from friends or nearby lists carry other flags
		// and hide the own-video row.
		assertEquals("self", card.getIntent().getStringExtra("flag"));
		return card;
	}

	private static void click(Activity screen, int id) { screen.findViewById(id).performClick(); }

	/**
	 * Toasts follow server replies, so this waits until the latest toast's text equals the string.
	 */
	private static void toast(final Activity screen, final int id) throws Exception { waitFor(() -> screen.getString(id).equals(ShadowToast.getTextOfLatestToast())); }

	private static boolean shows(Activity screen, int id) { return screen.findViewById(id).getVisibility() == View.VISIBLE; }

	/** Whether an image view shows a picture other than the layout's default avatar. */
	private static boolean showsPicture(Activity screen, int id) { return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId() != R.drawable.user_icon; }

	private static JSONObject person(String id) throws Exception { return new JSONObject(call("action", "getperson", "userId", id)); }

	private static ListView rows(final Activity screen, int id, final int count) throws Exception {
		final ListView list = (ListView) screen.findViewById(id);
		// Counts laid-out child views and waits for exactly that number; if more rows arrive, the
		// wait times out.
		waitFor(() -> list.getChildCount() == count);
		return list;
	}

	private static String row(ListView list, int position, int id) { return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString(); }

	/** Edits one field of the card with AddFriendMoreActivity and hands the result back. */
	private static AddFriendMoreActivity edit(AddFriendActivity card, int row) {
		click(card, row);
		IntentForResult asked = shadowOf(card).getNextStartedActivityForResult();
		// Every field row asks the editor with request code 100.
		assertEquals(100, asked.requestCode);
		return Robolectric.buildActivity(AddFriendMoreActivity.class, asked.intent).setup().get();
	}

	private static void save(final AddFriendActivity card, final AddFriendMoreActivity more, String text, int code) throws Exception {
		type(more, R.id.more_context, text);
		click(more, R.id.savebtn);
		waitFor(more::isFinishing);
		// The result code tells the card which field came back; the tests pass 1 for name, 2 for
		// QQ and 3 for email.
		assertEquals(code, shadowOf(more).getResultCode());
		// The editor's own starting intent stands in for the request when the result is fed back
		// to the card.
		shadowOf(card).receiveResult(more.getIntent(), code, shadowOf(more).getResultIntent());
	}

	@Test
	public void myVideoCardShowsTheProfileAndEditsNameSexAndBirthday() throws Exception {
		VideoActivity hub = hub();
		String id = prefs().getUserId();
		final AddFriendActivity card = myCard(hub);
		assertEquals(prefs().getLoginname(), text(card, R.id.add_friend_title));
		// A freshly registered profile shows this default birthday.
		assertEquals("1990-1-1", text(card, R.id.edit_date_birth));
		assertFalse(shows(card, R.id.ll_add));
		assertFalse(showsPicture(card, R.id.usericon));
		// With no recorded video, play only toasts.
		click(card, R.id.playbtn);
		toast(card, R.string.personal_video_noshow);

		AddFriendMoreActivity more = edit(card, R.id.edit_ll_name);
		assertEquals(prefs().getLoginname(), text(more, R.id.more_context));
		save(card, more, "王小明", 1);
		assertEquals("王小明", text(card, R.id.edit_date_name));
		assertEquals("王小明", person(id).getString("UserName"));

		click(card, R.id.edit_ll_sex);
		// Picks the second item of the sex list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> text(card, R.id.edit_date_sex).equals("女"));
		assertEquals("女", person(id).getString("Sex"));

		click(card, R.id.edit_ll_birth);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 is May. The card writes the date without
		// padding, giving "1991-5-20".
		picker.updateDate(1991, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(card, R.id.edit_date_birth).equals("1991-5-20"));
		assertEquals("1991-5-20", person(id).getString("Birthday"));
	}

	@Test
	public void theFieldEditorRefusesEmptyTextAndBadEmailsAndSavesQqAndEmail() throws Exception {
		AddFriendActivity card = myCard(hub());
		AddFriendMoreActivity more = edit(card, R.id.edit_ll_qq);
		// Whitespace-only text is refused with a toast and the editor stays open.
		type(more, R.id.more_context, "  ");
		click(more, R.id.savebtn);
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		save(card, more, "123456", 2);
		assertEquals("123456", text(card, R.id.edit_date_qq));

		more = edit(card, R.id.edit_ll_email);
		type(more, R.id.more_context, "not-an-address");
		click(more, R.id.savebtn);
		toast(more, R.string.email_error);
		// A malformed email also keeps the editor open.
		assertFalse(more.isFinishing());
		save(card, more, "me@mail.example", 3);
		assertEquals("me@mail.example", text(card, R.id.edit_date_email));
		assertEquals("me@mail.example", person(prefs().getUserId()).getString("Email"));
	}

	@Test
	public void homeIsPickedWithTheLiveAddressPicker() throws Exception {
		VideoActivity hub = hub();
		final String id = prefs().getUserId();
		AddFriendActivity card = myCard(hub);
		click(card, R.id.edit_ll_home);
		IntentForResult asked = shadowOf(card).getNextStartedActivityForResult();
		// The "addfriend" tag makes the province picker hand its choice back as a result instead
		// of searching.
		assertEquals("addfriend", asked.intent.getStringExtra("tag"));
		SearchPersonalProviceActivity picker = Robolectric.buildActivity(SearchPersonalProviceActivity.class, asked.intent).setup().get();
		final ListView provinces = (ListView) picker.findViewById(R.id.listview_search_provice);
		waitFor(() -> provinces.getChildCount() > 1);
		// Clicks the row at position 1, which the test expects to resolve to the province it
		// asserts.
		provinces.performItemClick(provinces.getChildAt(1), 1, 1);
		// Result code 70 identifies a province result to the card.
		assertEquals(70, shadowOf(picker).getResultCode());
		shadowOf(card).receiveResult(asked.intent, 70, shadowOf(picker).getResultIntent());
		assertEquals("北京", text(card, R.id.edit_date_home));
		// The server update runs after the result arrives, hence the wait.
		waitFor(() -> person(id).getString("LiveAddress").equals("北京"));
	}

	/** Taps the avatar row, then a button of the camera/gallery popup it shows. */
	private static void pick(AddFriendActivity card, int button) {
		click(card, R.id.edit_ll_icon);
		// Reads the private field "popupWindow" by reflection, so a rename of that field breaks
		// this helper.
		PopupWindow popup = ReflectionHelpers.getField(card, "popupWindow");
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
	}

	@Test
	public void aNewAvatarFromTheCameraOrGalleryIsCroppedUploadedAndShown() throws Exception {
		// Registers the media-store provider so that the camera's output location and the gallery
		// lookup resolve.
		Robolectric.setupContentProvider(DeviceStandIns.MediaStore.class, MediaStore.AUTHORITY);
		newUser("头像"); // the upload's folder part carries this name as "??"
		VideoActivity hub = tab(launch("video"), VideoActivity.class);
		String id = prefs().getUserId();
		AddFriendActivity card = myCard(hub);
		pick(card, R.id.takepicture);
		IntentForResult camera = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera returns no data; the card must then ask for a crop.
		shadowOf(card).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(card).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop hands back a 150x150 bitmap under "data". The card uploads it and saves it as
		// <id>icon.jpg in external storage.
		shadowOf(card).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		toast(card, R.string.upload_succ);
		assertTrue(person(id).getString("Photo").endsWith(".jpg"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), id + "icon.jpg").exists());
		// The card is reopened so that it loads the new avatar.
		card = myCard(hub);
		assertTrue(showsPicture(card, R.id.usericon));

		pick(card, R.id.takepicture_fromsd);
		IntentForResult gallery = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/1");
		shadowOf(card).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
		// The picked gallery URI is passed unchanged to the next request.
		assertEquals(picture, shadowOf(card).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void myVideoStreamsFromTheServerOrPlaysTheLocalFileAndRecordsANewOne() throws Exception {
		// Preferences are seeded directly as user 1 with login "demo", so the server's existing
		// video for that name is streamed.
		prefs().setUserId("1");
		prefs().setLoginname("demo");
		prefs().setIsLogin(true);
		AddFriendActivity card = myCard(tab(launch("video"), VideoActivity.class));
		String url = "http://video.jobsite.example/person/movie/demo.3gp";
		// Registering media info with a 5000 ms duration lets ShadowMediaPlayer prepare that URL;
		// without it, the player reports an error.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		click(card, R.id.playbtn);
		assertTrue(shows(card, R.id.playtool_ll));
		MediaPlayer player = ReflectionHelpers.getField(card, "mediaPlayer");
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
		click(card, R.id.stopbtn);
		assertTrue(shows(card, R.id.gonell));

		click(card, R.id.recordbtn);
		Intent record = shadowOf(card).getNextStartedActivity();
		assertEquals(UploadvideoActivity.class.getName(), record.getComponent().getClassName());
		// The recorder is started with both extras set to "1".
		assertEquals("1", record.getStringExtra("videoshow"));
		assertEquals("1", record.getStringExtra("interview"));

		// Once a local file named after the login exists, play hands that file to an external
		// viewer instead of streaming.
		File local = new File(Environment.getExternalStorageDirectory(), "demo.3gp");
		assertTrue(local.createNewFile());
		click(card, R.id.playbtn);
		Intent view = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(local.getPath(), view.getData().getPath());
	}

	@Test
	public void myVideoAddressIsCreatedOnceThenShown() throws Exception {
		VideoActivity hub = hub();
		click(hub, R.id.video_address);
		VideoWriteUrlActivity write = next(hub, VideoWriteUrlActivity.class);
		// An address that is already taken is refused with a toast.
		type(write, R.id.video_url_et, "zhangming");
		click(write, R.id.makebtn);
		toast(write, R.string.video_url_same);
		// nanoTime keeps the new address unique across runs.
		String mine = "u" + System.nanoTime();
		type(write, R.id.video_url_et, mine);
		click(write, R.id.makebtn);
		waitFor(write::isFinishing);
		// With an address saved, the same row opens VideoUrlActivity rather than the write screen.
		click(hub, R.id.video_address);
		assertEquals(mine, text(next(hub, VideoUrlActivity.class), R.id.video_url));
	}

	@Test
	public void videoPrivacyNeedsAnAddressAndKeepsTheTickedItems() throws Exception {
		VideoActivity hub = hub();
		click(hub, R.id.video_secret);
		// Without an address, the tap only toasts and starts nothing.
		toast(hub, R.string.video_no_url);
		assertNull(shadowOf(hub).peekNextStartedActivity());
		// Creates an address directly on the server so that the privacy screen opens.
		call("action", "SaveShowURL", "UserId", prefs().getUserId(), "UrlName", "p" + System.nanoTime(), "PermStr", "0");
		click(hub, R.id.video_secret);
		VideoSecretActivity secret = next(hub, VideoSecretActivity.class);
		((CheckBox) secret.findViewById(R.id.video_secret_age)).setChecked(true);
		((CheckBox) secret.findViewById(R.id.video_secret_qq)).setChecked(true);
		click(secret, R.id.savebtn);
		waitFor(secret::isFinishing);
		click(hub, R.id.video_secret);
		VideoSecretActivity again = next(hub, VideoSecretActivity.class);
		String ticked = "";
		// In the order age, home, position, qq, hide, ticking age and qq gives "10010".
		for (int box : new int[] { R.id.video_secret_age, R.id.video_secret_home, R.id.video_secret_position, R.id.video_secret_qq, R.id.video_secret_hide }) {
			ticked += ((CheckBox) again.findViewById(box)).isChecked() ? "1" : "0";
		}
		assertEquals("10010", ticked);
	}

	@Test
	public void friendsAreListedWithAvatarsOpenTheirCardAndAreDeletedByLongPress() throws Exception {
		// The first user becomes the friend. hub() then registers a second user, overwriting
		// preferences, so other keeps the first user's id.
		newUser();
		String other = prefs().getUserId();
		String otherName = prefs().getLoginname();
		VideoActivity hub = hub();
		String me = prefs().getUserId();
		click(hub, R.id.video_friendlist);
		final ConnListActivity none = next(hub, ConnListActivity.class);
		waitFor(() -> shows(none, R.id.nofriend));
		// Server person 2 is listed first, ahead of the newer friend, and its avatar file is used
		// for the cache check.
		call("action", "AddFriend", "MyPid", me, "FPid", "2");
		call("action", "AddFriend", "MyPid", me, "FPid", other);
		click(hub, R.id.video_friendlist);
		ConnListActivity list = next(hub, ConnListActivity.class);
		ListView friends = rows(list, R.id.friendList, 2);
		assertEquals("李四", row(friends, 0, R.id.friendname));
		assertEquals(otherName, row(friends, 1, R.id.friendname));
		File avatar = new File(Environment.getExternalStorageDirectory() + "/cache", MD5Util.MD5(AVATARS + "lisi.jpg") + ".jpg");
		// The list downloads avatars in the background; the file appears under the MD5-of-URL
		// name.
		waitFor(avatar::exists);

		friends.performItemClick(friends.getChildAt(0), 0, 0);
		AddFriendActivity card = next(list, AddFriendActivity.class);
		assertEquals("friend", card.getIntent().getStringExtra("flag"));
		assertEquals("李四", text(card, R.id.add_friend_title));
		// A friend's card hides the video row.
		assertFalse(shows(card, R.id.ll_video));
		assertTrue(showsPicture(card, R.id.usericon));
		click(card, R.id.ll_add_friend);
		// Adding someone already in the list only toasts.
		toast(card, R.string.add_friend_friend);

		friends.getChildAt(0).performLongClick();
		// The first item of the long-press dialog deletes the friend. The adapter then drops to
		// one row and the server no longer lists that friend.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		toast(list, R.string.delfriend_succ);
		assertEquals(1, friends.getAdapter().getCount());
		assertFalse(call("action", "getfriends", "UserId", me).contains("lisi"));
	}

	@Test
	public void lettersAreListedNewestFirstAndAnsweredOnTheReplyScreen() throws Exception {
		newUser();
		String sender = prefs().getUserId();
		String senderName = prefs().getLoginname();
		VideoActivity hub = hub();
		String me = prefs().getUserId();
		click(hub, R.id.video_letter);
		final ConnDynamicActivity none = next(hub, ConnDynamicActivity.class);
		waitFor(() -> shows(none, R.id.noletter));
		// Two letters from the same sender; the list must show the later one first.
		call("action", "sendmessage", "sendId", sender, "receiveId", me, "content", "first");
		call("action", "sendmessage", "sendId", sender, "receiveId", me, "content", "second");
		click(hub, R.id.video_letter);
		ConnDynamicActivity letters = next(hub, ConnDynamicActivity.class);
		ListView list = rows(letters, R.id.messageList, 2);
		assertEquals("second", row(list, 0, R.id.msgcontent));
		assertEquals(senderName, row(list, 0, R.id.msgname));
		// The time is formatted as year-month-day hour:minute with zero padding.
		assertTrue(row(list, 0, R.id.msgtime).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		final SendLetterActivity reply = next(letters, SendLetterActivity.class);
		assertEquals(senderName, text(reply, R.id.receive_name));
		assertEquals("second", text(reply, R.id.receive_content));
		click(reply, R.id.send);
		// An empty reply is refused with a toast.
		assertEquals("请输入私信的内容", ShadowToast.getTextOfLatestToast());
		type(reply, R.id.edittext, "收到，谢谢");
		click(reply, R.id.send);
		// The sent text appears on the reply screen once the server answers.
		waitFor(() -> shows(reply, R.id.mycontent));
		toast(reply, R.string.send_letter_success);
		assertEquals(prefs().getLoginname(), text(reply, R.id.myname));
		assertTrue(call("action", "getmessages", "UserId", sender).contains("收到，谢谢"));
	}

	/**
	 * Set by openNear so that a test can feed a location after the screen is set up.
	 */
	private static LocationManager locations;

	/** Opens the nearby screen from the hub, the device having GPS on or no location at all. */
	private static ConnNearActivity openNear(VideoActivity hub, boolean gps) throws Exception {
		click(hub, R.id.video_near);
		waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
		// The controller is built but not yet set up. Providers are configured before onCreate
		// asks for a location.
		ActivityController<ConnNearActivity> controller = Robolectric.buildActivity(ConnNearActivity.class, shadowOf(hub).getNextStartedActivity());
		locations = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locations.getAllProviders()) {
			// With gps true, only the GPS provider is enabled; with false, every provider is
			// disabled.
			shadowOf(locations).setProviderEnabled(provider, gps && provider.equals(LocationManager.GPS_PROVIDER));
		}
		return controller.setup().get();
	}

	@Test
	public void peopleNearbyAreListedByDistanceAddedWrittenToAndViewed() throws Exception {
		newUser();
		String other = prefs().getUserId();
		String otherName = prefs().getLoginname();
		// Stores the other user's position on the server at longitude 116.5, latitude 40.0.
		call("action", "getnear", "UserId", other, "Longitude", "116.5", "Latitude", "40.0");
		VideoActivity hub = hub();
		String me = prefs().getUserId();
		ConnNearActivity near = openNear(hub, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// 0.0001 degrees of longitude at 40° north is roughly 8.5 m. The list shows it rounded as
		// 9 and sorted nearest first, so the other user heads the three rows.
		here.setLongitude(116.5001);
		here.setLatitude(40.0);
		shadowOf(locations).simulateLocation(here);
		ListView people = rows(near, R.id.nearList, 3);
		assertEquals(otherName, row(people, 0, R.id.friend_name));
		assertEquals("9米", row(people, 0, R.id.friend_distance));
		assertEquals("王五", row(people, 1, R.id.friend_name));
		assertEquals("李四", row(people, 2, R.id.friend_name));

		people.performItemClick(people.getChildAt(0), 0, 0);
		AddFriendActivity card = next(near, AddFriendActivity.class);
		assertEquals(otherName, text(card, R.id.add_friend_title));
		assertFalse(shows(card, R.id.ll_video));
		click(card, R.id.ll_add_friend);
		toast(card, R.string.add_friend_succ);
		assertTrue(call("action", "getfriends", "UserId", me).contains(otherName));
		click(card, R.id.ll_send_letter);
		final SendNewLetterActivity letter = next(card, SendNewLetterActivity.class);
		type(letter, R.id.edittext, "hello");
		click(letter, R.id.send);
		waitFor(() -> shows(letter, R.id.ll_sendletter));
		assertEquals(prefs().getLoginname(), text(letter, R.id.myname));
		assertTrue(call("action", "getmessages", "UserId", other).contains("hello"));

		File cache = new File(Environment.getExternalStorageDirectory(), "cache");
		cache.mkdirs();
		// Prefills the avatar cache from the server's file so that the detail screen finds the
		// picture locally.
		FileOutputStream out = new FileOutputStream(new File(cache, MD5Util.MD5(AVATARS + "lisi.jpg") + ".jpg"));
		out.write(StreamTool.read(new URL(AVATARS + "lisi.jpg").openStream()));
		out.close();
		// A long press opens the person's detail screen instead of the card.
		people.getChildAt(2).performLongClick();
		FriendDateActivity date = next(near, FriendDateActivity.class);
		assertEquals("李四", text(date, R.id.friend_title));
		assertEquals("1992-3-8", text(date, R.id.personal_date_birth));
		assertTrue(showsPicture(date, R.id.usericon));
	}

	@Test
	public void peopleNearbyWithoutALocationSaysSo() throws Exception {
		ConnNearActivity near = openNear(hub(), false);
		// With every provider off, the screen toasts a location error and keeps the no-one-near
		// view hidden.
		toast(near, R.string.location_error);
		assertFalse(shows(near, R.id.nonear));
	}
}
