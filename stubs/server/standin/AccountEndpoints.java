/*
 * Part of the service stand-in (stubs/server): the account calls: log in, register, the SMS
 * code, the password reset and change, the profile fields' update, the e-mail check, feedback,
 * and uniAction/doUniAuth, a plain stand-in for an outside card-identity check that accepts any
 * complete request.
 */
package standin;

import java.util.Map;

import static standin.ServiceStandIn.fail;
import static standin.ServiceStandIn.ok;
import static standin.ServiceStandIn.row;

final class AccountEndpoints {
	private final ServiceStandIn s;

	AccountEndpoints(ServiceStandIn standIn) {
		this.s = standIn;
	}

	void register() {
		s.on("userAction/doLogin", false, this::doLogin);
		s.on("userAction/doReg", false, this::doReg);
		s.on("smsAction/sendSms", false, this::sendSms);
		s.on("userAction/checkUserNameAndTel", false, this::checkUserNameAndTel);
		s.on("userAction/doResetUserPass", false, this::doResetUserPass);
		s.on("userAction/doUpdateUserAccount", true, this::doUpdateUserAccount);
		s.on("userAction/checkUserEmail", true, this::checkUserEmail);
		s.on("uniAction/doUniAuth", false, this::doUniAuth);
		s.on("othersAction/doFeedBack", true, this::doFeedBack);
	}

	private ServiceStandIn.Reply loggedIn(Map<String, Object> user) {
		return ok(row("sessionId", s.newSession(user), "user_id", user.get("user_id"),
				"user_nickname", user.get("user_nickname"), "user_image", user.get("user_image")));
	}

	private ServiceStandIn.Reply doLogin(ServiceStandIn.Request r) {
		Map<String, Object> user = s.find("users", "user_name", r.param("user_name"));
		if (user == null || !r.param("user_pass").equals(user.get("user_pass"))) {
			return fail("用户名或密码错误");
		}
		return loggedIn(user);
	}

	private ServiceStandIn.Reply doReg(ServiceStandIn.Request r) {
		String name = r.param("user_name"), tel = r.param("user_tel");
		if (name.isEmpty() || r.param("user_pass").isEmpty() || tel.isEmpty()) {
			return fail("注册信息不完整");
		}
		if (s.find("users", "user_name", name) != null) {
			return fail("用户名已存在");
		}
		if (!s.takeSmsCode(tel, r.param("validate_code"))) {
			return fail("验证码错误");
		}
		Map<String, Object> user = s.insert("users", "user_id", row("user_name", name, "user_pass", r.param("user_pass"),
				"user_tel", tel, "user_nickname", name, "user_image", ""));
		return loggedIn(user);
	}

	private ServiceStandIn.Reply sendSms(ServiceStandIn.Request r) {
		if (!r.param("user_tel").matches("1\\d{10}")) {
			return fail("手机号错误");
		}
		s.newSmsCode(r.param("user_tel"));
		return ok(row());
	}

	private Map<String, Object> userWithTel(ServiceStandIn.Request r) {
		Map<String, Object> user = s.find("users", "user_name", r.param("user_name"));
		return user != null && r.param("user_tel").equals(user.get("user_tel")) ? user : null;
	}

	private ServiceStandIn.Reply checkUserNameAndTel(ServiceStandIn.Request r) {
		return userWithTel(r) == null ? fail("用户名与手机号不匹配") : ok(row());
	}

	/** Only with the code last sent to the user's phone, which is used up then. */
	private ServiceStandIn.Reply doResetUserPass(ServiceStandIn.Request r) {
		Map<String, Object> user = userWithTel(r);
		if (user == null) {
			return fail("用户名与手机号不匹配");
		}
		if (r.param("user_pass").isEmpty() || !s.takeSmsCode(r.param("user_tel"), r.param("validate_code"))) {
			return fail("验证码错误");
		}
		user.put("user_pass", r.param("user_pass"));
		return ok(row("result", "OK"));
	}

	/** The password change, and the personal page's profile fields that come with the call. */
	private ServiceStandIn.Reply doUpdateUserAccount(ServiceStandIn.Request r) {
		if (!r.param("user_new_pass").isEmpty()) {
			if (!r.param("user_old_pass").equals(r.user.get("user_pass"))) {
				return fail("原密码错误");
			}
			r.user.put("user_pass", r.param("user_new_pass"));
		}
		for (String field : new String[] { "user_nickname", "user_tel", "user_gender", "user_profession", "user_brifeinfo",
				"user_email", "user_birthday", "user_address", "user_province_id", "user_province_name" }) {
			if (r.params.containsKey(field)) {
				r.user.put(field, r.param(field));
			}
		}
		return ok(row("result", "OK"));
	}

	private ServiceStandIn.Reply checkUserEmail(ServiceStandIn.Request r) {
		Map<String, Object> owner = s.find("users", "user_email", r.param("user_email"));
		return owner != null && owner != r.user ? fail("该邮箱已被使用") : ok(row());
	}

	private ServiceStandIn.Reply doUniAuth(ServiceStandIn.Request r) {
		for (String field : new String[] { "user_realname", "user_idcard", "bank_bin", "card_type" }) {
			if (r.param(field).isEmpty()) {
				return fail("身份信息不完整");
			}
		}
		return ok(row("result", "OK"));
	}

	private ServiceStandIn.Reply doFeedBack(ServiceStandIn.Request r) {
		s.insert("feedback", "feedback_id", row("user_id", r.user.get("user_id"), "feedback_type", r.param("feedback_type"),
				"feedback_content", r.param("feedback_content"), "user_contact", r.param("user_contact")));
		return ok(row("result", "OK"));
	}
}
