/*
 * Covers the news side of the main screen and the news detail for a logged-in user: the tab's
 * list, paging and sorting, supports, comments, favourites and the chosen province. Helpers read
 * rows from the list's laid-out children rather than from the adapter. They look news titles up by
 * id in the test server's table, so expectations follow the seeded data. A drag helper scrolls the
 * page to the end it pulls from before swiping, so a pull up loads the next page and a pull down
 * reloads the first, as the tests then check.
 */
package com.quanerio.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quanerio.unionpay.activity.CitySelectorActivity;
import com.quanerio.unionpay.activity.EditTextSearchActivity;
import com.quanerio.unionpay.activity.PolicyDetailActivity;
import com.quanerio.unionpay.activity.SettingsActivity;
import com.quanerio.unionpay.util.Session;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends Device {

	/** Logs zhangsan in; the main screen opens on the news tab. */
	private static MenuMainActivity newsTab() throws Exception {
		MenuMainActivity main = logIn("zhangsan", "123456");
		awaitReplies();
		return main;
	}

	private static ListView newsList(Activity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.policy_list)).getRefreshableView();
	}

	/** The rows of the news list, without its pull-to-refresh header. */
	private static int rows(Activity main) {
		ListView list = newsList(main);
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i as the list shows it, once laid out. */
	private static View shown(Activity main, int i) {
		// Giving the main looper 100 ms lets a pending layout pass run, so the children match the
		// adapter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView list = newsList(main);
		// Data index i maps to child index i plus the header count minus the first visible
		// position. With one header and the list at its top, row 1 is child 2. A row that is not
		// laid out has no child.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String row(Activity main, int i, int id) {
		return ((TextView) shown(main, i).findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String title(String newsId) {
		// Takes the first news row whose id matches; Optional.get throws if no row has that id.
		return (String) server.table("news").stream().filter(n -> n.get("news_id").equals(newsId)).findFirst().get().get("news_title");
	}

	/** A finger scrolling the page to its end, dragging it on by dy pixels (negative: up) and letting go. */
	private static void drag(PullToRefreshScrollView view, float dy) throws Exception {
		// A drag up starts from the bottom, at the height of the scroll view's only child, and a
		// drag down starts from the top, so the pull begins at the end it stretches.
		view.getRefreshableView().scrollTo(0, dy < 0 ? view.getRefreshableView().getChildAt(0).getHeight() : 0);
		swipe(view, dy);
		// One second of looper time lets work scheduled by the release run before the replies are
		// awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitReplies();
	}

	@Test
	public void newsTabListsByDateAndAttentionPagesAndSupports() throws Exception {
		MenuMainActivity main = newsTab();
		assertEquals(title("25"), text(main, R.id.textviewline));
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.doc_layout)).getChildCount());
		assertEquals(20, rows(main));
		assertEquals(title("26"), row(main, 0, R.id.news_title));
		assertEquals("上海", row(main, 1, R.id.province));

		PullToRefreshScrollView page = (PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview);
		drag(page, -300);
		// A pull up adds 6 more rows for 26 in all, the last being news 1; the pull down after it
		// goes back to the first page of 20.
		assertEquals(26, rows(main));
		assertEquals(title("1"), row(main, 25, R.id.news_title));
		drag(page, 300);
		assertEquals(20, rows(main));

		click(main, R.id.hot_layout);
		// a layout pass before the reply
		ListView list = newsList(main);
		// Growing the list by one pixel forces a layout while the sorted reply is still pending;
		// once the reply arrives, the rows must still be in the new order.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
		awaitReplies();
		assertEquals(title("7"), row(main, 0, R.id.news_title));
		click(main, R.id.new_layout);
		awaitReplies();

		assertEquals(title("25"), row(main, 1, R.id.news_title));
		// Before the support the count shown is 1. A successful support raises it to 2 and stores
		// the pair; a second tap shows a different toast and leaves the count at 2.
		assertEquals("1", row(main, 1, R.id.attention_times));
		shown(main, 1).findViewById(R.id.to_support).performClick();
		awaitReplies();
		assertToast(main.getString(R.string.toast_support_ok));
		assertEquals("2", row(main, 1, R.id.attention_times));
		assertTrue(server.table("news_supports").contains(Map.of("news_id", "25", "user_id", "1")));

		shown(main, 1).findViewById(R.id.to_support).performClick();
		awaitReplies();
		assertToast("您已经顶过了");
		assertEquals("2", row(main, 1, R.id.attention_times));
	}

	@Test
	public void newsDetailShowsSupportsCommentsAndFavours() throws Exception {
		MenuMainActivity main = newsTab();
		shadowOf(newsList(main)).performItemClick(newsList(main).getHeaderViewsCount());
		final PolicyDetailActivity detail = next(PolicyDetailActivity.class);
		awaitReplies();
		assertEquals(title("26"), text(detail, R.id.news_title));
		assertTrue(text(detail, R.id.news_content).contains("详情请咨询当地网点"));
		assertEquals("261", text(detail, R.id.news_read_times));
		// The picture loads asynchronously, so the test waits until a bitmap 64 pixels wide is in
		// the view.
		await(new Callable<Boolean>() {
			public Boolean call() {
				ImageView image = (ImageView) detail.findViewById(R.id.news_image);
				return image.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64;
			}
		});
		GridView supporters = (GridView) detail.findViewById(R.id.gridview);
		assertEquals(2, supporters.getAdapter().getCount());
		ListView comments = (ListView) detail.findViewById(R.id.list);
		assertEquals(2, comments.getAdapter().getCount());

		// Support toggles: the first tap adds the user to the two supporters, and the second
		// removes both the support and the stored row.
		click(detail, R.id.do_support);
		awaitReplies();
		assertToast(detail.getString(R.string.toast_support_ok));
		assertEquals(3, supporters.getAdapter().getCount());
		assertTrue(server.table("news_supports").contains(Map.of("news_id", "26", "user_id", "1")));
		click(detail, R.id.do_support);
		awaitReplies();
		assertToast(detail.getString(R.string.toast_support_cancel_ok));
		assertEquals(2, supporters.getAdapter().getCount());
		assertFalse(server.table("news_supports").contains(Map.of("news_id", "26", "user_id", "1")));

		click(detail, R.id.do_comment);
		type(detail, R.id.my_comment, "说得好");
		click(detail, R.id.send);
		awaitReplies();
		assertToast(detail.getString(R.string.toast_send_ok));
		assertEquals(3, comments.getAdapter().getCount());
		// The new comment is expected at position 0, ahead of the two seeded ones.
		View first = comments.getAdapter().getView(0, null, comments);
		assertEquals("说得好", ((TextView) first.findViewById(R.id.text_shared)).getText().toString());
		assertEquals("张三", ((TextView) first.findViewById(R.id.text_character_name)).getText().toString());
		assertEquals(1, server.table("news_comments").stream()
				.filter(c -> c.get("news_id").equals("26") && c.get("user_id").equals("1") && c.get("comment_content").equals("说得好")).count());

		click(detail, R.id.menu_right);
		awaitReplies();
		assertToast(detail.getString(R.string.toast_favor_ok));
		// A second tap shows another toast and leaves one stored favourite for this news.
		click(detail, R.id.menu_right);
		awaitReplies();
		assertToast("您已经收藏过了");
		assertEquals(1, server.table("favorites").stream().filter(f -> f.get("item_id").equals("26")).count());
	}

	@Test
	public void firstCommentOnAFocusNewsShowsAndAnEmptyOneIsRefused() throws Exception {
		MenuMainActivity main = newsTab();
		ViewPager focus = (ViewPager) main.findViewById(R.id.vp);
		View picture = focus.getChildAt(0).findViewById(R.id.facusImage);
		// The focus picture's tag holds the id of the news that tapping it opens.
		assertEquals("25", picture.getTag());
		picture.performClick();
		PolicyDetailActivity detail = next(PolicyDetailActivity.class);
		awaitReplies();
		assertEquals(title("25"), text(detail, R.id.news_title));
		// With no comments the comment section is hidden; the first comment sent must show it.
		assertEquals(View.GONE, detail.findViewById(R.id.comment_show_layout).getVisibility());

		click(detail, R.id.do_comment);
		// An empty comment gets a toast straight away, so no reply is awaited here.
		click(detail, R.id.send);
		assertToast(detail.getString(R.string.toast_common_null));
		type(detail, R.id.my_comment, "第一个评论");
		click(detail, R.id.send);
		awaitReplies();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_show_layout).getVisibility());
		assertEquals(1, ((ListView) detail.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals(1, server.table("news_comments").stream().filter(c -> c.get("news_id").equals("25")).count());
	}

	@Test
	public void aChosenProvinceIsKeptAndFiltersTheNews() throws Exception {
		MenuMainActivity main = newsTab();
		// the user swipes to the last of the four focus pictures
		ViewPager focus = (ViewPager) main.findViewById(R.id.vp);
		// The pager is left on its last picture and a second page is loaded before the province
		// changes; the checks after the change show that none of this carries over.
		focus.setCurrentItem(3);
		drag((PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview), -300);
		click(main, R.id.menu_right);
		CitySelectorActivity cities = next(CitySelectorActivity.class);
		assertEquals("全国", text(cities, R.id.textview_selector));
		View letters = cities.findViewById(R.id.MyLetterListView01);
		// The touch lands at 5.5/16 of the letter strip's height, the middle of its sixth
		// sixteenth, which the assertions below expect to jump to G.
		float g = letters.getHeight() * 5.5f / 16;
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, g, 0));
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, g, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ListView cityList = (ListView) cities.findViewById(R.id.listview_city);
		int first = cityList.getFirstVisiblePosition();
		// After the jump the first visible item is the G header, and two positions later comes the
		// province picked.
		assertEquals("G", cityList.getItemAtPosition(first));
		assertEquals("广东", cityList.getItemAtPosition(first + 2));
		shadowOf(cityList).performItemClick(first + 2);
		returnResult(cities, main);
		awaitReplies();
		// The choice is persisted in the session, and the headline then follows the province's
		// news.
		assertEquals("19", Session.getInstance().getPersistUserData("city_code"));
		assertEquals(title("20"), text(main, R.id.textviewline));
		// three focus pictures now, none left from before; the user swipes to the second
		for (int i = 0; i < focus.getChildCount(); i++) {
			assertNotEquals("25", focus.getChildAt(i).findViewById(R.id.facusImage).getTag());
		}
		focus.setCurrentItem(1);
		assertEquals(title("17"), text(main, R.id.textviewline));
		// Only the province's 7 news remain, and each shown row names that province.
		assertEquals(7, rows(main));
		for (int i = 0; i < 7; i++) {
			assertEquals("广东", row(main, i, R.id.province));
		}

		click(main, R.id.menu_right);
		cities = next(CitySelectorActivity.class);
		// The selector opens on the saved province. Its search screen's first match for the typed
		// text is passed back through the selector to the main screen.
		assertEquals("广东", text(cities, R.id.textview_selector));
		click(cities, R.id.layout_relative_search);
		EditTextSearchActivity search = next(EditTextSearchActivity.class);
		type(search, R.id.editText_search, "浙");
		shadowOf((ListView) search.findViewById(R.id.listview_selector)).performItemClick(0);
		returnResult(search, cities);
		returnResult(cities, main);
		awaitReplies();
		assertEquals("浙江", Session.getInstance().getPersistUserData("city_name"));
		assertEquals(3, rows(main));
		assertEquals(title("21"), row(main, 0, R.id.news_title));

		// a log-out and a log-in keep the province and its news
		click(main, R.id.set_layout);
		// Logging out goes through the settings exit button and the dialog's positive button, and
		// ends on the login screen.
		click(next(SettingsActivity.class), R.id.exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		next(LoginActivity.class);
		main = newsTab();
		// After logging in again, the persisted province still filters the list to 3 news.
		assertEquals("浙江", Session.getInstance().getPersistUserData("city_name"));
		assertEquals(3, rows(main));
		assertEquals(title("21"), row(main, 0, R.id.news_title));
	}
}
