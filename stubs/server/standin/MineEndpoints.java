/*
 * Part of the service stand-in (stubs/server): the caller's own lists on the personal page:
 * userAction/listSnsPostsByUserId (the caller's posts), userAction/listFavoritesByType (the
 * caller's favourites of type "1" news, "2" questions, "3" posts, from "favorites") and
 * userAction/listCommentsByType (the caller's comments of the same types, from "news_comments",
 * "report_comments" and "post_comments"). Newest first, paged by page and pageNum. The items are
 * rendered by the news, questions and community stand-ins' row methods.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.ServiceStandIn.fail;
import static standin.ServiceStandIn.ok;
import static standin.ServiceStandIn.page;
import static standin.ServiceStandIn.row;

final class MineEndpoints {
	private final ServiceStandIn s;
	private final NewsEndpoints news;
	private final SnsEndpoints sns;
	private final ReportEndpoints reports;

	MineEndpoints(ServiceStandIn standIn) {
		this.s = standIn;
		this.news = new NewsEndpoints(standIn);
		this.sns = new SnsEndpoints(standIn);
		this.reports = new ReportEndpoints(standIn);
	}

	void register() {
		s.on("userAction/listSnsPostsByUserId", true, this::listSnsPostsByUserId);
		s.on("userAction/listFavoritesByType", true, this::listFavoritesByType);
		s.on("userAction/listCommentsByType", true, this::listCommentsByType);
	}

	private static String userId(ServiceStandIn.Request r) {
		return String.valueOf(r.user.get("user_id"));
	}

	/** Highest id first: the newest row of a table. */
	private static Comparator<Map<String, Object>> newest(String idField) {
		return Comparator.comparingLong((Map<String, Object> row) -> Long.parseLong(String.valueOf(row.get(idField)))).reversed();
	}

	/** The caller's own posts, newest first. */
	private ServiceStandIn.Reply listSnsPostsByUserId(ServiceStandIn.Request r) {
		List<Map<String, Object>> posts = new ArrayList<>();
		for (Map<String, Object> post : s.table("posts")) {
			if (userId(r).equals(String.valueOf(post.get("user_id")))) {
				posts.add(post);
			}
		}
		posts.sort(Comparator.comparing((Map<String, Object> p) -> String.valueOf(p.get("post_add_time")))
				.thenComparing(p -> Long.parseLong(String.valueOf(p.get("post_id")))).reversed());
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> post : page(posts, r)) {
			rows.add(sns.postRow(post, r));
		}
		return ok(rows);
	}

	/** Per type: item table, its id field, favourites list key, comments table, comments list key, item date field. */
	private static final Map<String, String[]> TYPES = Map.of(
			"1", new String[] { "news", "news_id", "listNewsFavorite", "news_comments", "listNewsComment", "news_add_date" },
			"2", new String[] { "reports", "report_id", "listReportsFavorite", "report_comments", "listReportsComment", "report_add_time" },
			"3", new String[] { "posts", "post_id", "listSnsPostsFavorite", "post_comments", "listSnsComment", "post_add_time" });

	/** An item of a favourites row as its tab reads it: title, author's name, counts. */
	private Map<String, Object> favoriteRow(String type, Map<String, Object> item, ServiceStandIn.Request r) {
		Map<String, Object> out;
		if ("1".equals(type)) {
			out = news.newsRow(item, r);
			// news has no member as author: its publishing department stands in the name's place
			out.put("user_nickname", item.get("news_department_name"));
			out.put("countComment", out.get("news_comments_times"));
		} else if ("2".equals(type)) {
			out = reports.reportRow(item, r);
			out.put("countSupports", String.valueOf(((List<?>) out.get("listReportsSupports")).size()));
			out.put("countComment", String.valueOf(((List<?>) out.get("listReportsComment")).size()));
		} else {
			out = sns.postRow(item, r);
			out.put("countComment", out.get("countComments"));
		}
		return out;
	}

	/** The caller's favourites of one type, last added first; items since deleted are left out. */
	private ServiceStandIn.Reply listFavoritesByType(ServiceStandIn.Request r) {
		String[] type = TYPES.get(r.param("type"));
		if (type == null) {
			return fail("类型错误");
		}
		List<Map<String, Object>> favorites = new ArrayList<>();
		for (Map<String, Object> fav : s.table("favorites")) {
			if (userId(r).equals(String.valueOf(fav.get("user_id"))) && r.param("type").equals(fav.get("fav_type"))
					&& s.find(type[0], type[1], String.valueOf(fav.get("item_id"))) != null) {
				favorites.add(fav);
			}
		}
		favorites.sort(newest("fav_id"));
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> fav : page(favorites, r)) {
			rows.add(favoriteRow(r.param("type"), s.find(type[0], type[1], String.valueOf(fav.get("item_id"))), r));
		}
		return ok(row(type[2], rows));
	}

	/**
	 * The caller's comments of one type, newest first: the comment, the caller's name and image,
	 * and the id, title and date of the item commented on; comments on items since deleted are
	 * left out.
	 */
	private ServiceStandIn.Reply listCommentsByType(ServiceStandIn.Request r) {
		String[] type = TYPES.get(r.param("type"));
		if (type == null) {
			return fail("类型错误");
		}
		List<Map<String, Object>> comments = new ArrayList<>();
		for (Map<String, Object> comment : s.table(type[3])) {
			if (userId(r).equals(String.valueOf(comment.get("user_id")))
					&& s.find(type[0], type[1], String.valueOf(comment.get(type[1]))) != null) {
				comments.add(comment);
			}
		}
		comments.sort(newest("comment_id"));
		String title = type[1].replace("_id", "_title");
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> comment : page(comments, r)) {
			Map<String, Object> item = s.find(type[0], type[1], String.valueOf(comment.get(type[1])));
			rows.add(row("comment_id", comment.get("comment_id"), "comment_content", comment.get("comment_content"),
					"comment_add_time", comment.get("comment_add_time"), type[1], item.get(type[1]),
					title, item.get(title), type[5], item.get(type[5]), "user_id", r.user.get("user_id"),
					"user_nickname", r.user.get("user_nickname"), "user_image", r.user.get("user_image")));
		}
		return ok(row(type[4], rows));
	}
}
