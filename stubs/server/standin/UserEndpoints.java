/*
 * Part of the service stand-in (stubs/server): the member calls: the own profile and avatar
 * upload (the profile fields are saved by userAction/doUpdateUserAccount in AccountEndpoints),
 * another member's profile, follows and fans (one's own and another member's), the blacklist,
 * one-to-one chat messages, and othersAction/doComplain, a complaint about a member.
 * Tables: "user_follows" {user_id, attent_user_id}, "blacklist" {user_id, black_user_id},
 * "chat_msgs" {msg_id, user_id (sender), dest_user_id, msg_content, msg_add_time, msg_status
 * ("0" unread, "1" read)}, "complaints" {com_id, user_id, com_type, com_content, rel_type, rel_id,
 * com_add_time}.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.ServiceStandIn.fail;
import static standin.ServiceStandIn.now;
import static standin.ServiceStandIn.ok;
import static standin.ServiceStandIn.page;
import static standin.ServiceStandIn.row;

final class UserEndpoints {
	/** The fields of "users" that a profile reply carries; the password stays out. */
	static final String[] PROFILE_FIELDS = { "user_id", "user_name", "user_nickname", "user_tel", "user_image",
			"user_gender", "user_profession", "user_province_id", "user_province_name", "user_email", "user_birthday",
			"user_brifeinfo", "user_address" };

	private final ServiceStandIn s;

	UserEndpoints(ServiceStandIn standIn) {
		this.s = standIn;
	}

	void register() {
		s.on("userAction/getUserAccount", true, r -> ok(profileRow(r.user, r)));
		s.on("userAction/doUpdateUserImage", true, this::doUpdateUserImage);
		s.on("userAction/getUserAccountByUserId", true, this::getUserAccountByUserId);
		s.on("userAction/doAddUserAttentUser", true, this::doAddUserAttentUser);
		s.on("userAction/doDelUserAttentUser", true, this::doDelUserAttentUser);
		s.on("userAction/listUsersByAttent", true, r -> ok(page(userRows(related(id(r.user), "user_id"), r), r)));
		s.on("userAction/listFans", true, r -> ok(page(userRows(related(id(r.user), "attent_user_id"), r), r)));
		s.on("snsAction/listUsersByUserId", true, r -> ok(page(userRows(related(r.param("rel_id"), "user_id"), r), r)));
		s.on("snsAction/listFansByUserId", true, r -> ok(page(userRows(related(r.param("rel_id"), "attent_user_id"), r), r)));
		s.on("userAction/doAddUserBlacklist", true, this::doAddUserBlacklist);
		s.on("userAction/doDelUserBlacklist", true, this::doDelUserBlacklist);
		s.on("snsAction/listChatMsgByUser", true, this::listChatMsgByUser);
		s.on("snsAction/doAddChatMsg", true, this::doAddChatMsg);
		s.on("othersAction/doComplain", true, this::doComplain);
	}

	private static String id(Map<String, Object> user) {
		return String.valueOf(user.get("user_id"));
	}

	/** Whether userId follows otherId. */
	boolean follows(String userId, String otherId) {
		return s.find("user_follows", "user_id", userId, "attent_user_id", otherId) != null;
	}

	/** Whether userId has put otherId on the blacklist. */
	boolean blacklisted(String userId, String otherId) {
		return s.find("blacklist", "user_id", userId, "black_user_id", otherId) != null;
	}

	/** A user's profile as the viewer r.user sees it, with the counts and the viewer's relations. */
	Map<String, Object> profileRow(Map<String, Object> user, ServiceStandIn.Request r) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (String field : PROFILE_FIELDS) {
			out.put(field, user.get(field));
		}
		String userId = id(user), viewer = id(r.user);
		out.put("fansNum", String.valueOf(s.findAll("user_follows", "attent_user_id", userId).size()));
		out.put("attentsNum", String.valueOf(s.findAll("user_follows", "user_id", userId).size()));
		out.put("postsNum", String.valueOf(s.findAll("posts", "user_id", userId).size()));
		out.put("isHaveAttent", follows(viewer, userId) ? "1" : "0");
		out.put("isBlacklist", blacklisted(viewer, userId) ? "1" : "0");
		boolean unread = false;
		for (Map<String, Object> msg : s.table("chat_msgs")) {
			unread |= userId.equals(viewer) && userId.equals(msg.get("dest_user_id")) && "0".equals(msg.get("msg_status"));
		}
		out.put("isHaveChatMsg", unread ? "1" : "0");
		return out;
	}

	/** A user in a follow or fans list, with whether the viewer r.user follows him. */
	Map<String, Object> userRow(Map<String, Object> user, ServiceStandIn.Request r) {
		return row("user_id", user.get("user_id"), "user_nickname", user.get("user_nickname"), "user_image",
				user.get("user_image"), "ifHaveAttent", follows(id(r.user), id(user)) ? "1" : "0");
	}

	/** The other side of each follow whose "side" field is userId: whom he follows, or his fans; newest first. */
	private List<Map<String, Object>> related(String userId, String side) {
		List<Map<String, Object>> users = new ArrayList<>();
		for (Map<String, Object> follow : s.table("user_follows")) {
			if (userId.equals(follow.get(side))) {
				Map<String, Object> other = s.find("users", "user_id",
						String.valueOf(follow.get(side.equals("user_id") ? "attent_user_id" : "user_id")));
				if (other != null) {
					users.add(other);
				}
			}
		}
		Collections.reverse(users);
		return users;
	}

	private List<Map<String, Object>> userRows(List<Map<String, Object>> users, ServiceStandIn.Request r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> user : users) {
			rows.add(userRow(user, r));
		}
		return rows;
	}

	private ServiceStandIn.Reply doUpdateUserImage(ServiceStandIn.Request r) {
		if (r.file == null || r.file.length == 0) {
			return fail("没有图片");
		}
		String name = s.storeUpload(r);
		r.user.put("user_image", name);
		return ok(row("result", name));
	}

	private ServiceStandIn.Reply getUserAccountByUserId(ServiceStandIn.Request r) {
		Map<String, Object> user = s.find("users", "user_id", r.param("dest_user_id"));
		return user == null ? fail("用户不存在") : ok(profileRow(user, r));
	}

	/** The other user named by rel_id, or null when it is unknown or the caller himself. */
	private Map<String, Object> other(ServiceStandIn.Request r) {
		Map<String, Object> user = s.find("users", "user_id", r.param("rel_id"));
		return user == null || user == r.user ? null : user;
	}

	private ServiceStandIn.Reply doAddUserAttentUser(ServiceStandIn.Request r) {
		Map<String, Object> other = other(r);
		if (other == null || follows(id(r.user), id(other))) {
			return fail("无法关注该用户");
		}
		s.table("user_follows").add(row("user_id", id(r.user), "attent_user_id", id(other)));
		return ok(row("result", "OK"));
	}

	private ServiceStandIn.Reply doDelUserAttentUser(ServiceStandIn.Request r) {
		Map<String, Object> follow = s.find("user_follows", "user_id", id(r.user), "attent_user_id", r.param("rel_id"));
		if (follow == null) {
			return fail("未关注该用户");
		}
		s.table("user_follows").remove(follow);
		return ok(row("result", "OK"));
	}

	private ServiceStandIn.Reply doAddUserBlacklist(ServiceStandIn.Request r) {
		Map<String, Object> other = other(r);
		if (other == null || blacklisted(id(r.user), id(other))) {
			return fail("无法加入黑名单");
		}
		s.table("blacklist").add(row("user_id", id(r.user), "black_user_id", id(other)));
		return ok(row("result", "OK"));
	}

	private ServiceStandIn.Reply doDelUserBlacklist(ServiceStandIn.Request r) {
		Map<String, Object> entry = s.find("blacklist", "user_id", id(r.user), "black_user_id", r.param("rel_id"));
		if (entry == null) {
			return fail("该用户不在黑名单中");
		}
		s.table("blacklist").remove(entry);
		return ok(row("result", "OK"));
	}

	/** A chat message as the viewer r.user sees it: msg_type "1" for his own, "2" for the other's. */
	Map<String, Object> chatRow(Map<String, Object> msg, ServiceStandIn.Request r) {
		boolean own = id(r.user).equals(msg.get("user_id"));
		Map<String, Object> other = s.find("users", "user_id",
				String.valueOf(msg.get(own ? "dest_user_id" : "user_id")));
		return row("msg_id", msg.get("msg_id"), "msg_type", own ? "1" : "2", "msg_content", msg.get("msg_content"),
				"msg_add_time", msg.get("msg_add_time"), "msg_status", msg.get("msg_status"),
				"dest_user_id", other == null ? null : other.get("user_id"),
				"dest_user_nickname", other == null ? null : other.get("user_nickname"),
				"dest_user_image", other == null ? null : other.get("user_image"));
	}

	/** The messages between the caller and dest_user_id, newest first; those he received are read now. */
	private ServiceStandIn.Reply listChatMsgByUser(ServiceStandIn.Request r) {
		String me = id(r.user), other = r.param("dest_user_id");
		List<Map<String, Object>> msgs = new ArrayList<>();
		for (Map<String, Object> msg : s.table("chat_msgs")) {
			if (me.equals(msg.get("user_id")) && other.equals(msg.get("dest_user_id"))
					|| other.equals(msg.get("user_id")) && me.equals(msg.get("dest_user_id"))) {
				msgs.add(msg);
			}
		}
		Collections.reverse(msgs);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> msg : page(msgs, r)) {
			rows.add(chatRow(msg, r));
			if (me.equals(msg.get("dest_user_id"))) {
				msg.put("msg_status", "1");
			}
		}
		return ok(rows);
	}

	/** Refused when empty, to oneself or an unknown user, or when the receiver has blacklisted the sender. */
	private ServiceStandIn.Reply doAddChatMsg(ServiceStandIn.Request r) {
		Map<String, Object> dest = s.find("users", "user_id", r.param("dest_user_id"));
		if (r.param("msg_content").trim().isEmpty() || dest == null || dest == r.user
				|| blacklisted(id(dest), id(r.user))) {
			return fail("消息发送失败");
		}
		s.insert("chat_msgs", "msg_id", row("user_id", id(r.user), "dest_user_id", id(dest),
				"msg_content", r.param("msg_content"), "msg_add_time", now(), "msg_status", "0"));
		return ok(row("result", "OK"));
	}

	/** A complaint about a member (rel_type "2", rel_id his user id) with a reason type and text. */
	private ServiceStandIn.Reply doComplain(ServiceStandIn.Request r) {
		if (r.param("com_type").isEmpty() || r.param("rel_id").isEmpty()
				|| "2".equals(r.param("rel_type")) && other(r) == null) {
			return fail("投诉信息不完整");
		}
		s.insert("complaints", "com_id", row("user_id", id(r.user), "com_type", r.param("com_type"),
				"com_content", r.param("com_content"), "rel_type", r.param("rel_type"), "rel_id", r.param("rel_id"),
				"com_add_time", now()));
		return ok(row("result", "OK"));
	}
}
