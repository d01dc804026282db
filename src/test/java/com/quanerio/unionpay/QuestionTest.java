package com.quanerio.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanerio.unionpay.util.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest extends Device {

	@Before
	public void freshSessionAndData() throws Exception {
		Session.getInstance().initialize(RuntimeEnvironment.getApplication().getSharedPreferences("quanerio_prefs", 0));
		// each test starts from the seeded data
		stopServer();
		startServer();
	}

	/** Logs zhangsan in and opens the main screen's second tab, the questions. */
	private static MenuMainActivity questionsTab() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_count, "zhangsan");
		type(login, R.id.login_pwd, "123456");
		click(login, R.id.login_commit_button);
		awaitReplies();
		MenuMainActivity main = next(MenuMainActivity.class);
		((FragmentTabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		awaitReplies();
		return main;
	}

	private static ListView questionList(MenuMainActivity main) {
		return (ListView) main.findViewById(R.id.question_list).findViewById(android.R.id.list);
	}

	/** The question rows the list holds (its loading header and footer left out). */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The first question row on the screen. */
	private static View firstRow(ListView list) {
		return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** A finger drag down from the top of the list (refresh) or up at its end (next page). */
	private static void pull(MenuMainActivity main, boolean down) throws Exception {
		View view = main.findViewById(R.id.question_list);
		ListView list = questionList(main);
		list.setSelection(down ? 0 : list.getCount() - 2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, from = view.getHeight() * (down ? 0.1f : 0.9f), by = view.getHeight() * (down ? 0.8f : -0.8f);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, from + by * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, from + by, 0));
		awaitReplies();
	}

	private static List<String> texts(View row, int listId) {
		ListView list = (ListView) row.findViewById(listId);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(textOf(list.getChildAt(i)));
		}
		return texts;
	}

	/** The texts of a view's TextViews, in order, joined. */
	private static String textOf(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				text.append(textOf(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	private static int imageOf(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void questionsTabPagesSupportsCommentsAndRefreshes() throws Exception {
		MenuMainActivity main = questionsTab();
		ListView list = questionList(main);
		assertEquals(20, rows(list));
		View row = firstRow(list);
		assertEquals("信用卡境外消费有货币转换费吗？", ((TextView) row.findViewById(R.id.question_main_title)).getText().toString());
		assertEquals("李四", ((TextView) row.findViewById(R.id.question_user_name)).getText().toString());
		assertEquals("[张三，王五]", texts(row, R.id.lv_people_name).toString());
		assertEquals("[张三：银联卡境外消费免收货币转换费，请核对是否走了外币通道。, 王五：我上次也被收了，大概是1%。]",
				texts(row, R.id.question_lv_comment).toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.question_government_alreadyreply).getVisibility());
		assertEquals(R.drawable.support, imageOf(row, R.id.support_image));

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
		click(main, R.id.send);
		assertToast(main.getString(R.string.toast_common_null));
		type(main, R.id.my_comment, "那就放心了");
		click(main, R.id.send);
		awaitReplies();
		assertToast(main.getString(R.string.toast_send_ok));
		assertEquals(View.GONE, main.findViewById(R.id.comment_layout).getVisibility());
		assertEquals("张三：那就放心了", texts(row, R.id.question_lv_comment).get(2));
		Map<String, Object> comment = server.table("report_comments").get(3);
		assertEquals("22", comment.get("report_id"));
		assertEquals("1", comment.get("user_id"));

		pull(main, false);
		assertEquals(22, rows(list));
		pull(main, false);
		assertEquals(22, rows(list));
		pull(main, true);
		assertEquals(20, rows(list));
		row = firstRow(list);
		assertEquals("[王五，张三]", texts(row, R.id.lv_people_name).toString());
		assertEquals(3, texts(row, R.id.question_lv_comment).size());
	}
}
