/*
 * Part of the service stand-in (stubs/server): "my messages": snsAction/listChatMsgRecord, the
 * caller's chats, one row a chat partner (from "chat_msgs", owned by UserEndpoints), and
 * userAction/listNotifByType, the caller's notifications of one type.
 * Table: "notifications" {noti_id, user_id (the receiver), noti_type, noti_title, noti_content,
 * noti_add_time, noti_status ("0" unread, "1" read)}.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.ServiceStandIn.ok;
import static standin.ServiceStandIn.page;
import static standin.ServiceStandIn.row;

final class MessageEndpoints {
	private final ServiceStandIn s;
	private final UserEndpoints users;

	MessageEndpoints(ServiceStandIn standIn) {
		this.s = standIn;
		this.users = new UserEndpoints(standIn);
	}

	void register() {
		s.on("snsAction/listChatMsgRecord", true, this::listChatMsgRecord);
		s.on("userAction/listNotifByType", true, this::listNotifByType);
	}

	/**
	 * Each partner the caller has exchanged messages with, the latest chat first: the latest
	 * message as chatRow shows it, msg_status "0" while he has unread messages from that partner,
	 * and their number in countUnread.
	 */
	private ServiceStandIn.Reply listChatMsgRecord(ServiceStandIn.Request r) {
		String me = String.valueOf(r.user.get("user_id"));
		Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
		Map<String, Integer> unread = new LinkedHashMap<>();
		for (Map<String, Object> msg : s.table("chat_msgs")) {
			boolean sent = me.equals(msg.get("user_id"));
			if (!sent && !me.equals(msg.get("dest_user_id"))) {
				continue;
			}
			String other = String.valueOf(msg.get(sent ? "dest_user_id" : "user_id"));
			latest.remove(other);
			latest.put(other, msg);
			unread.merge(other, !sent && "0".equals(msg.get("msg_status")) ? 1 : 0, Integer::sum);
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map.Entry<String, Map<String, Object>> chat : latest.entrySet()) {
			Map<String, Object> out = users.chatRow(chat.getValue(), r);
			int count = unread.get(chat.getKey());
			out.put("msg_status", count > 0 ? "0" : "1");
			out.put("countUnread", String.valueOf(count));
			rows.add(0, out);
		}
		return ok(page(rows, r));
	}

	/** The caller's notifications of noti_type, newest first, as {"listNotif": [...]}. */
	private ServiceStandIn.Reply listNotifByType(ServiceStandIn.Request r) {
		String me = String.valueOf(r.user.get("user_id"));
		List<Map<String, Object>> notifs = new ArrayList<>();
		for (Map<String, Object> notif : s.table("notifications")) {
			if (me.equals(notif.get("user_id")) && r.param("noti_type").equals(notif.get("noti_type"))) {
				notifs.add(0, notif);
			}
		}
		notifs.sort((a, b) -> String.valueOf(b.get("noti_add_time")).compareTo(String.valueOf(a.get("noti_add_time"))));
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> notif : page(notifs, r)) {
			rows.add(row("noti_id", notif.get("noti_id"), "noti_type", notif.get("noti_type"),
					"noti_title", notif.get("noti_title"), "noti_content", notif.get("noti_content"),
					"noti_add_time", notif.get("noti_add_time"), "noti_status", notif.get("noti_status")));
		}
		return ok(row("listNotif", rows));
	}
}
