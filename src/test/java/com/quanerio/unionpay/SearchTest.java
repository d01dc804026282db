/*
 * Runs the search screen under Robolectric, opened from the main screen after login. It checks the
 * hot keys shown, the result sections a query fills (news, questions, users, tags and posts) and
 * that each kind of result opens its own screen. It also checks that a query with no matches shows
 * only the no-content text. hotKeys walks the key rows in order, and section reads a section's
 * rows through its adapter, or gives an empty list when the section's layout is hidden.
 */
package com.quanerio.unionpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanerio.unionpay.activity.CommunityPostMessageActivity;
import com.quanerio.unionpay.activity.MemberInformationActivity;
import com.quanerio.unionpay.activity.PolicyDetailActivity;
import com.quanerio.unionpay.activity.QuestionDetailActivity;
import com.quanerio.unionpay.activity.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search, from the main screen's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends Device {

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The hot keys as laid out, row by row. */
	private static List<TextView> hotKeys(Activity search) {
		List<TextView> keys = new ArrayList<>();
		ViewGroup container = (ViewGroup) search.findViewById(R.id.container);
		// container holds one ViewGroup per row of keys, so the list comes out row by row, left to
		// right; index 3 is the fourth key.
		for (int i = 0; i < container.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) container.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				keys.add((TextView) row.getChildAt(j));
			}
		}
		return keys;
	}

	/** The rows of a result section as shown, or nothing when the section is hidden. */
	private static List<String> section(Activity search, int layoutId, int listId) {
		List<String> rows = new ArrayList<>();
		ListView list = (ListView) search.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		// The visibility test sits in the loop condition, so a hidden section gives an empty list
		// whatever its adapter holds.
		for (int i = 0; search.findViewById(layoutId).getVisibility() == View.VISIBLE && i < adapter.getCount(); i++) {
			// Rows are made from the adapter with no view to reuse, so rows count even when they
			// have not been laid out on screen.
			rows.add(text(adapter.getView(i, null, list), R.id.tv_search_content));
		}
		return rows;
	}

	private static void search(SearchActivity search, String text) throws Exception {
		type(search, R.id.et_search_content, text);
		click(search, R.id.search_button);
		awaitReplies();
	}

	@Test
	public void hotKeysAndSearchesOpenTheMatchesOrSayNothingMatched() throws Exception {
		MenuMainActivity main = logIn("zhangsan", "123456");
		awaitReplies();
		click(main, R.id.search);
		SearchActivity search = next(SearchActivity.class);
		awaitReplies();
		// The window gets the focus once the progress dialog has gone, as on a device.
		search.onWindowFocusChanged(true);
		List<String> keys = new ArrayList<>();
		for (TextView key : hotKeys(search)) {
			keys.add(key.getText().toString());
		}
		// The five hot keys come in this order.
		assertEquals(Arrays.asList("银行卡", "积分", "云闪付", "境外", "李四"), keys);

		// Index 3 is "境外". Clicking it only fills the search box; the search runs on the button
		// click that follows.
		hotKeys(search).get(3).performClick();
		assertEquals("境外", text(search.getWindow().getDecorView(), R.id.et_search_content));
		click(search, R.id.search_button);
		awaitReplies();
		// Hot keys are hidden once results are shown.
		assertEquals(View.GONE, search.findViewById(R.id.layout_hotkey).getVisibility());
		assertEquals(Arrays.asList("上海：银行卡境外使用提示（第4期）", "广东：银行卡境外使用提示（第17期）"),
				section(search, R.id.layout_news, R.id.lv_search_newslist));
		assertEquals(Arrays.asList("银联卡在境外取现的手续费怎么算？", "境外网站购物能用银联卡吗？", "境外消费退税可以退到银联卡吗？",
				"信用卡境外消费有货币转换费吗？"), section(search, R.id.layout_report, R.id.lv_search_reportlist));
		// Nothing matches "境外" among the users, so that section is hidden and reads as empty.
		assertEquals(Arrays.asList(), section(search, R.id.layout_user, R.id.lv_search_userlist));
		assertEquals(Arrays.asList("境外"), section(search, R.id.layout_tag, R.id.lv_search_taglist));
		assertEquals(Arrays.asList("境外消费返现"), section(search, R.id.layout_post, R.id.lv_search_postlist));
		// Some sections have rows, so the no-content text stays hidden.
		assertEquals(View.GONE, search.findViewById(R.id.tv_nocontent).getVisibility());

		// Position 1 is the second news row, the 17th issue.
		shadowOf((ListView) search.findViewById(R.id.lv_search_newslist)).performItemClick(1);
		PolicyDetailActivity news = next(PolicyDetailActivity.class);
		awaitReplies();
		assertEquals("广东：银行卡境外使用提示（第17期）", text(news.getWindow().getDecorView(), R.id.news_title));
		// Position 3 is the fourth question row, the one also first in the questions tab.
		shadowOf((ListView) search.findViewById(R.id.lv_search_reportlist)).performItemClick(3);
		QuestionDetailActivity question = next(QuestionDetailActivity.class);
		awaitReplies();
		assertEquals("信用卡境外消费有货币转换费吗？", text(question.getWindow().getDecorView(), R.id.question_main_title));
		shadowOf((ListView) search.findViewById(R.id.lv_search_postlist)).performItemClick(0);
		CommunityPostMessageActivity post = next(CommunityPostMessageActivity.class);
		awaitReplies();
		assertEquals("境外消费返现", text(post.getWindow().getDecorView(), R.id.textview_title));

		type(search, R.id.et_search_content, "李四");
		click(search, R.id.search_button);
		// a layout pass before the reply
		ListView reports = (ListView) search.findViewById(R.id.lv_search_reportlist);
		// Growing the report list by one pixel makes it lay out again while it still holds the
		// "境外" results and before the "李四" reply comes in.
		reports.layout(reports.getLeft(), reports.getTop(), reports.getRight(), reports.getBottom() + 1);
		awaitReplies();
		// "李四" matches one user and nothing in the news, question or post sections.
		assertEquals(Arrays.asList("李四"), section(search, R.id.layout_user, R.id.lv_search_userlist));
		assertEquals(Arrays.asList(), section(search, R.id.layout_news, R.id.lv_search_newslist));
		assertEquals(Arrays.asList(), section(search, R.id.layout_report, R.id.lv_search_reportlist));
		assertEquals(Arrays.asList(), section(search, R.id.layout_post, R.id.lv_search_postlist));
		shadowOf((ListView) search.findViewById(R.id.lv_search_userlist)).performItemClick(0);
		MemberInformationActivity member = next(MemberInformationActivity.class);
		awaitReplies();
		assertEquals("李四", text(member.getWindow().getDecorView(), R.id.tv_name));

		search(search, "火星");
		// "火星" matches nothing, so the no-content text shows and the sections read as empty.
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_nocontent).getVisibility());
		assertEquals(Arrays.asList(), section(search, R.id.layout_user, R.id.lv_search_userlist));
	}
}
