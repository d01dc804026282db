/*
 * Part of the service stand-in (stubs/server): the search screen's calls:
 * othersAction/listTopSearchKeys, the most searched keys, and othersAction/searchByTitle, the
 * news, questions, members, tags and posts whose title or name holds the text.
 * Table: "search_keys" {key_id, key_name, key_times (how often it was searched)}.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.ServiceStandIn.ok;
import static standin.ServiceStandIn.row;

final class SearchEndpoints {
	/** How many hot keys the screen gets. */
	private static final int TOP_KEYS = 10;

	private final ServiceStandIn s;
	private final NewsEndpoints news;
	private final ReportEndpoints reports;
	private final UserEndpoints users;
	private final SnsEndpoints sns;

	SearchEndpoints(ServiceStandIn standIn) {
		this.s = standIn;
		this.news = new NewsEndpoints(standIn);
		this.reports = new ReportEndpoints(standIn);
		this.users = new UserEndpoints(standIn);
		this.sns = new SnsEndpoints(standIn);
	}

	void register() {
		s.on("othersAction/listTopSearchKeys", false, this::listTopSearchKeys);
		s.on("othersAction/searchByTitle", true, this::searchByTitle);
	}

	private ServiceStandIn.Reply listTopSearchKeys(ServiceStandIn.Request r) {
		List<Map<String, Object>> keys = new ArrayList<>(s.table("search_keys"));
		keys.sort(Comparator.comparingLong((Map<String, Object> k) -> Long.parseLong(String.valueOf(k.get("key_times")))).reversed());
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> key : keys.subList(0, Math.min(TOP_KEYS, keys.size()))) {
			rows.add(row("key_name", key.get("key_name")));
		}
		return ok(rows);
	}

	/** The rows of table whose field holds text (none for a blank text), each as render makes it. */
	private List<Object> matching(String table, String field, String text,
			java.util.function.Function<Map<String, Object>, Map<String, Object>> render) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> item : s.table(table)) {
			if (!text.isEmpty() && String.valueOf(item.get(field)).contains(text)) {
				rows.add(render.apply(item));
			}
		}
		return rows;
	}

	/** The five lists the screen reads. */
	private ServiceStandIn.Reply searchByTitle(ServiceStandIn.Request r) {
		String text = r.param("title").trim();
		return ok(row("listNewsContentByTitle", matching("news", "news_title", text, n -> news.newsRow(n, r)),
				"listReportsByTitle", matching("reports", "report_title", text, q -> reports.reportRow(q, r)),
				"listUserByTitle", matching("users", "user_nickname", text, u -> users.userRow(u, r)),
				"listSnsTagsByTitle", matching("tags", "tag_name", text, t -> t),
				"listSnsPostsByTitle", matching("posts", "post_title", text, p -> sns.postRow(p, r))));
	}
}
