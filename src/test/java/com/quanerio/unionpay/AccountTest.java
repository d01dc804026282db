/*
 * Robolectric tests walk the account screens as a user would, typing, clicking and moving between
 * activities with helpers inherited from Device. They then check the toasts shown, the screen that
 * opens next, the Session singleton and the rows the test server holds. Each click that sends a
 * request is followed by awaitReplies before its outcome is checked. Most tests end by logging in
 * with the new credentials to prove the change took.
 */
package com.quanerio.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanerio.unionpay.activity.AboutActivity;
import com.quanerio.unionpay.activity.ChooseBankActivity;
import com.quanerio.unionpay.activity.ForgetCheckNumActivity;
import com.quanerio.unionpay.activity.ProposeActivity;
import com.quanerio.unionpay.activity.ReplacePasswordActivity;
import com.quanerio.unionpay.activity.SetPassActivity;
import com.quanerio.unionpay.activity.SettingsActivity;
import com.quanerio.unionpay.activity.VerifyActivity;
import com.quanerio.unionpay.util.Session;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Device {

	@Test
	public void logInShowsTheUserInTheDrawer() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// With both fields empty the login is refused with a toast, before any reply is awaited.
		click(login, R.id.login_commit_button);
		assertToast(login.getString(R.string.login_userid_error));

		type(login, R.id.login_count, "zhangsan");
		type(login, R.id.login_pwd, "654321");
		click(login, R.id.login_commit_button);
		awaitReplies();
		assertToast("用户名或密码错误");
		// A refused login starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// logIn returns the main screen once the credentials are accepted.
		MenuMainActivity main = logIn("zhangsan", "123456");
		assertEquals("张三", ((TextView) main.findViewById(R.id.nick_name)).getText().toString());
		final ImageView head = (ImageView) main.findViewById(R.id.head_image);
		// The avatar loads after the screen opens, so the test polls for it rather than checking
		// once.
		await(new Callable<Boolean>() {
			public Boolean call() {
				// the seeded avatars are 64 pixels wide, the placeholder 48
				return ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 64;
			}
		});
	}

	@Test
	public void registerAfterTheIdentityCheckThenLogInAgain() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.menu_right);
		VerifyActivity verify = next(VerifyActivity.class);
		type(verify, R.id.name, "赵六");
		type(verify, R.id.cardID, "11010119900101123X");
		click(verify, R.id.bankSelector);
		ChooseBankActivity banks = next(ChooseBankActivity.class);
		// Position 2 in the bank list is the bank whose name the next assert expects.
		shadowOf((ListView) banks.findViewById(R.id.listview)).performItemClick(2);
		// returnResult hands the chooser's result back to the verify screen.
		returnResult(banks, verify);
		assertEquals("中国银行", ((TextView) verify.findViewById(R.id.bankTextView)).getText().toString());
		click(verify, R.id.next_button);
		awaitReplies();
		RegidterActivity register = next(RegidterActivity.class);

		type(register, R.id.login_count, "zhaoliu");
		type(register, R.id.tel, "13900000009");
		type(register, R.id.login_pwd, "abc123");
		type(register, R.id.confirm_pwd, "abc123");
		click(register, R.id.sendMsg);
		awaitReplies();
		TextView send = (TextView) register.findViewById(R.id.sendMsg);
		// After a send the button stays disabled for the countdown; 60 seconds of virtual
		// main-looper time run it out.
		assertFalse(send.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(send.isClickable());
		click(register, R.id.sendMsg);
		awaitReplies();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(send.isClickable());
		// Once the second countdown ends, the button shows its initial label again.
		assertEquals(register.getString(R.string.register_send_verify), send.getText().toString());
		String code = server.smsCodeSentTo("13900000009");
		assertNotNull(code);
		// The wrong code is chosen so it can never equal the one sent: 111111 if the real code is
		// 000000, otherwise 000000.
		type(register, R.id.verify, code.equals("000000") ? "111111" : "000000");
		click(register, R.id.login_commit_button);
		awaitReplies();
		assertToast("验证码错误");

		type(register, R.id.verify, code);
		click(register, R.id.login_commit_button);
		awaitReplies();
		assertToast(register.getString(R.string.toast_regidter_ok));
		// The newly registered user is the last row of the users table, and the session must hold
		// its id.
		Map<String, Object> zhaoliu = server.table("users").get(server.table("users").size() - 1);
		assertEquals(String.valueOf(zhaoliu.get("user_id")), Session.getInstance().getPersistUserData("user_id"));
		returnResult(register, verify);
		// Unwinding back to the login screen opens the main screen without another login.
		returnResult(verify, login);
		next(MenuMainActivity.class);

		// Logging in by name proves the new account exists.
		logIn("zhaoliu", "abc123");
	}

	@Test
	public void forgottenPasswordIsReplacedAfterTheSmsCode() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.forget);
		ForgetCheckNumActivity forget = next(ForgetCheckNumActivity.class);
		type(forget, R.id.user, "lisi");
		type(forget, R.id.tel_num, "13800000009");
		click(forget, R.id.second_text);
		awaitReplies();
		// The number does not belong to lisi, so no code is sent.
		assertToast("用户名与手机号不匹配");

		type(forget, R.id.tel_num, "13800000002");
		click(forget, R.id.second_text);
		awaitReplies();
		awaitReplies();
		// The code sent to lisi's number is typed in, then the user and number are switched to
		// another pair.
		type(forget, R.id.check_num, server.smsCodeSentTo("13800000002"));
		type(forget, R.id.user, "zhangsan");
		type(forget, R.id.tel_num, "13800000001");
		click(forget, R.id.next_button);
		// The code went to another number, so moving on is refused, with no reply awaited and no
		// screen started.
		assertToast(forget.getString(R.string.register_verify_error));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		type(forget, R.id.user, "lisi");
		type(forget, R.id.tel_num, "13800000002");
		// Restoring the pair the code was sent to lets the step pass.
		click(forget, R.id.next_button);
		ReplacePasswordActivity replace = next(ReplacePasswordActivity.class);
		type(replace, R.id.edit_info, "newpass1");
		type(replace, R.id.confirm_info, "newpass1");
		click(replace, R.id.next_button);
		awaitReplies();
		assertToast(replace.getString(R.string.toast_send_ok));
		// On success the replace screen finishes itself.
		assertTrue(replace.isFinishing());

		logIn("lisi", "newpass1");
	}

	@Test
	public void drawerOpensAboutAndSettingsWhichChangeThePasswordTakeFeedbackAndLogOut() throws Exception {
		MenuMainActivity main = logIn("wangwu", "123456");
		// The drawer's about and settings entries each open their screen from the main screen.
		click(main, R.id.about_layout);
		next(AboutActivity.class);
		click(main, R.id.set_layout);
		SettingsActivity settings = next(SettingsActivity.class);

		click(settings, R.id.set_password);
		SetPassActivity setPass = next(SetPassActivity.class);
		type(setPass, R.id.old_info, "wrong1");
		type(setPass, R.id.edit_info, "secret9");
		type(setPass, R.id.confirm_info, "secret9");
		click(setPass, R.id.menu_right);
		awaitReplies();
		// A wrong old password is refused and the screen stays open; the right one closes it.
		assertToast("原密码错误");
		type(setPass, R.id.old_info, "123456");
		click(setPass, R.id.menu_right);
		awaitReplies();
		assertTrue(setPass.isFinishing());

		click(settings, R.id.propose);
		ProposeActivity propose = next(ProposeActivity.class);
		// The third checkbox chooses the feedback type stored below as 3; user_id 3 is wangwu's id
		// in the test data.
		click(propose, R.id.checkBox3);
		type(propose, R.id.content, "希望增加夜间模式");
		type(propose, R.id.contact, "13800000003");
		click(propose, R.id.commit_button);
		awaitReplies();
		assertTrue(propose.isFinishing());
		Map<String, Object> feedback = server.table("feedback").get(0);
		assertEquals("3", feedback.get("user_id"));
		assertEquals("3", feedback.get("feedback_type"));
		assertEquals("希望增加夜间模式", feedback.get("feedback_content"));

		click(settings, R.id.exit);
		// Logging out asks first; confirming opens the login screen and clears the session id.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		next(LoginActivity.class);
		assertNull(Session.getInstance().getSessionId());

		// The password set above is the one that now works.
		logIn("wangwu", "secret9");
	}

	@Test
	public void unknownSessionEndsOnTheLoginScreen() throws Exception {
		// A session id the server does not recognise is put into Session by hand, so the next
		// request is refused.
		Session.getInstance().login("wangwu", "x", "no-such-session", "王五");
		SetPassActivity setPass = start(SetPassActivity.class);
		type(setPass, R.id.old_info, "123456");
		type(setPass, R.id.edit_info, "secret9");
		type(setPass, R.id.confirm_info, "secret9");
		// Clearing the toasts makes the count below reflect only what this request produced.
		ShadowToast.reset();
		click(setPass, R.id.menu_right);
		awaitReplies();
		next(LoginActivity.class);
		assertNull(Session.getInstance().getSessionId());
		assertFalse(ShadowToast.shownToastCount() == 0);
		Session.getInstance().login("wangwu", "x", "no-such-session", "王五");
		ProposeActivity propose = start(ProposeActivity.class);
		type(propose, R.id.content, "希望增加夜间模式");
		click(propose, R.id.commit_button);
		awaitReplies();
		next(LoginActivity.class);
		// Feedback sent with the unknown session ends on the login screen without the success
		// toast.
		assertFalse(ShadowToast.showedToast(propose.getString(R.string.toast_send_ok)));
	}
}
