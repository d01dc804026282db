/*
 * Drives the logged-in user from the main screen's drawer, through the personal page, to the
 * messages screen, and checks both of its tabs by reading rows back from the list adapter. On the
 * chat tab a row carries an unread badge until its chat is opened. Opening it changes the message
 * status stored on the server and removes the badge. The second tab reuses the same list to show
 * notifications, and a last step rebuilds the screen to check that re-creation leaves only one
 * list in its layout.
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jauker.widget.BadgeView;
import com.quanerio.unionpay.activity.MyNewsActivity;
import com.quanerio.unionpay.activity.PersonalHomePageActivity;
import com.quanerio.unionpay.activity.SendMessageActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My messages, from the drawer's personal page: the chats and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends Device {

	/**
	 * The screen's list is a pull-to-refresh wrapper; its inner ListView holds the adapter and
	 * takes the item clicks.
	 */
	private static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.lv_my_commentlist)).getRefreshableView();
	}


	/** Whether a view holds a visible unread badge. */
	private static boolean badged(View view) {
		if (view instanceof BadgeView) {
			return view.getVisibility() == View.VISIBLE;
		}
		// A BadgeView is not searched inside. Any other group is badged if any descendant is a
		// visible badge, and a plain leaf view gives false.
		boolean badged = false;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			badged |= badged(((ViewGroup) view).getChildAt(i));
		}
		return badged;
	}

	/** The rows as shown: title, time and text, then " *" when badged. */
	private static List<String> rows(Activity activity) {
		List<String> rows = new ArrayList<>();
		ListView list = list(activity);
		ListAdapter adapter = list.getAdapter();
		// Position 0 is skipped as the list's header. Each row is inflated fresh with no recycled
		// view, and rows without a news_title view are left out of the result.
		for (int i = 1; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.findViewById(R.id.news_title) != null) {
				rows.add(((TextView) row.findViewById(R.id.news_title)).getText() + " "
						+ ((TextView) row.findViewById(R.id.news_time)).getText() + " "
						+ ((TextView) row.findViewById(R.id.news_content)).getText() + (badged(row) ? " *" : ""));
			}
		}
		return rows;
	}

	@Test
	public void chatsWithUnreadBadgeOpenTheChatAndTheSecondTabListsNotifications() throws Exception {
		MenuMainActivity main = logIn("zhangsan", "123456");
		click(main, R.id.user_layout);
		PersonalHomePageActivity page = next(PersonalHomePageActivity.class);
		awaitReplies();
		click(page, R.id.layout_news);
		MyNewsActivity messages = next(MyNewsActivity.class);
		awaitReplies();
		pull((PullToRefreshListView) messages.findViewById(R.id.lv_my_commentlist), 300);
		assertEquals(Arrays.asList("王五 2026-12-03 18:30:00 明天见",
				"李四 2026-12-02 10:00:00 周末一起去书店吗？ *"), rows(messages));

		// Counting the header at 0, position 2 is the second data row, the badged chat. After it
		// opens, the third stored chat message is expected to hold status 1 and the row to lose
		// its badge.
		shadowOf(list(messages)).performItemClick(2);
		SendMessageActivity chat = next(SendMessageActivity.class);
		awaitReplies();
		assertEquals("李四", ((TextView) chat.findViewById(R.id.menu_title)).getText().toString());
		assertEquals("1", server.table("chat_msgs").get(2).get("msg_status"));
		assertEquals("李四 2026-12-02 10:00:00 周末一起去书店吗？", rows(messages).get(1));

		click(messages, R.id.layout02);
		awaitReplies();
		pull((PullToRefreshListView) messages.findViewById(R.id.lv_my_commentlist), 300);
		assertEquals(View.VISIBLE, messages.findViewById(R.id.comment_lines02).getVisibility());
		assertEquals(Arrays.asList("系统维护通知 2026-12-04 12:00:00 12月6日凌晨2点至4点系统维护，期间暂停服务。",
				"欢迎加入社区 2026-12-01 08:00:00 欢迎你，张三！完善个人资料，认识更多持卡人。"), rows(messages));

		// re-created, as when the device turns, the screen still shows one list
		ActivityController<MyNewsActivity> turned = Robolectric.buildActivity(MyNewsActivity.class).setup();
		awaitReplies();
		turned.recreate();
		awaitReplies();
		// The rebuilt screen's layout container must hold exactly one child; if re-creation added
		// the list again, this count would be two.
		assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.layout)).getChildCount());
	}
}
