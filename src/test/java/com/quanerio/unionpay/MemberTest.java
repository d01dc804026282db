/*
 * Drives the member screens end to end against the local service that Device restarts before each
 * test. Each test logs in, walks from the drawer or a post to a screen, taps as a finger would,
 * waits for the replies, and then checks both the views and the rows the service stored. Helpers
 * read lists back as short tagged strings, so a whole screen compares in one assertion. Rows are
 * added straight into server.table between steps to mimic other members acting meanwhile.
 * offline() and online() swap the service address to exercise failed requests, and the nested
 * provider answers media URIs for camera and gallery results.
 */
package com.quanerio.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanerio.unionpay.activity.EditTextSearchActivity;
import com.quanerio.unionpay.activity.LocalCitySelectorActivity;
import com.quanerio.unionpay.activity.MemberInformationActivity;
import com.quanerio.unionpay.activity.MyAttentionActivity;
import com.quanerio.unionpay.activity.MyFansActivity;
import com.quanerio.unionpay.activity.NeighborAttentionActivity;
import com.quanerio.unionpay.activity.NeighborComplaintActivity;
import com.quanerio.unionpay.activity.NeighborFansActivity;
import com.quanerio.unionpay.activity.NeighborSettingActivity;
import com.quanerio.unionpay.activity.PersonalHomePageActivity;
import com.quanerio.unionpay.activity.ProfessionSelectActivity;
import com.quanerio.unionpay.activity.SendMessageActivity;
import com.quanerio.unionpay.activity.SetInfoActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The personal page, other members, follows and fans, the blacklist and chat, from the drawer or a post. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest extends Device {
	/**
	 * The drawer screen from the last log-in, which the openPersonalPage and backToDrawer helpers
	 * act on.
	 */
	private MenuMainActivity main;

	/** Logs in and opens the personal page from the drawer. */
	private PersonalHomePageActivity personalPage(String user) throws Exception {
		// Every seeded account used here logs in with the same password.
		main = logIn(user, "123456");
		return openPersonalPage();
	}

	private PersonalHomePageActivity openPersonalPage() throws Exception {
		click(main, R.id.user_layout);
		PersonalHomePageActivity page = next(PersonalHomePageActivity.class);
		awaitReplies();
		return page;
	}

	/** Back on the drawer after the screens above it have closed. */
	private void backToDrawer() {
		// Resuming the drawer by hand makes it refresh what it shows, such as the nickname and
		// head image changed on screens above it.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
	}

	/** Requests go to a closed port from now on, as when the network is down; online() ends it. */
	private static void offline() {
		// Nothing listens on port 1, so each request fails to connect instead of reaching the
		// service.
		System.setProperty("quanerio.server", "http://127.0.0.1:1");
	}

	private static void online() {
		// Points back at the running service, whose url() can change after a restart.
		System.setProperty("quanerio.server", server.url());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The shown row of position (the pull-to-refresh header is position 0). */
	private static View row(Activity activity, int listId, int position) {
		ListView list = list(activity, listId);
		// A null convertView makes the adapter build a fresh row, independent of what the list has
		// laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static int resourceOf(ImageView image) {
		// Images are compared by the resource they were made from, not by their pixels.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** A follow or fans list as shown: each name, then "+" when followed, "-" when not. */
	private static List<String> users(Activity activity) {
		List<String> users = new ArrayList<>();
		ListAdapter adapter = list(activity, R.id.lv_my_attentionlist).getAdapter();
		// Starts at 1 to skip the header, and rows without a name view, such as a loading footer,
		// are left out.
		for (int i = 1; i < adapter.getCount(); i++) {
			View row = row(activity, R.id.lv_my_attentionlist, i);
			TextView name = (TextView) row.findViewById(R.id.attention_user_name);
			if (name != null) {
				// The fans icon marks a member the logged-in user follows.
				boolean followed = resourceOf((ImageView) row.findViewById(R.id.img_iffans)) == R.drawable.fensi_friend;
				users.add(name.getText() + (followed ? "+" : "-"));
			}
		}
		return users;
	}

	/** Device's pull on a follow or fans list: down at its top (refresh) or up at its end (next page). */
	private static void pull(Activity activity, boolean down) throws Exception {
		// 300 pixels either way is far enough for the list to trigger a refresh or a next page.
		pull((PullToRefreshListView) activity.findViewById(R.id.lv_my_attentionlist), down ? 300 : -300);
	}

	/** A pull-up while the network is down, then one when it is back. */
	private static void pullUpOfflineThenOnline(Activity activity) throws Exception {
		// The failed pull-up must not lose the list or its paging, so the next pull-up still
		// fetches the following page.
		offline();
		pull(activity, false);
		online();
		pull(activity, false);
	}

	/** Twenty members who signed up without a picture: 会员4 to 会员23. */
	private static void newMembers() {
		// Ids 4 to 23 give exactly twenty members, with no user_image column.
		for (int id = 4; id < 24; id++) {
			// Wrapped in a HashMap because Map.of is immutable and the table's rows may be changed
			// later.
			server.table("users").add(new HashMap<String, Object>(Map.of("user_id", "" + id, "user_nickname", "会员" + id)));
		}
	}

	/** userId follows otherId, as his tap elsewhere would have stored it. */
	private static void follow(Object userId, Object otherId) {
		// Ids are stored as strings, matching how the seeded rows and follows() compare them.
		server.table("user_follows").add(new HashMap<String, Object>(Map.of("user_id", "" + userId, "attent_user_id", "" + otherId)));
	}

	private static boolean follows(String userId, String otherId) {
		for (Map<String, Object> follow : server.table("user_follows")) {
			// Compares with equals on strings, so a numeric value stored in a row would never
			// match.
			if (userId.equals(follow.get("user_id")) && otherId.equals(follow.get("attent_user_id"))) {
				return true;
			}
		}
		return false;
	}

	private static void awaitImageWidth(final ImageView image, final int width) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Image loads finish on other threads, so the helper polls until a bitmap of the
				// expected width is in place; the width tells one picture from another, for
				// example 64 for a seeded avatar against 40 for the camera shot.
				return image.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width;
			}
		});
	}

	/** A picture as a camera or the gallery leaves it: a solid PNG of the given size. */
	private static void writePicture(String path, int width, int height) throws Exception {
		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				picture.setRGB(x, y, 0x3366cc);
			}
		}
		// Written as a real PNG file, so the app decodes it as it would a camera or gallery file.
		ImageIO.write(picture, "png", new File(path));
	}

	/**
	 * The device's media store: the files it has scanned (the camera's output, which the system
	 * turns into a content URI for apps of this target SDK) and the gallery's pictures.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Static and shared by every use in the run, which is why the avatar test clears it first.
		 */
		static final List<String> files = new ArrayList<>();

		static Uri add(String path) {
			files.add(path);
			// The URI ends in the file's index in the list; the first file added gets
			// …/images/media/0 on the external content URI.
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(files.size() - 1));
		}

		static String file(Uri uri) {
			// Reverses add(), and a URI that add() did not produce fails here.
			return files.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		/**
		 * Registers the given path and hands its new content URI back under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns one row with only the DATA column filled, so the projection must include
			// DATA and the other columns come back null.
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] values = new Object[projection.length];
			values[Arrays.asList(projection).indexOf(MediaStore.Images.Media.DATA)] = file(uri);
			cursor.addRow(values);
			return cursor;
		}

		/**
		 * Every file served here is a PNG, whatever the URI.
		 */
		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void personalPageEditsAreSavedAndShownAgain() throws Exception {
		// The seeded profile of user 1, loaded from the service when the page opens.
		PersonalHomePageActivity page = personalPage("zhangsan");
		assertEquals("张三", text(page, R.id.user_nickname));
		assertEquals("13800000001", text(page, R.id.user_tel));
		assertEquals("zhangsan@example.com", text(page, R.id.textview_email));
		assertEquals("上海", text(page, R.id.textview_location_city));
		assertEquals("教师", text(page, R.id.textview_profession));
		assertEquals("1990-05-01", text(page, R.id.textview_birthdate));
		assertEquals("男", text(page, R.id.textview_category));
		assertEquals("2", text(page, R.id.fansNum));
		assertEquals("1", text(page, R.id.attentsNum));

		click(page, R.id.user_nickname);
		SetInfoActivity set = next(SetInfoActivity.class);
		type(set, R.id.edit_info, "张小三");
		click(set, R.id.menu_right);
		// Each edit is passed back as a screen result; nothing is saved until back is pressed.
		returnResult(set, page);

		click(page, R.id.btn_email);
		set = next(SetInfoActivity.class);
		// The email editor must offer an email keyboard.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((TextView) set.findViewById(R.id.edit_info)).getInputType());
		// An address without "@" is refused with a toast and the screen stays, so the second
		// attempt runs on the same screen.
		type(set, R.id.edit_info, "zhangsan.example.org");
		click(set, R.id.menu_right);
		assertToast(set.getString(R.string.set_mail_er));
		type(set, R.id.edit_info, "zs@example.org");
		click(set, R.id.menu_right);
		awaitReplies();
		returnResult(set, page);

		click(page, R.id.user_tel);
		set = next(SetInfoActivity.class);
		type(set, R.id.edit_info, "13900000001");
		click(set, R.id.menu_right);
		returnResult(set, page);

		click(page, R.id.btn_location_city);
		LocalCitySelectorActivity city = next(LocalCitySelectorActivity.class);
		// Row 1 is the second city in the list, which the page then shows.
		shadowOf((ListView) city.findViewById(R.id.listview_city)).performItemClick(1);
		returnResult(city, page);
		assertEquals("北京", text(page, R.id.textview_location_city));
		click(page, R.id.btn_location_city);
		city = next(LocalCitySelectorActivity.class);
		click(city, R.id.layout_relative_search);
		EditTextSearchActivity search = next(EditTextSearchActivity.class);
		type(search, R.id.editText_search, "浙");
		// Typing filters the suggestions, and row 0 is the first match.
		shadowOf((ListView) search.findViewById(R.id.listview_selector)).performItemClick(0);
		// Results travel back one screen at a time: search to city picker, then city picker to the
		// personal page.
		returnResult(search, city);
		returnResult(city, page);
		assertEquals("浙江", text(page, R.id.textview_location_city));

		click(page, R.id.btn_professional);
		ProfessionSelectActivity profession = next(ProfessionSelectActivity.class);
		shadowOf((ListView) profession.findViewById(R.id.listview_professional)).performItemClick(1);
		returnResult(profession, page);

		click(page, R.id.btn_birth_date);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so (1991, 6, 15) is stored as 1991-07-15.
		date.updateDate(1991, 6, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(page, R.id.btn_gender);
		AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
		// Option 1 is stored as gender "0" and then shown as 女, while the seed showed 男.
		shadowOf(gender).clickOnItem(1);

		// Back sends every pending edit in one update, confirmed by the toast and the finished
		// page.
		click(page, R.id.menu_back);
		awaitReplies();
		assertToast(page.getString(R.string.toast_person_update_ok));
		assertTrue(page.isFinishing());
		// Row 0 of users is the logged-in member.
		Map<String, Object> user = server.table("users").get(0);
		assertEquals("张小三", user.get("user_nickname"));
		assertEquals("zs@example.org", user.get("user_email"));
		assertEquals("13900000001", user.get("user_tel"));
		assertEquals("浙江", user.get("user_province_name"));
		// The province is stored by both name and id.
		assertEquals("11", user.get("user_province_id"));
		assertEquals("律师,法务", user.get("user_profession"));
		assertEquals("1991-07-15", user.get("user_birthday"));
		assertEquals("0", user.get("user_gender"));

		backToDrawer();
		assertEquals("张小三", text(main, R.id.nick_name));
		page = openPersonalPage();
		assertEquals("张小三", text(page, R.id.user_nickname));
		assertEquals("zs@example.org", text(page, R.id.textview_email));
		assertEquals("13900000001", text(page, R.id.user_tel));
		assertEquals("浙江", text(page, R.id.textview_location_city));
		assertEquals("律师,法务", text(page, R.id.textview_profession));
		assertEquals("1991-07-15", text(page, R.id.textview_birthdate));
		assertEquals("女", text(page, R.id.textview_category));

		// the page not loaded: the city opens nothing, and back after an edit leaves it
		click(page, R.id.menu_back);
		backToDrawer();
		offline();
		page = openPersonalPage();
		click(page, R.id.btn_location_city);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		click(page, R.id.btn_gender);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(page, R.id.menu_back);
		assertTrue(page.isFinishing());
		// Restores the address so that later steps reach the service.
		online();
	}

	@Test
	public void avatarFromTheCameraAndTheAlbumIsUploadedAndShown() throws Exception {
		// File indexes restart at 0, so URIs from earlier tests cannot point at stale paths.
		Media.files.clear();
		// MediaStore URIs use the "media" authority, so registering under it routes them to Media.
		Robolectric.setupContentProvider(Media.class, "media");
		PersonalHomePageActivity page = personalPage("lisi");
		ImageView avatar = (ImageView) page.findViewById(R.id.user_image);
		// User 2's seeded avatar is 64 pixels wide.
		awaitImageWidth(avatar, 64);

		click(page, R.id.user_image);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.camera).performClick();
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names an output URI; the test writes the photo where that URI leads,
		// as a camera app would.
		writePicture(Media.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 40, 30);
		// The camera result carries no data, since the picture was already written to the output
		// URI.
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		awaitReplies();
		assertToast(page.getString(R.string.toast_update_ok));
		awaitImageWidth(avatar, 40);
		// Row 1 of users is the logged-in member here, and a new upload replaces the seeded image
		// name.
		String stored = (String) server.table("users").get(1).get("user_image");
		assertNotEquals("u2.png", stored);

		click(page, R.id.user_image);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.album).performClick();
		Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		String picked = new File(page.getCacheDir(), "picked.png").getPath();
		writePicture(picked, 50, 20);
		// The gallery answers with the picked picture's content URI as data.
		shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Media.add(picked)));
		awaitReplies();
		awaitImageWidth(avatar, 50);
		// Each upload stores under a new name, different from the camera's.
		assertNotEquals(stored, server.table("users").get(1).get("user_image"));

		click(page, R.id.menu_back);
		backToDrawer();
		// The drawer's head image follows the new avatar after returning.
		awaitImageWidth((ImageView) main.findViewById(R.id.head_image), 50);

		// the session ends (the service starts afresh): an upload then asks for a new log-in
		page = openPersonalPage();
		// A fresh service knows no session, so the next upload is refused and the app asks for a
		// new log-in.
		stopServer();
		startServer();
		click(page, R.id.user_image);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.album).performClick();
		album = shadowOf(page).getNextStartedActivityForResult().intent;
		writePicture(picked, 50, 20);
		shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Media.add(picked)));
		awaitReplies();
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherMemberIsFollowedBlacklistedAndComplainedAbout() throws Exception {
		// lisi's post 额度提升经验 in the plate 信用卡: its author, first while his page cannot load
		Activity post = CommunityTest.openPost(CommunityTest.communityTab(), 0, 2);
		// Offline, the member page fails to load, and its settings, picture and message buttons
		// then open nothing.
		offline();
		click(post, R.id.question_user_headimg);
		MemberInformationActivity member = next(MemberInformationActivity.class);
		awaitReplies();
		click(member, R.id.more_setting);
		click(member, R.id.img_user);
		click(member, R.id.to_msg);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		online();
		click(post, R.id.question_user_headimg);
		member = next(MemberInformationActivity.class);
		awaitReplies();
		assertEquals("李四", text(member, R.id.tv_name));
		assertEquals("女", text(member, R.id.user_sex));
		assertEquals("北京", text(member, R.id.user_place));
		assertEquals("医生", text(member, R.id.user_work));
		assertEquals("2", text(member, R.id.tv_fansnumber));
		assertEquals("2", text(member, R.id.tv_attentnumber));
		// The seed already has user 1 following user 2.
		assertEquals(member.getString(R.string.user_attentioned), text(member, R.id.attent_text));

		// The button toggles: first tap unfollows, second follows again; the stored rows are
		// checked after each.
		click(member, R.id.to_attent);
		awaitReplies();
		assertEquals(member.getString(R.string.user_addattention), text(member, R.id.attent_text));
		assertFalse(follows("1", "2"));
		click(member, R.id.to_attent);
		awaitReplies();
		assertEquals(member.getString(R.string.user_attentioned), text(member, R.id.attent_text));
		assertTrue(follows("1", "2"));

		click(member, R.id.layout_to_attention);
		NeighborAttentionActivity hisFollows = next(NeighborAttentionActivity.class);
		awaitReplies();
		assertEquals(Arrays.asList("王五-", "张三-"), users(hisFollows));
		// Tapping row 1 follows that member (id 3) on behalf of the logged-in user.
		shadowOf(list(hisFollows, R.id.lv_my_attentionlist)).performItemClick(1);
		awaitReplies();
		assertEquals(Arrays.asList("王五+", "张三-"), users(hisFollows));
		assertTrue(follows("1", "3"));
		// he follows 20 new members: a pull-down shows them alone (newest first), a pull-up the two before
		newMembers();
		// Follows added one after another, so the newest-first list puts them ahead of the two
		// seeded ones.
		for (int id = 4; id < 24; id++) follow(2, id);
		pull(hisFollows, true);
		// A page holds twenty entries, so the refresh shows only the new members.
		assertEquals(20, users(hisFollows).size());
		pullUpOfflineThenOnline(hisFollows);
		// The pull-up appended the two older entries at positions 20 and 21.
		assertEquals(Arrays.asList("王五+", "张三-"), users(hisFollows).subList(20, 22));

		click(member, R.id.layout_to_fans);
		NeighborFansActivity hisFans = next(NeighborFansActivity.class);
		awaitReplies();
		assertEquals(Arrays.asList("张三-", "王五+"), users(hisFans));
		// Row 2 is the member with id 3, followed since the step above; the tap unfollows him.
		shadowOf(list(hisFans, R.id.lv_my_attentionlist)).performItemClick(2);
		awaitReplies();
		assertEquals(Arrays.asList("张三-", "王五-"), users(hisFans));
		assertFalse(follows("1", "3"));
		for (int id = 4; id < 24; id++) follow(id, 2);
		pull(hisFans, true);
		assertEquals(20, users(hisFans).size());
		pullUpOfflineThenOnline(hisFans);
		assertEquals(Arrays.asList("张三-", "王五-"), users(hisFans).subList(20, 22));

		click(member, R.id.more_setting);
		NeighborSettingActivity settings = next(NeighborSettingActivity.class);
		click(settings, R.id.toggleButton);
		awaitReplies();
		assertToast(settings.getString(R.string.toast_do_ok));
		// The seed holds one blacklist row, and the toggle appends the second for member 2.
		assertEquals(2, server.table("blacklist").size());
		assertEquals("2", server.table("blacklist").get(1).get("black_user_id"));
		click(settings, R.id.toggleButton);
		awaitReplies();
		assertEquals(1, server.table("blacklist").size());
		offline();
		click(settings, R.id.toggleButton);
		awaitReplies();
		assertToast(settings.getString(R.string.app_connnect_failure));
		// A failed request shows the connection toast and puts the toggle back to unchecked.
		assertFalse(((ToggleButton) settings.findViewById(R.id.toggleButton)).isChecked());
		online();
		click(settings, R.id.toggleButton);
		awaitReplies();
		assertEquals(2, server.table("blacklist").size());

		click(settings, R.id.report);
		NeighborComplaintActivity complaint = next(NeighborComplaintActivity.class);
		// Reason row 1 is stored as com_type "2" with its text as the content.
		shadowOf((ListView) complaint.findViewById(R.id.listview)).performItemClick(1);
		awaitReplies();
		assertToast(complaint.getString(R.string.toast_send_ok));
		assertTrue(complaint.isFinishing());
		Map<String, Object> stored = server.table("complaints").get(0);
		assertEquals("1", stored.get("user_id"));
		assertEquals("2", stored.get("rel_id"));
		assertEquals("2", stored.get("com_type"));
		assertEquals("广告营销", stored.get("com_content"));
	}

	/** The conversation as shown, oldest first: "> " before one's own messages, "< " before the other's. */
	private static List<String> messages(SendMessageActivity chat) {
		List<String> messages = new ArrayList<>();
		ListAdapter adapter = list(chat, R.id.msg_list).getAdapter();
		for (int i = 1; i < adapter.getCount(); i++) {
			TextView message = (TextView) row(chat, R.id.msg_list, i).findViewById(R.id.msg);
			if (message != null) {
				// Only the logged-in user's own messages use the right-hand bubble.
				boolean own = shadowOf(message.getBackground()).getCreatedFromResId() == R.drawable.ic_msg_right;
				messages.add((own ? "> " : "< ") + message.getText());
			}
		}
		return messages;
	}

	/** The message box (the rows' texts have its id too). */
	private static TextView input(SendMessageActivity chat) {
		// Searching inside the input bar avoids matching a row's text view with the same id.
		return (TextView) chat.findViewById(R.id.comment_layout).findViewById(R.id.msg);
	}

	@Test
	public void chatWithAMemberShowsBothSidesNewestLast() throws Exception {
		PersonalHomePageActivity page = personalPage("zhangsan");
		click(page, R.id.layout_my_fans);
		MyFansActivity fans = next(MyFansActivity.class);
		awaitReplies();
		// Row 2 is the second fan; tapping the name opens that member's page.
		row(fans, R.id.lv_my_attentionlist, 2).findViewById(R.id.attention_user_name).performClick();
		MemberInformationActivity member = next(MemberInformationActivity.class);
		awaitReplies();
		click(member, R.id.to_msg);
		SendMessageActivity chat = next(SendMessageActivity.class);
		awaitReplies();
		assertEquals("李四", text(chat, R.id.menu_title));
		assertEquals(Arrays.asList("< 你好，张三", "> 你好，李四", "< 周末一起去书店吗？"), messages(chat));

		// An empty message is refused with a toast and sends nothing: the table keeps its four
		// seeded rows.
		click(chat, R.id.send);
		assertToast(chat.getString(R.string.toast_msg_null));
		assertEquals(4, server.table("chat_msgs").size());

		input(chat).setText("好的，周六见");
		click(chat, R.id.send);
		// awaitReplies ends by running the main looper, which can start another request, so a
		// second call waits for that one too.
		awaitReplies();
		awaitReplies();
		assertToast(chat.getString(R.string.toast_msg_ok));
		assertEquals("", input(chat).getText().toString());
		assertEquals(Arrays.asList("< 你好，张三", "> 你好，李四", "< 周末一起去书店吗？", "> 好的，周六见"), messages(chat));
		// Index 4 is the first row after the four seeded messages.
		Map<String, Object> sent = server.table("chat_msgs").get(4);
		assertEquals("1", sent.get("user_id"));
		assertEquals("2", sent.get("dest_user_id"));
		assertEquals("好的，周六见", sent.get("msg_content"));
	}

	@Test
	public void myFollowsAndMyFansToggleFollowing() throws Exception {
		PersonalHomePageActivity page = personalPage("zhangsan");
		click(page, R.id.layout_my_attention);
		MyAttentionActivity follows = next(MyAttentionActivity.class);
		awaitReplies();
		assertEquals(Arrays.asList("李四+"), users(follows));
		// he follows a new member meanwhile: a pull-down shows him; his row drawn in 李四's shows no picture
		newMembers();
		// User 1 now follows member 4 as well, outside the app.
		follow(1, 4);
		pull(follows, true);
		assertEquals(Arrays.asList("会员4+", "李四+"), users(follows));
		View lisi = row(follows, R.id.lv_my_attentionlist, 2);
		ImageView avatar = (ImageView) lisi.findViewById(R.id.attention_user_headimg);
		awaitImageWidth(avatar, 64);
		// Reuses the loaded row as convertView for a member without a picture; the avatar must
		// fall back to the default icon rather than keep the old bitmap.
		list(follows, R.id.lv_my_attentionlist).getAdapter().getView(1, lisi, list(follows, R.id.lv_my_attentionlist));
		assertEquals(R.drawable.ic_head_image_default, resourceOf(avatar));
		// Tapping a followed row unfollows that member, and it leaves the list.
		shadowOf(list(follows, R.id.lv_my_attentionlist)).performItemClick(2);
		awaitReplies();
		assertEquals(Arrays.asList("会员4+"), users(follows));
		assertFalse(follows("1", "2"));

		click(page, R.id.layout_my_fans);
		MyFansActivity fans = next(MyFansActivity.class);
		awaitReplies();
		assertEquals(Arrays.asList("王五-", "李四-"), users(fans));
		// Row 1 is a fan not yet followed; the tap follows him back.
		shadowOf(list(fans, R.id.lv_my_attentionlist)).performItemClick(1);
		awaitReplies();
		assertEquals(Arrays.asList("王五+", "李四-"), users(fans));
		assertTrue(follows("1", "3"));
		// the 20 new members follow him: a pull-down shows them alone (newest first), a pull-up the two before
		for (int id = 4; id < 24; id++) follow(id, 1);
		pull(fans, true);
		assertEquals(20, users(fans).size());
		pullUpOfflineThenOnline(fans);
		assertEquals(Arrays.asList("王五+", "李四-"), users(fans).subList(20, 22));
	}
}
