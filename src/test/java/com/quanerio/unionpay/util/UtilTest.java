/*
 * Unit tests for the util classes under Robolectric. They cover the account-name, e-mail and
 * mobile-number checks and the MD5 hex digest. They check that Session data survives a fresh
 * initialize and that logout keeps only the persisted fields. They also check that the
 * quanerio.server system property replaces the scheme, host and port of request URLs, and that a
 * refused connection reaches the handler as one failure message with a text. The @After hook
 * clears that property, so a test that sets it does not change the URLs seen by later tests.
 */
package com.quanerio.unionpay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.quanerio.unionpay.cnst.Const;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@After
	public void clearServer() {
		System.clearProperty("quanerio.server");
	}

	@Test
	public void validationRules() {
		// Letters, digits and underscores pass; Chinese characters, a space or an empty string do
		// not.
		assertTrue(Validation.isENG_NUM_("user_01"));
		assertFalse(Validation.isENG_NUM_("用户"));
		assertFalse(Validation.isENG_NUM_("a b"));
		assertFalse(Validation.isENG_NUM_(""));
		assertTrue(Validation.isEmail("a.b@example.com"));
		assertFalse(Validation.isEmail("a@b"));
		assertFalse(Validation.isEmail("ab.example.com"));
		// An 11-digit number starting with 13 passes. A 12 prefix fails, and so does a 13 number
		// one digit short.
		assertTrue(Utils.isMobileNum("13800000001"));
		assertFalse(Utils.isMobileNum("12800000001"));
		assertFalse(Utils.isMobileNum("1380000000"));
		// The lowercase 32-character hex MD5 digest of "123456".
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Utils.getMd5("123456"));
	}

	@Test
	public void sessionIsKeptForANewPreferencesInstance() {
		Context context = RuntimeEnvironment.getApplication();
		Session session = Session.getInstance();
		session.initialize(context.getSharedPreferences(Const.SHARED_PREF, Context.MODE_PRIVATE));
		session.login("zhangsan", Utils.getMd5("123456"), "s-1", "张三");
		session.setPersistUserData("city_code", "9");
		assertEquals("9", session.getPersistUserData("city_code"));
		session.setPersistUserData("user_id", "1");

		// Initializing again must bring back the login and the persisted field from the
		// preferences.
		session.initialize(context.getSharedPreferences(Const.SHARED_PREF, Context.MODE_PRIVATE));
		assertEquals("s-1", session.getSessionId());
		assertEquals("张三", session.getNickName());
		assertEquals("9", session.getPersistUserData("city_code"));

		// Logout clears the session id and user_id but keeps city_code.
		session.logout();
		assertNull(session.getSessionId());
		assertNull(session.getPersistUserData("user_id"));
		assertEquals("9", session.getPersistUserData("city_code"));
	}

	@Test
	public void serverSettingReplacesSchemeHostAndPort() {
		String url = "https://203.0.113.10:443/fw_sns_service//othersAction/doFeedBack";
		// Without the property the URL comes back unchanged.
		assertEquals(url, RequestServerUtils.serverUrl(url));
		System.setProperty("quanerio.server", "http://127.0.0.1:8080/");
		// Only the scheme, host and port change. The trailing slash of the setting is not added to
		// the path's leading slash, and the path's double slash is kept.
		assertEquals("http://127.0.0.1:8080/fw_sns_service//othersAction/doFeedBack", RequestServerUtils.serverUrl(url));
	}

	@Test
	public void refusedConnectionAnswersFailureWithAText() throws Exception {
		// Port 0 takes a free port, and closing the socket leaves it with no listener, so the
		// request below is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty("quanerio.server", "http://127.0.0.1:" + port);
		final List<Message> messages = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message after handleMessage, so a copy is kept.
				messages.add(Message.obtain(msg));
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", 1);
		new RequestServerUtils().load2Server(params, "https://203.0.113.10:443/fw_sns_service/userAction/doLogin", handler);
		// The main looper is idled every 25 ms, for at most 200 rounds (5 s), so the handler can
		// run the message posted from the request thread.
		for (int i = 0; i < 200 && messages.isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, messages.size());
		assertEquals(Const.REQUEST_SERVER_FAILURE, messages.get(0).what);
		assertTrue(messages.get(0).obj instanceof String);
	}
}
