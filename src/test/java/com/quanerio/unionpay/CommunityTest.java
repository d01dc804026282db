/*
 * Robolectric tests drive the community part of the app from the main screen's plates tab and
 * check the rows drawn, the toasts shown and the rows the test server stores. They cover opening a
 * plate's post list and a post's detail, following, supporting, commenting, favouring, deleting,
 * reporting, publishing and reposting. The static helpers chain the usual path: communityTab logs
 * in and switches tab, openPlate taps a grid cell, openPost taps a list row, and menu works the
 * detail's popup. Rows are read by asking an adapter for a fresh view, so a row reflects the data
 * at that moment. Because stored returns the live row, a test can also change seeded data before a
 * screen reads it.
 */
package com.quanerio.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanerio.unionpay.activity.AttentionCommunityActivity;
import com.quanerio.unionpay.activity.ChoosePlateActivity;
import com.quanerio.unionpay.activity.CommunityPostMessageActivity;
import com.quanerio.unionpay.activity.CommunityPostPlateActivity;
import com.quanerio.unionpay.activity.CosThemeActivity;
import com.quanerio.unionpay.activity.LabelActivity;
import com.quanerio.unionpay.activity.LabelReportActivity;
import com.quanerio.unionpay.activity.PublishThemeActivity;
import com.quanerio.unionpay.cnst.Const;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends Device {

	/** Logs zhangsan in and opens the main screen's third tab, the community plates. */
	static MenuMainActivity communityTab() throws Exception {
		// zhangsan is user 1 in the stored rows the tests check.
		MenuMainActivity main = logIn("zhangsan", "123456");
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		// Waiting after the tab switch lets the plate grid fill before callers read it.
		awaitReplies();
		return main;
	}

	/** Row position of an adapter view, as the list would draw it. */
	private static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter build a new row on each call, so two calls give two
		// independent rows; passing an old row instead tests reuse.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The posts list of a screen with a pull-to-refresh list; its row 0 is the list's header. */
	private static ListView posts(View root, int id) {
		// getRefreshableView gives the inner ListView, whose adapter counts the header, so the
		// first post is at position 1.
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** Opens the plate at a grid position of the community tab, then the post at a list row. */
	static CommunityPostMessageActivity openPost(MenuMainActivity main, int plate, int post) throws Exception {
		return openPost(openPlate(main, plate), post);
	}

	private static CommunityPostPlateActivity openPlate(MenuMainActivity main, int plate) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview_online);
		// The click needs the row's view and position; the id argument is left at 0.
		grid.performItemClick(row(grid, plate), plate, 0);
		CommunityPostPlateActivity plateScreen = next(CommunityPostPlateActivity.class);
		awaitReplies();
		return plateScreen;
	}

	private static CommunityPostMessageActivity openPost(CommunityPostPlateActivity plateScreen, int post) throws Exception {
		// The list is found through the decor view of the plate screen.
		ListView posts = posts(plateScreen.getWindow().getDecorView(), R.id.question_list);
		posts.performItemClick(row(posts, post), post, 0);
		CommunityPostMessageActivity detail = next(CommunityPostMessageActivity.class);
		awaitReplies();
		return detail;
	}


	/** Taps the detail's menu button, then an item of the menu it pops up. */
	private static void menu(Activity detail, int item) throws Exception {
		click(detail, R.id.menu_right);
		// The item is looked up in the content of the last popup the application saw, which the
		// menu button has just opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		awaitReplies();
	}

	/** The view under root showing exactly this text. */
	private static View withText(View root, String text) {
		// The search is depth-first in child order and the first exact match wins; null means no
		// view under root shows that text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** LabelActivity, its labels loaded; the device tells it of its window focus once the dialog closes. */
	private static LabelActivity labels() throws Exception {
		LabelActivity labels = next(LabelActivity.class);
		awaitReplies();
		labels.onWindowFocusChanged(true);
		return labels;
	}

	/**
	 * Returns the first row whose two fields both equal the given strings, or null if none does;
	 * naming the same field twice matches on that field alone. Values are compared with
	 * String.equals, so a row holding a non-string value never matches. The row returned is the
	 * server's own map, so put changes the stored data.
	 */
	private static Map<String, Object> stored(String table, String field, String value, String field2, String value2) {
		for (Map<String, Object> row : server.table(table)) {
			if (value.equals(row.get(field)) && value2.equals(row.get(field2))) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void platesOpenTheirPostsToFollowSupportAndComment() throws Exception {
		MenuMainActivity main = communityTab();
		// 积分兑换攻略 without its picture and label
		stored("posts", "post_id", "2", "post_id", "2").put("post_images", "");
		stored("posts", "post_id", "2", "post_id", "2").put("post_tags", "");
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview_online);
		// The seeded data has three plates.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("信用卡", text(row(grid, 0), R.id.textview_title));
		assertEquals("1关注", text(row(grid, 0), R.id.text_focus));

		grid.performItemClick(row(grid, 0), 0, 0);
		CommunityPostPlateActivity plate = next(CommunityPostPlateActivity.class);
		awaitReplies();
		assertEquals("信用卡", text(plate.getWindow().getDecorView(), R.id.attention_title));
		ListView posts = posts(plate.getWindow().getDecorView(), R.id.question_list);
		// newest first, after the list's header
		assertEquals("积分兑换攻略", text(row(posts, 1), R.id.textview_title));
		// This row is built once and clicked further down, after the list has been drawn again.
		View post = row(posts, 2);
		assertEquals("额度提升经验", text(post, R.id.textview_title));
		assertEquals("#额度 ", text(post, R.id.label_attention));
		// a row that showed 额度提升经验's picture and label, drawn again for 积分兑换攻略, shows neither
		final View recycled = row(posts, 2);
		final ImageView picture = (ImageView) recycled.findViewById(R.id.image_question);
		// The picture loads after the row is drawn, so the test waits for the 64-pixel bitmap
		// before reusing the row.
		await(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight() == 64);
		// Redrawing post 2 into that row, after its picture and tags were blanked, must clear
		// both: the label text becomes empty and the picture the default.
		posts.getAdapter().getView(1, recycled, posts);
		assertEquals("", text(recycled, R.id.label_attention));
		assertEquals(R.drawable.ic_pic_default_h, shadowOf(picture.getDrawable()).getCreatedFromResId());

		// Following turns the button to its cancel text, raises the count to include zhangsan and
		// stores a plate_follows row for user 1 and plate 1; a second click undoes all three.
		click(plate, R.id.tv_attention);
		awaitReplies();
		assertEquals("取消关注", text(plate.getWindow().getDecorView(), R.id.tv_attention));
		assertTrue(text(plate.getWindow().getDecorView(), R.id.attention_number).contains("2"));
		assertNotNull(stored("plate_follows", "user_id", "1", "plate_id", "1"));
		click(plate, R.id.tv_attention);
		awaitReplies();
		assertEquals("关注", text(plate.getWindow().getDecorView(), R.id.tv_attention));
		assertNull(stored("plate_follows", "user_id", "1", "plate_id", "1"));

		// Support on 额度提升经验, which is stored as post 1.
		post.findViewById(R.id.do_support).performClick();
		awaitReplies();
		assertToast(plate.getString(R.string.toast_support_ok));
		assertNotNull(stored("post_supports", "post_id", "1", "user_id", "1"));
		// the row drawn again shows the new supporter and count
		View again = row(posts, 2);
		// The fresh row shows two supporters, and the first supporters row names zhangsan.
		assertEquals("2", text(again, R.id.text_focus));
		assertTrue(text(row((ListView) again.findViewById(R.id.lv_people), 0), R.id.tv_vote_names).contains("张三"));

		// The comment bar is the parent of my_comment and must be visible after the tap.
		post.findViewById(R.id.do_comment).performClick();
		// the comment bar, not a row's comment list of the same id
		assertEquals(View.VISIBLE, ((View) plate.findViewById(R.id.my_comment).getParent()).getVisibility());
		type(plate, R.id.my_comment, "很有用");
		click(plate, R.id.send);
		awaitReplies();
		assertToast(plate.getString(R.string.toast_send_ok));
		AdapterView<?> comments = (AdapterView<?>) post.findViewById(R.id.question_lv_comment);
		// The post had one comment; the new one comes second and names its author.
		assertEquals(2, comments.getAdapter().getCount());
		assertTrue(text(row(comments, 1), R.id.item_comment_reply).contains("张三"));
		Map<String, Object> comment = stored("post_comments", "post_id", "1", "comment_content", "很有用");
		assertEquals("1", comment.get("user_id"));

		// pulled down: the list from page 1 again
		pull((PullToRefreshListView) plate.findViewById(R.id.question_list), 300);
		// Pulling down reloads page 1, so the count, header included, stays at four instead of
		// growing.
		assertEquals(4, posts.getAdapter().getCount());
		assertEquals("额度提升经验", text(row(posts, 2), R.id.textview_title));
	}

	@Test
	public void followedAndHotPostsAndTheShop() throws Exception {
		MenuMainActivity main = communityTab();
		click(main, R.id.text_my_attention);
		AttentionCommunityActivity attention = next(AttentionCommunityActivity.class);
		awaitReplies();
		// zhangsan follows the plate 出境游, whose one post is his own, and lisi, who wrote two: newest first
		ListView followed = posts(attention.getWindow().getDecorView(), R.id.question_list);
		// Header and footer rows are taken off so the count covers posts alone.
		assertEquals(3, followed.getAdapter().getCount() - followed.getHeaderViewsCount() - followed.getFooterViewsCount());
		assertEquals("如何开通云闪付", text(row(followed, 1), R.id.textview_title));
		assertEquals("李四", text(row(followed, 1), R.id.question_user_name));
		assertEquals("境外消费返现", text(row(followed, 2), R.id.textview_title));
		assertEquals("张三", text(row(followed, 2), R.id.question_user_name));
		// lisi's 额度提升经验 supported: the row drawn again keeps the new supporter
		row(followed, 3).findViewById(R.id.do_support).performClick();
		awaitReplies();
		assertToast(attention.getString(R.string.toast_support_ok));
		assertTrue(text(row((ListView) row(followed, 3).findViewById(R.id.lv_people), 0), R.id.tv_vote_names).contains("张三"));
		// pulled down, page 1 again; pulled up, a second page, which is empty
		PullToRefreshListView followedPull = (PullToRefreshListView) attention.findViewById(R.id.question_list);
		// Pulling down reloads page 1 and pulling up asks for page 2; as page 2 is empty, both
		// leave three posts.
		pull(followedPull, 300);
		assertEquals(3, followed.getAdapter().getCount() - followed.getHeaderViewsCount() - followed.getFooterViewsCount());
		pull(followedPull, -300);
		assertEquals(3, followed.getAdapter().getCount() - followed.getHeaderViewsCount() - followed.getFooterViewsCount());

		// The second tab shows the hot posts: four of them, ordered by supports and comments.
		click(attention, R.id.layout02);
		awaitReplies();
		// most supports and comments first
		ListView hot = posts(attention.getWindow().getDecorView(), R.id.question_list);
		assertEquals(4, hot.getAdapter().getCount() - hot.getHeaderViewsCount() - hot.getFooterViewsCount());
		assertEquals("如何开通云闪付", text(row(hot, 1), R.id.textview_title));
		assertEquals("额度提升经验", text(row(hot, 2), R.id.textview_title));
		// the followed tab again starts from its first page
		click(attention, R.id.layout01);
		awaitReplies();
		followed = posts(attention.getWindow().getDecorView(), R.id.question_list);
		assertEquals(3, followed.getAdapter().getCount() - followed.getHeaderViewsCount() - followed.getFooterViewsCount());

		// The third tab loads a page rather than awaiting a reply, so idling the main looper is
		// enough.
		click(attention, R.id.layout03);
		shadowOf(Looper.getMainLooper()).idle();
		WebView shop = (WebView) attention.findViewById(R.id.shopWebView);
		// The loaded address is compared with the constant, not with a literal.
		assertEquals(Const.WAP_SHOP_URL, shadowOf(shop).getLastLoadedUrl());
	}

	@Test
	public void postDetailSupportCommentFavourDeleteAndReport() throws Exception {
		MenuMainActivity main = communityTab();
		// Plate 0's row 2 is lisi's post, so the menu below offers report rather than delete.
		CommunityPostMessageActivity detail = openPost(main, 0, 2);
		assertEquals("额度提升经验", text(detail.getWindow().getDecorView(), R.id.textview_title));
		assertEquals("李四", text(detail.getWindow().getDecorView(), R.id.question_user_name));
		// Support and its undo each change the shown count by one and add, then remove, the
		// post_supports row.
		click(detail, R.id.do_support);
		awaitReplies();
		assertToast(detail.getString(R.string.toast_support_ok));
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.text_focus));
		assertNotNull(stored("post_supports", "post_id", "1", "user_id", "1"));
		click(detail, R.id.do_support);
		awaitReplies();
		assertToast(detail.getString(R.string.toast_support_cancel_ok));
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.text_focus));
		assertNull(stored("post_supports", "post_id", "1", "user_id", "1"));

		click(detail, R.id.do_comment);
		type(detail, R.id.my_comment, "支持");
		click(detail, R.id.send);
		awaitReplies();
		assertToast(detail.getString(R.string.toast_send_ok));
		// The one existing comment plus the new one.
		assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.question_lv_comment)).getAdapter().getCount());
		assertEquals("1", stored("post_comments", "post_id", "1", "comment_content", "支持").get("user_id"));

		// another's post: repost or report
		menu(detail, R.id.report);
		LabelReportActivity report = next(LabelReportActivity.class);
		ListView reasons = (ListView) report.findViewById(R.id.listView);
		// The first reason is the one stored as acc_content; rel_type 1 with rel_id 1 ties the
		// report to post 1.
		reasons.performItemClick(row(reasons, 0), 0, 0);
		awaitReplies();
		assertToast(report.getString(R.string.toast_send_ok));
		assertTrue(report.isFinishing());
		Map<String, Object> accusation = stored("accusations", "rel_type", "1", "rel_id", "1");
		assertEquals("1", accusation.get("user_id"));
		assertEquals("垃圾广告", accusation.get("acc_content"));

		// zhangsan's own post in 出境游: a first comment shows, favourite (once only) and delete
		CommunityPostPlateActivity travel = openPlate(main, 1);
		// Row 1 of 出境游 is zhangsan's own post, post 3.
		detail = openPost(travel, 1);
		assertEquals("境外消费返现", text(detail.getWindow().getDecorView(), R.id.textview_title));
		// With no comments the comment area is hidden, and the first comment shows it.
		assertEquals(View.GONE, detail.findViewById(R.id.comment_layout).getVisibility());
		click(detail, R.id.do_comment);
		type(detail, R.id.my_comment, "一路顺风");
		click(detail, R.id.send);
		awaitReplies();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_layout).getVisibility());
		menu(detail, R.id.favor);
		assertToast(detail.getString(R.string.toast_favor_ok));
		assertNotNull(stored("favorites", "user_id", "1", "item_id", "3"));
		// A second favour of the same post is refused with a different toast.
		menu(detail, R.id.favor);
		assertToast("您已经收藏过了");
		// Deleting closes the detail and removes post 3 from the stored posts.
		menu(detail, R.id.del);
		assertToast(detail.getString(R.string.toast_del_ok));
		assertTrue(detail.isFinishing());
		assertNull(stored("posts", "post_id", "3", "user_id", "1"));
		// the deleted post tapped again in the plate's list does not come; its menu shows nothing
		detail = openPost(travel, 1);
		// The plate's list still holds the deleted post's row; opening it shows the not-found
		// toast.
		assertToast("帖子不存在");
		PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(detail, R.id.menu_right);
		// The menu button opens no new popup, so the latest popup is still the same object.
		assertSame(shown, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void publishAPostWithALabelAndAPicture() throws Exception {
		MenuMainActivity main = communityTab();
		// The main screen's menu button starts publishing by choosing a plate; grid cell 2 is
		// plate 3.
		click(main, R.id.menu_right);
		ChoosePlateActivity choose = next(ChoosePlateActivity.class);
		awaitReplies();
		AdapterView<?> plates = (AdapterView<?>) choose.findViewById(R.id.gridview);
		plates.performItemClick(row(plates, 2), 2, 0);
		PublishThemeActivity publish = next(PublishThemeActivity.class);
		click(publish, R.id.menu_right);
		// Sending without a title is refused before any reply is awaited.
		assertToast(publish.getString(R.string.publish_title_error));

		click(publish, R.id.label_layout);
		LabelActivity labels = labels();
		withText(labels.findViewById(R.id.label_container), "云闪付").performClick();
		click(labels, R.id.menu_right);
		// The chosen label comes back to the publish screen through the result.
		returnResult(labels, publish);
		assertNotNull(withText(publish.findViewById(R.id.choose_container), "云闪付"));

		// the gallery answers with a picture of its own
		File picture = new File(publish.getCacheDir(), "gallery.png");
		// A seeded picture copied into the cache directory is what the gallery returns below.
		Files.copy(new File("stubs/server/images/p2.png").toPath(), picture.toPath());
		click(publish, R.id.choose_pic);
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick is answered by hand with a file Uri, as a gallery would answer it.
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		awaitReplies();
		assertEquals(View.VISIBLE, publish.findViewById(R.id.first_image).getVisibility());

		type(publish, R.id.report_title, "云闪付乘车");
		type(publish, R.id.report_content, "刷码坐地铁");
		click(publish, R.id.menu_right);
		awaitReplies();
		assertToast(publish.getString(R.string.publish_send_ok));
		assertTrue(publish.isFinishing());
		Map<String, Object> post = stored("posts", "post_title", "云闪付乘车", "plate_id", "3");
		assertEquals("1", post.get("user_id"));
		// post_tags holds label ids; 5 is the id of the label chosen above.
		assertEquals("5", post.get("post_tags"));

		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview_online);
		grid.performItemClick(row(grid, 2), 2, 0);
		CommunityPostPlateActivity plate = next(CommunityPostPlateActivity.class);
		awaitReplies();
		// Reopened, the plate lists the new post first, with its label.
		View first = row(posts(plate.getWindow().getDecorView(), R.id.question_list), 1);
		assertEquals("云闪付乘车", text(first, R.id.textview_title));
		assertEquals("#云闪付 ", text(first, R.id.label_attention));
		// the picture is served under the name the upload answered
		assertTrue(String.valueOf(post.get("post_images")).matches("\\w+\\.jpg"));
	}

	@Test
	public void repostWithLabelsChosenAddedAndRemoved() throws Exception {
		MenuMainActivity main = communityTab();
		// an original of 600 characters, the repost's content keeps 500 of them
		stored("posts", "post_id", "1", "post_id", "1").put("post_content", "额".repeat(600));
		CommunityPostMessageActivity detail = openPost(main, 0, 2);
		menu(detail, R.id.relay);
		CosThemeActivity repost = next(CosThemeActivity.class);
		// The repost screen prefills a prefixed title, cuts the content to 500 of the 600
		// characters set above, and preselects the original's label.
		assertEquals("[转]额度提升经验", text(repost.getWindow().getDecorView(), R.id.report_title));
		assertEquals("额".repeat(500), text(repost.getWindow().getDecorView(), R.id.report_content));
		assertNotNull(withText(repost.findViewById(R.id.choose_container), "额度"));

		click(repost, R.id.label_layout);
		LabelActivity labels = labels();
		withText(labels.findViewById(R.id.label_container), "积分").performClick();
		type(labels, R.id.label_text_edit, "分期");
		click(labels, R.id.add_lable);
		awaitReplies();
		assertToast(labels.getString(R.string.label_submit_success));
		// Chosen labels carry a trailing cross mark, and tapping one removes it from the chosen
		// row.
		withText(labels.findViewById(R.id.choose_container), "额度\u2716\ufe0f").performClick();
		assertNull(withText(labels.findViewById(R.id.choose_container), "额度\u2716\ufe0f"));
		click(labels, R.id.menu_right);
		returnResult(labels, repost);
		View chosen = repost.findViewById(R.id.choose_container);
		assertNull(withText(chosen, "额度"));
		assertNotNull(withText(chosen, "积分"));
		assertNotNull(withText(chosen, "分期"));

		click(repost, R.id.menu_right);
		// Sending asks for confirmation in a popup, and its yes button sends.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yes).performClick();
		awaitReplies();
		assertToast(repost.getString(R.string.toast_do_ok));
		assertTrue(repost.isFinishing());
		Map<String, Object> post = stored("posts", "relay_post_id", "1", "relay_flag", "1");
		assertEquals("[转]额度提升经验", post.get("post_title"));
		// post_tags joins tag ids with "-": 2 for the label picked, then the new tag's id, giving
		// 2-7 if that id is 7.
		assertEquals("2-" + stored("tags", "tag_name", "分期", "tag_name", "分期").get("tag_id"), post.get("post_tags"));

		// the plate's list, opened again, starts with the repost and its original's picture
		CommunityPostMessageActivity again = openPost(main, 0, 1);
		// The repost is now the plate's newest post, at row 1.
		assertEquals("[转]额度提升经验", text(again.getWindow().getDecorView(), R.id.textview_title));
		// The repost keeps its original's picture.
		assertEquals("p4.png", post.get("post_images"));
	}

	@Test
	public void anEmptyCommentIsRefused() throws Exception {
		CommunityPostMessageActivity detail = openPost(communityTab(), 0, 2);
		// The comment count before the empty send, used to prove that nothing was stored.
		int comments = server.table("post_comments").size();
		click(detail, R.id.do_comment);
		click(detail, R.id.send);
		awaitReplies();
		assertToast(detail.getString(R.string.toast_send_fail));
		assertEquals(comments, server.table("post_comments").size());
		// The detail still shows only the one existing comment.
		assertEquals(1, ((AdapterView<?>) detail.findViewById(R.id.question_lv_comment)).getAdapter().getCount());
	}
}
