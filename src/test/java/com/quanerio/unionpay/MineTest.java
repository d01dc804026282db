/*
 * Exercises the three lists reached from the personal page: the user's own posts, the favourites
 * collection and the user's comments. Each test logs in through the @Before method, which keeps
 * the main screen in a field so helpers can open the personal page or a detail screen from the
 * news, questions or community tab. Rows are built straight from each list's adapter rather than
 * read off the screen, and effects on the server are checked by scanning the test server's tables.
 * The posts test also stops and restarts the server to check paging after a failed load.
 */
package com.quanerio.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanerio.unionpay.activity.CommunityPostMessageActivity;
import com.quanerio.unionpay.activity.CommunityPostPlateActivity;
import com.quanerio.unionpay.activity.MyCollectionActivity;
import com.quanerio.unionpay.activity.MyCommentActivity;
import com.quanerio.unionpay.activity.MyPostListActivity;
import com.quanerio.unionpay.activity.PersonalHomePageActivity;
import com.quanerio.unionpay.activity.PolicyDetailActivity;
import com.quanerio.unionpay.activity.PublishThemeActivity;
import com.quanerio.unionpay.activity.QuestionDetailActivity;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The personal page's own lists: my posts, my collection, my comments. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends Device {
	/**
	 * Set before every test by logInFirst; every helper that opens the personal page or a tab
	 * starts from it.
	 */
	private MenuMainActivity main;

	@Before
	public void logInFirst() throws Exception {
		main = logIn("zhangsan", "123456");
		awaitReplies();
	}

	/** Opens the personal page from the drawer, then one of its entries. */
	private <T extends Activity> T fromPersonalPage(int entry, Class<T> screen) throws Exception {
		click(main, R.id.user_layout);
		PersonalHomePageActivity page = next(PersonalHomePageActivity.class);
		awaitReplies();
		click(page, entry);
		T opened = next(screen);
		awaitReplies();
		return opened;
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The rows of a pull-to-refresh list, without its header. */
	private static int rows(ListView list) {
		// Subtracting header and footer views leaves only data rows. With one pull-to-refresh
		// header and two posts, the adapter counts 3 and this gives 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row position as the list would draw it (position 0 is the pull-to-refresh header). */
	private static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter inflate a new row on every call, so two calls give
		// two separate views bound from the same data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps row position of the list; the screen it opens, loaded. */
	private static <T extends Activity> T open(ListView list, int position, Class<T> screen) throws Exception {
		// Passing the freshly built row and an id of 0 fires the list's item click listener just
		// as a tap at that position would.
		list.performItemClick(row(list, position), position, 0);
		T opened = next(screen);
		awaitReplies();
		return opened;
	}


	/**
	 * True when any row of the named table holds both values. Since value.equals is used, a row
	 * that lacks a field never matches, and stored values must equal the given strings.
	 */
	private static boolean stored(String table, String field, String value, String field2, String value2) {
		for (Map<String, Object> row : server.table(table)) {
			if (value.equals(row.get(field)) && value2.equals(row.get(field2))) {
				return true;
			}
		}
		return false;
	}

	/** The news detail of the news tab's first row. */
	private PolicyDetailActivity firstNews() throws Exception {
		ListView news = list(main, R.id.policy_list);
		// The header count is the position of the first data row, so this opens the news at the
		// top of the list.
		shadowOf(news).performItemClick(news.getHeaderViewsCount());
		PolicyDetailActivity detail = next(PolicyDetailActivity.class);
		awaitReplies();
		return detail;
	}

	/** The question detail of the questions tab's first row. */
	private QuestionDetailActivity firstQuestion() throws Exception {
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		awaitReplies();
		// The questions tab's list is found by the platform list id inside the question_list view,
		// not through a pull-to-refresh wrapper.
		ListView questions = (ListView) main.findViewById(R.id.question_list).findViewById(android.R.id.list);
		shadowOf(questions).performItemClick(questions.getHeaderViewsCount());
		QuestionDetailActivity detail = next(QuestionDetailActivity.class);
		awaitReplies();
		return detail;
	}

	/** The detail of zhangsan's own post, the one in the community tab's second plate: its menu holds the favourite. */
	private CommunityPostMessageActivity ownPost() throws Exception {
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		awaitReplies();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview_online);
		// Position 1 of the community grid is its second plate; the post then opened is row 1 of
		// that plate's list, just under the header.
		grid.performItemClick(row(grid, 1), 1, 0);
		CommunityPostPlateActivity plate = next(CommunityPostPlateActivity.class);
		awaitReplies();
		return open(list(plate, R.id.question_list), 1, CommunityPostMessageActivity.class);
	}

	@Test
	public void myPostsTakeSupportsCommentsAndANewPost() throws Exception {
		MyPostListActivity mine = fromPersonalPage(R.id.layout_post, MyPostListActivity.class);
		ListView posts = list(mine, R.id.question_list);
		assertEquals(1, rows(posts));
		View post = row(posts, 1);
		assertEquals("境外消费返现", text(post, R.id.textview_title));
		assertEquals("张三", text(post, R.id.question_user_name));

		post.findViewById(R.id.do_support).performClick();
		awaitReplies();
		assertToast(mine.getString(R.string.toast_support_ok));
		// The supporters show in a nested list inside the post row, and its first row carries the
		// supporters' names.
		assertTrue(text(row((ListView) post.findViewById(R.id.lv_people), 0), R.id.tv_vote_names).contains("张三"));
		// drawn again, as when it scrolls back into view, the row keeps its supporters
		assertTrue(text(row((ListView) row(posts, 1).findViewById(R.id.lv_people), 0), R.id.tv_vote_names).contains("张三"));
		// The support must also be stored as a row linking post 3 to user 1.
		assertTrue(stored("post_supports", "post_id", "3", "user_id", "1"));

		// The row's comment button opens the comment box on the activity, so the text is typed and
		// sent there rather than in the row.
		post.findViewById(R.id.do_comment).performClick();
		type(mine, R.id.my_comment, "欢迎补充");
		click(mine, R.id.send);
		awaitReplies();
		assertToast(mine.getString(R.string.toast_send_ok));
		// The comments are read from the same row view that was tapped, which the adapter is
		// expected to have updated in place.
		AdapterView<?> comments = (AdapterView<?>) post.findViewById(R.id.question_lv_comment);
		assertEquals(1, comments.getAdapter().getCount());
		assertTrue(text(row(comments, 0), R.id.item_comment_reply).contains("欢迎补充"));
		assertTrue(stored("post_comments", "post_id", "3", "comment_content", "欢迎补充"));

		// The right-hand menu button opens the publish screen. Publishing closes it, and a pull
		// down reloads the first page with the new post on top.
		click(mine, R.id.menu_right);
		PublishThemeActivity publish = next(PublishThemeActivity.class);
		type(publish, R.id.report_title, "我的新帖");
		type(publish, R.id.report_content, "刚刚写的");
		click(publish, R.id.menu_right);
		awaitReplies();
		assertToast(publish.getString(R.string.publish_send_ok));
		assertTrue(publish.isFinishing());
		pull((PullToRefreshListView) mine.findViewById(R.id.question_list), 300);
		assertEquals(2, rows(posts));
		assertEquals("我的新帖", text(row(posts, 1), R.id.textview_title));
		assertEquals("境外消费返现", text(row(posts, 2), R.id.textview_title));
		// a row drawn again for the post without a picture shows the placeholder, not the picture it had
		View drawn = row(posts, 2);
		ImageView picture = (ImageView) drawn.findViewById(R.id.image_question);
		// Waits until the older post's picture has loaded into this row, so the reuse below starts
		// from a view that shows a bitmap.
		await(() -> picture.getDrawable() instanceof BitmapDrawable);
		// Reusing that view as the convertView for position 1, the new post with no picture, must
		// reset the image to the default placeholder.
		posts.getAdapter().getView(1, drawn, posts);
		assertEquals(R.drawable.ic_pic_default_h, shadowOf(picture.getDrawable()).getCreatedFromResId());

		// the comment box opened on one post keeps to it when another post's support is tapped
		row(posts, 2).findViewById(R.id.do_comment).performClick();
		// This support tap on another row comes between opening the comment box on row 2 and
		// sending, yet the comment must still be stored against post 3.
		row(posts, 1).findViewById(R.id.do_support).performClick();
		awaitReplies();
		type(mine, R.id.my_comment, "再补充一句");
		click(mine, R.id.send);
		awaitReplies();
		assertTrue(stored("post_comments", "post_id", "3", "comment_content", "再补充一句"));

		// 21 posts: a pull-up that fails to reach the service leaves the second page to the next one
		for (int i = 0; i < 19; i++) {
			// Each copy of the third stored post gets a new id counting up from 100, with seconds
			// running from 10 to 28 in its add time. That gives 2 + 19 = 21 posts.
			Map<String, Object> older = new HashMap<>(server.table("posts").get(2));
			older.put("post_id", String.valueOf(100 + i));
			older.put("post_add_time", "2026-01-01 00:00:" + (10 + i));
			server.table("posts").add(older);
		}
		PullToRefreshListView pulled = (PullToRefreshListView) mine.findViewById(R.id.question_list);
		pull(pulled, 300);
		// A pull down loads one page of 20, which leaves the 21st post for a pull up.
		assertEquals(20, rows(posts));
		// The port is kept so the server comes back at the same address the app already uses.
		int port = URI.create(server.url()).getPort();
		server.stop();
		pull(pulled, -300);
		assertToast(mine.getString(R.string.app_connnect_failure));
		server.start(port);
		// The retry after the restart must still ask for the second page, bringing the count to
		// 21.
		pull(pulled, -300);
		assertEquals(21, rows(posts));
	}

	@Test
	public void myCollectionListsTheFavouritesAddedOnEachScreen() throws Exception {
		PolicyDetailActivity news = firstNews();
		String newsTitle = text(news.getWindow().getDecorView(), R.id.news_title);
		// On the news and question details the right-hand menu button adds the favourite directly;
		// on the post detail it opens a popup whose favor entry does.
		click(news, R.id.menu_right);
		awaitReplies();
		assertToast(news.getString(R.string.toast_favor_ok));
		QuestionDetailActivity question = firstQuestion();
		click(question, R.id.menu_right);
		awaitReplies();
		assertToast(question.getString(R.string.toast_favor_ok));
		CommunityPostMessageActivity post = ownPost();
		click(post, R.id.menu_right);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.favor).performClick();
		awaitReplies();
		assertToast(post.getString(R.string.toast_favor_ok));

		MyCollectionActivity collection = fromPersonalPage(R.id.layout_collection, MyCollectionActivity.class);
		ListView favourites = list(collection, R.id.lv_my_commentlist);
		// Each tab of the collection is pulled down to load it, and the list is looked up again
		// after every tab switch.
		pull((PullToRefreshListView) collection.findViewById(R.id.lv_my_commentlist), 300);
		assertEquals(1, rows(favourites));
		assertEquals(newsTitle, text(row(favourites, 1), R.id.collection_title));
		assertEquals(newsTitle, text(open(favourites, 1, PolicyDetailActivity.class).getWindow().getDecorView(), R.id.news_title));

		// The second tab holds the favourited question with its asker and its support and reply
		// counts, as the server returns them.
		click(collection, R.id.layout02);
		awaitReplies();
		favourites = list(collection, R.id.lv_my_commentlist);
		pull((PullToRefreshListView) collection.findViewById(R.id.lv_my_commentlist), 300);
		assertEquals(1, rows(favourites));
		View row = row(favourites, 1);
		assertEquals("信用卡境外消费有货币转换费吗？", text(row, R.id.collection_title));
		assertEquals("李四", text(row, R.id.collection_username));
		assertEquals("2", text(row, R.id.zan_number));
		assertEquals("2", text(row, R.id.reply_number));
		assertEquals("信用卡境外消费有货币转换费吗？", text(open(favourites, 1, QuestionDetailActivity.class).getWindow().getDecorView(), R.id.question_main_title));

		// The third tab holds the user's own post, the one favourited through the popup.
		click(collection, R.id.layout03);
		awaitReplies();
		favourites = list(collection, R.id.lv_my_commentlist);
		pull((PullToRefreshListView) collection.findViewById(R.id.lv_my_commentlist), 300);
		assertEquals(1, rows(favourites));
		// pulling up past the last favourite asks for the next page, which adds nothing
		pull((PullToRefreshListView) collection.findViewById(R.id.lv_my_commentlist), -300);
		assertEquals(1, rows(favourites));
		row = row(favourites, 1);
		assertEquals("境外消费返现", text(row, R.id.collection_title));
		assertEquals("张三", text(row, R.id.collection_username));
		assertEquals("1", text(row, R.id.zan_number));
		assertEquals("0", text(row, R.id.reply_number));
		assertEquals("境外消费返现", text(open(favourites, 1, CommunityPostMessageActivity.class).getWindow().getDecorView(), R.id.textview_title));
	}

	@Test
	public void myCommentsListTheCommentsOnEachKind() throws Exception {
		PolicyDetailActivity news = firstNews();
		String newsTitle = text(news.getWindow().getDecorView(), R.id.news_title);
		// The comment is sent from the news detail. The comments screen's first tab then shows the
		// news title as the row's content and the comment after a fixed label.
		click(news, R.id.do_comment);
		type(news, R.id.my_comment, "已收藏备用");
		click(news, R.id.send);
		awaitReplies();
		assertToast(news.getString(R.string.toast_send_ok));

		MyCommentActivity comments = fromPersonalPage(R.id.layout_my_comment, MyCommentActivity.class);
		ListView list = list(comments, R.id.lv_my_commentlist);
		pull((PullToRefreshListView) comments.findViewById(R.id.lv_my_commentlist), 300);
		assertEquals(1, rows(list));
		View row = row(list, 1);
		assertEquals(newsTitle, text(row, R.id.comment_content));
		assertEquals("我的评论:已收藏备用", text(row, R.id.reply_my_comment));
		assertEquals("张三", text(row, R.id.comment_username));
		assertEquals(newsTitle, text(open(list, 1, PolicyDetailActivity.class).getWindow().getDecorView(), R.id.news_title));

		// the seed holds zhangsan's answers to two questions, newest first, and his comment on lisi's post
		click(comments, R.id.layout02);
		// Unlike the first tab, the second and third tabs are read without a pull, so the tab
		// switch itself is expected to load them.
		awaitReplies();
		list = list(comments, R.id.lv_my_commentlist);
		assertEquals(2, rows(list));
		assertEquals("我的评论:保留好小票，先找发卡行申请调单。", text(row(list, 1), R.id.reply_my_comment));
		assertEquals("商户多收了钱怎么申诉？", text(row(list, 1), R.id.comment_content));
		assertEquals("信用卡境外消费有货币转换费吗？", text(row(list, 2), R.id.comment_content));
		assertEquals("商户多收了钱怎么申诉？", text(open(list, 1, QuestionDetailActivity.class).getWindow().getDecorView(), R.id.question_main_title));

		click(comments, R.id.layout03);
		awaitReplies();
		list = list(comments, R.id.lv_my_commentlist);
		assertEquals(1, rows(list));
		assertEquals("我的评论:谢谢分享", text(row(list, 1), R.id.reply_my_comment));
		assertEquals("如何开通云闪付", text(row(list, 1), R.id.comment_content));
		assertEquals("如何开通云闪付", text(open(list, 1, CommunityPostMessageActivity.class).getWindow().getDecorView(), R.id.textview_title));
	}
}
