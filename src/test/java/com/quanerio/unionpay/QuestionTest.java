/*
 * Drives the questions tab end to end under Robolectric: each test logs zhangsan in through
 * questionsTab, acts on the question list, the detail screen or the publish screen, and checks
 * both what is shown and the rows that land in server.table. The list helpers work on the inner
 * ListView and leave out its loading header and footer. texts and textOf read what the nested
 * comment and supporter lists show, and pull imitates a finger drag that refreshes or loads the
 * next page. The tests rely on shared data: the first-listed question has id 22, two comments and
 * the supporters 张三 and 王五, and there are 22 questions in all, 20 of them on the first page.
 */
package com.quanerio.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanerio.unionpay.activity.PublishQuestionActivity;
import com.quanerio.unionpay.activity.QuestionDetailActivity;
import com.quanerio.unionpay.activity.ShowImagesZoom;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest extends Device {

	/** Logs zhangsan in and opens the main screen's second tab, the questions. */
	private static MenuMainActivity questionsTab() throws Exception {
		// The comments and favourites made later are checked against user_id "1", the id this
		// login has in the server's tables.
		MenuMainActivity main = logIn("zhangsan", "123456");
		((FragmentTabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		// Waiting here means the first page is already in the list when a test counts rows or
		// reads the first one.
		awaitReplies();
		return main;
	}

	private static ListView questionList(MenuMainActivity main) {
		// question_list is the wrapper that takes the drag gestures in pull; the rows live in the
		// ListView with the platform id android.R.id.list inside it.
		return (ListView) main.findViewById(R.id.question_list).findViewById(android.R.id.list);
	}

	/** The question rows the list holds (its loading header and footer left out). */
	private static int rows(ListView list) {
		// getCount includes header and footer views, so with one of each a count of 22 gives 20
		// question rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The first question row on the screen. */
	private static View firstRow(ListView list) {
		// getChildAt counts from the first visible position, so adapter position
		// getHeaderViewsCount() maps to child getHeaderViewsCount() - getFirstVisiblePosition();
		// with one header and no scrolling that is child 1.
		return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/**
	 * A finger drag down at the top of the list (refresh) or up at its end (next page); the list
	 * is scrolled there first, to its last question row (the loading footer is not selectable).
	 */
	private static void pull(MenuMainActivity main, boolean down) throws Exception {
		View view = main.findViewById(R.id.question_list);
		ListView list = questionList(main);
		// Position 0 is the top of the list, and getCount() - 2 is the last question row because
		// exactly one footer follows it.
		list.setSelection(down ? 0 : list.getCount() - 2);
		// Running the queued layout first means the drag starts from the scrolled position rather
		// than the old one.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The drag runs through the middle of the view over 80% of its height. With a height of
		// 1000, a pull down goes from 100 to 900 and a pull up from 900 to 100.
		float x = view.getWidth() / 2f, from = view.getHeight() * (down ? 0.1f : 0.9f), by = view.getHeight() * (down ? 0.8f : -0.8f);
		// Every event shares the down time t. The ten moves follow at 20 ms steps and the up comes
		// at t + 220, so the gesture lasts 220 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			// The moves step evenly, and at i = 10 they reach from + by, the same point where
			// ACTION_UP is sent.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, from + by * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, from + by, 0));
		// The drag starts a refresh or next-page request, and its rows only appear after the
		// reply.
		awaitReplies();
	}

	private static List<String> texts(View row, int listId) {
		return texts(row.findViewById(listId));
	}

	private static List<String> texts(View listView) {
		ListView list = (ListView) listView;
		List<String> texts = new ArrayList<String>();
		// Only child views are read, so a list gives the rows it has laid out, not its adapter's
		// full count.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(textOf(list.getChildAt(i)));
		}
		return texts;
	}

	/** The texts of a view's TextViews, in order, joined. */
	private static String textOf(View view) {
		// A TextView gives its own text, and a ViewGroup gives its children's texts joined
		// depth-first with no separator, as the detail test expects for "王五我上次也被收了…" followed by
		// the time. Any other view gives "".
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(textOf(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	private static int imageOf(View row, int id) {
		// getCreatedFromResId gives the resource id the drawable was built from, so it can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void questionsTabPagesSupportsCommentsAndRefreshes() throws Exception {
		MenuMainActivity main = questionsTab();
		ListView list = questionList(main);
		// The first page holds 20 of the 22 questions.
		assertEquals(20, rows(list));
		View row = firstRow(list);
		assertEquals("信用卡境外消费有货币转换费吗？", ((TextView) row.findViewById(R.id.question_main_title)).getText().toString());
		assertEquals("李四", ((TextView) row.findViewById(R.id.question_user_name)).getText().toString());
		// The single string "[张三，王五]" is one child row whose text joins the names with a
		// full-width comma. ArrayList.toString would put ", " between separate rows.
		assertEquals("[张三，王五]", texts(row, R.id.lv_people_name).toString());
		assertEquals("[张三：银联卡境外消费免收货币转换费，请核对是否走了外币通道。, 王五：我上次也被收了，大概是1%。]",
				texts(row, R.id.question_lv_comment).toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.question_government_alreadyreply).getVisibility());
		assertEquals(R.drawable.support, imageOf(row, R.id.support_image));

		// zhangsan already supports this question, so the first click cancels: the icon turns
		// hollow and 张三 leaves the names. The second click adds him back at the end, giving
		// "王五，张三".
		click(main, R.id.do_support);
		awaitReplies();
		assertToast(main.getString(R.string.toast_support_cancel_ok));
		assertEquals(R.drawable.support_hollow, imageOf(row, R.id.support_image));
		assertEquals("[王五]", texts(row, R.id.lv_people_name).toString());
		click(main, R.id.do_support);
		awaitReplies();
		assertToast(main.getString(R.string.toast_support_ok));
		assertEquals(R.drawable.support, imageOf(row, R.id.support_image));
		assertEquals("[王五，张三]", texts(row, R.id.lv_people_name).toString());

		click(main, R.id.do_comment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.comment_layout).getVisibility());
		// Sending an empty comment gives the toast_common_null toast without awaiting a reply.
		click(main, R.id.send);
		assertToast(main.getString(R.string.toast_common_null));
		type(main, R.id.my_comment, "那就放心了");
		click(main, R.id.send);
		awaitReplies();
		assertToast(main.getString(R.string.toast_send_ok));
		assertEquals(View.GONE, main.findViewById(R.id.comment_layout).getVisibility());
		// The new comment comes third, at index 2, after the two comments the question already
		// had.
		assertEquals("张三：那就放心了", texts(row, R.id.question_lv_comment).get(2));
		// Index 3 is the comment just stored. report_id "22" is the first-listed question, the
		// same id the favourite in the detail test carries.
		Map<String, Object> comment = server.table("report_comments").get(3);
		assertEquals("22", comment.get("report_id"));
		assertEquals("1", comment.get("user_id"));

		// Paging brings in the last 2 of the 22 questions. A second pull finds no more, so the
		// count stays 22, and the pull down goes back to a first page of 20.
		pull(main, false);
		assertEquals(22, rows(list));
		pull(main, false);
		assertEquals(22, rows(list));
		pull(main, true);
		assertEquals(20, rows(list));
		row = firstRow(list);
		// The refreshed row comes from the server again, so it still shows the support and the
		// comment made above.
		assertEquals("[王五，张三]", texts(row, R.id.lv_people_name).toString());
		assertEquals(3, texts(row, R.id.question_lv_comment).size());
	}

	@Test
	public void detailShowsTheQuestionTakesSupportsCommentsAndFavouritesAndZoomsAPicture() throws Exception {
		MenuMainActivity main = questionsTab();
		ListView list = questionList(main);
		// Adapter positions count the headers, so getHeaderViewsCount() is the first question.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		QuestionDetailActivity detail = next(QuestionDetailActivity.class);
		awaitReplies();
		assertEquals("信用卡境外消费有货币转换费吗？", text(detail, R.id.question_main_title));
		assertEquals("在泰国刷卡，账单上除了消费金额还有一笔小费用，见两张截图。", text(detail, R.id.question_main_content));
		assertEquals("李四", text(detail, R.id.question_user_name));
		GridView photos = (GridView) detail.findViewById(R.id.question_gv_photo);
		GridView supporters = (GridView) detail.findViewById(R.id.question_support_head);
		// The question has two pictures and two supporters, 张三 and 王五.
		assertEquals(2, photos.getChildCount());
		assertEquals(2, supporters.getChildCount());
		// 张三's reply is shown under official_comment, apart from the one other comment by 王五.
		assertEquals("[张三：银联卡境外消费免收货币转换费，请核对是否走了外币通道。]", texts(detail.findViewById(R.id.official_comment)).toString());
		ListView others = (ListView) detail.findViewById(R.id.question_lv_comment);
		assertEquals(1, others.getChildCount());
		assertEquals("王五我上次也被收了，大概是1%。2026-03-23 11:00:00", textOf(others.getChildAt(0)));

		click(detail, R.id.do_support);
		awaitReplies();
		assertToast(detail.getString(R.string.toast_support_cancel_ok));
		assertEquals(1, supporters.getChildCount());
		click(detail, R.id.do_support);
		awaitReplies();
		assertToast(detail.getString(R.string.toast_support_ok));
		assertEquals(2, supporters.getChildCount());

		click(detail, R.id.do_comment);
		type(detail, R.id.my_comment, "谢谢解答");
		click(detail, R.id.send);
		awaitReplies();
		assertToast(detail.getString(R.string.toast_send_ok));
		assertEquals(2, others.getChildCount());
		// Only the start is compared because the row ends with a time the test does not fix.
		assertTrue(textOf(others.getChildAt(1)).startsWith("张三谢谢解答"));

		click(detail, R.id.menu_right);
		awaitReplies();
		assertToast(detail.getString(R.string.toast_favor_ok));
		Map<String, Object> favorite = server.table("favorites").get(0);
		assertEquals("1", favorite.get("user_id"));
		assertEquals("2", favorite.get("fav_type"));
		assertEquals("22", favorite.get("item_id"));
		// A second favourite of the same question is refused, and the table keeps its single row.
		click(detail, R.id.menu_right);
		awaitReplies();
		assertToast(detail.getString(R.string.toast_fail));
		assertEquals(1, server.table("favorites").size());

		// Clicking picture index 1 opens the zoom screen on page 1.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		ShowImagesZoom zoom = next(ShowImagesZoom.class);
		final ViewPager pager = (ViewPager) zoom.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		// The pager may keep several pages as children, so the page in view is the one whose left
		// edge equals the pager's scroll; the wait ends once that page shows a bitmap in the
		// expected colour.
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					ImageView page = (ImageView) pager.getChildAt(i);
					// the page in view
					if (page.getLeft() == pager.getScrollX() && page.getDrawable() instanceof BitmapDrawable) {
						return ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(1, 1) == Color.rgb(40, 160, 60);
					}
				}
				return false;
			}
		});
	}

	@Test
	public void publishRefusesAnEmptyTitleThenSendsAQuestionWithAnAlbumPicture() throws Exception {
		MenuMainActivity main = questionsTab();
		click(main, R.id.menu_right);
		PublishQuestionActivity publish = next(PublishQuestionActivity.class);
		type(publish, R.id.report_content, "附上一张收据。");
		// With an empty title the publish is refused, and the reports table keeps its 22 rows.
		click(publish, R.id.menu_right);
		assertToast(publish.getString(R.string.publish_title_error));
		assertEquals(22, server.table("reports").size());

		type(publish, R.id.report_title, "收据上的金额和账单不一致");
		click(publish, R.id.choose_pic);
		// choose_pic opens a popup window, and its album button sends the pick intent.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.album).performClick();
		// the album: the user picks a purple picture
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(publish.getCacheDir(), "receipt.png");
		// A 96 by 48 PNG filled with one colour is written to the cache directory, so the returned
		// Uri names a real file that can be read back.
		Bitmap bitmap = Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(150, 50, 200));
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// This delivers the result to the activity as if the album had returned that file.
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		awaitReplies();
		assertEquals(View.VISIBLE, publish.findViewById(R.id.first_image).getVisibility());
		click(publish, R.id.menu_right);
		awaitReplies();
		assertToast(publish.getString(R.string.publish_send_ok));
		assertTrue(publish.isFinishing());
		// Index 22 is the row after the 22 that were there before: the new question.
		Map<String, Object> report = server.table("reports").get(22);
		assertEquals("收据上的金额和账单不一致", report.get("report_title"));
		assertEquals("1", report.get("user_id"));

		// A refresh puts the newest question first, with its one picture. The wait ends once the
		// picture is decoded and its pixel at (5, 5) has the colour that was written.
		pull(main, true);
		View row = firstRow(questionList(main));
		assertEquals("收据上的金额和账单不一致", ((TextView) row.findViewById(R.id.question_main_title)).getText().toString());
		final GridView photos = (GridView) row.findViewById(R.id.question_gv_photo);
		assertEquals(1, photos.getChildCount());
		await(new Callable<Boolean>() {
			public Boolean call() {
				Drawable shown = ((ImageView) photos.getChildAt(0).findViewById(R.id.item_grid_image)).getDrawable();
				return shown instanceof BitmapDrawable
						&& ((BitmapDrawable) shown).getBitmap().getPixel(5, 5) == Color.rgb(150, 50, 200);
			}
		});
	}

	@Test
	public void aFirstCommentShowsInTheDetailOfAQuestionWithoutComments() throws Exception {
		MenuMainActivity main = questionsTab();
		ListView list = questionList(main);
		// The second question has no comments yet.
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
		QuestionDetailActivity detail = next(QuestionDetailActivity.class);
		awaitReplies();
		assertEquals("这张卡面上的标识是什么意思？", text(detail, R.id.question_main_title));
		click(detail, R.id.do_comment);
		type(detail, R.id.my_comment, "是闪付标识");
		click(detail, R.id.send);
		awaitReplies();
		ListView others = (ListView) detail.findViewById(R.id.question_lv_comment);
		assertEquals(1, others.getChildCount());
		// isShown is also false while any ancestor is hidden, so this checks that the whole
		// comment list has become visible.
		assertTrue(others.isShown());

		// the user opens it again and leaves before it has loaded
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
		// The activity is built by hand from the intent the click started, so the test controls
		// when it is paused and destroyed.
		ActivityController<QuestionDetailActivity> again = Robolectric.buildActivity(QuestionDetailActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().resume();
		// The latest dialog after resume is the loading dialog opened for the detail request.
		Dialog loading = ShadowDialog.getLatestDialog();
		again.pause().stop().destroy();
		// Destroying the activity before its reply arrives must have dismissed the dialog.
		assertFalse(loading.isShowing());
		// The reply to that load only arrives after the activity is gone, and awaiting it keeps
		// the late delivery inside this test.
		awaitReplies();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
