/*
 * Part of the service stand-in (stubs/server): the news calls (newsAction): the focus pictures,
 * the news list by date and by attention (paged by page and pageNum, filtered by
 * news_province_id; none, or 35, the app's code for 全国, means the whole country), one news item,
 * supporting it and taking the support back, commenting on it and adding it to favourites.
 * Tables: news, news_images, news_focus, news_supports, news_comments, favorites (fav_type "1").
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

final class NewsEndpoints {
	private final ServiceStandIn s;

	NewsEndpoints(ServiceStandIn standIn) {
		this.s = standIn;
	}

	void register() {
		s.on("newsAction/listChannelHotNews", false, this::listChannelHotNews);
		s.on("newsAction/listNewsContentOrderDate", false, r -> list(r, false));
		s.on("newsAction/listNewsContentOrderAttent", false, r -> list(r, true));
		s.on("newsAction/getNewsContent", false, this::getNewsContent);
		s.on("newsAction/doAddNewsSupports2List", true, this::doAddNewsSupports);
		s.on("newsAction/doDelNewsSupports2List", true, this::doDelNewsSupports);
		s.on("newsAction/doAddNewsComments2List", true, this::doAddNewsComments);
		s.on("newsAction/doAddNewsFavorite", true, this::doAddNewsFavorite);
	}

	/** One news item as the screens read it, with its counts and lists taken from the tables now. */
	Map<String, Object> newsRow(Map<String, Object> news, ServiceStandIn.Request r) {
		String id = String.valueOf(news.get("news_id"));
		Map<String, Object> out = row();
		out.putAll(news);
		List<Object> images = new ArrayList<>();
		for (Map<String, Object> image : s.findAll("news_images", "news_id", id)) {
			images.add(row("image_url", image.get("image_url")));
		}
		List<Object> supporters = new ArrayList<>();
		boolean supported = false;
		for (Map<String, Object> support : s.findAll("news_supports", "news_id", id)) {
			Map<String, Object> user = s.find("users", "user_id", String.valueOf(support.get("user_id")));
			if (user != null) {
				supporters.add(row("user_id", user.get("user_id"), "user_nickname", user.get("user_nickname"),
						"user_image", user.get("user_image")));
			}
			supported |= r.user != null && String.valueOf(r.user.get("user_id")).equals(support.get("user_id"));
		}
		List<Map<String, Object>> stored = s.findAll("news_comments", "news_id", id);
		stored.sort(Comparator.comparingLong((Map<String, Object> c) -> Long.parseLong(String.valueOf(c.get("comment_id")))).reversed());
		List<Object> comments = new ArrayList<>();
		for (Map<String, Object> comment : stored) {
			Map<String, Object> user = s.find("users", "user_id", String.valueOf(comment.get("user_id")));
			Map<String, Object> c = row();
			c.putAll(comment);
			c.put("user_nickname", user == null ? "" : user.get("user_nickname"));
			c.put("user_image", user == null ? "" : user.get("user_image"));
			comments.add(c);
		}
		out.put("listNewsImages", images);
		out.put("listNewsSupports", supporters);
		out.put("listNewsComment", comments);
		out.put("news_supports_times", String.valueOf(supporters.size()));
		out.put("countSupports", String.valueOf(supporters.size()));
		out.put("news_comments_times", String.valueOf(comments.size()));
		out.put("news_attention_times", String.valueOf(attention(news)));
		out.put("ifHaveSupports", supported ? "1" : "0");
		return out;
	}

	/** Attention: supporters and comments together. */
	private int attention(Map<String, Object> news) {
		String id = String.valueOf(news.get("news_id"));
		return s.findAll("news_supports", "news_id", id).size() + s.findAll("news_comments", "news_id", id).size();
	}

	private boolean inProvince(Map<String, Object> news, ServiceStandIn.Request r) {
		String province = r.param("news_province_id");
		return province.isEmpty() || province.equals("35") || province.equals(news.get("news_province_id"));
	}

	/** The news of the chosen province, newest first, or by attention, then newest first. */
	private ServiceStandIn.Reply list(ServiceStandIn.Request r, boolean byAttention) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> news : s.table("news")) {
			if (inProvince(news, r)) {
				rows.add(news);
			}
		}
		Comparator<Map<String, Object>> newest = Comparator.comparing((Map<String, Object> n) -> String.valueOf(n.get("news_add_date"))).reversed();
		rows.sort(byAttention ? Comparator.comparingInt(this::attention).reversed().thenComparing(newest) : newest);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> news : page(rows, r)) {
			out.add(newsRow(news, r));
		}
		return ok(out);
	}

	/** The focus pictures of the chosen province's news, newest first. */
	private ServiceStandIn.Reply listChannelHotNews(ServiceStandIn.Request r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> focus : s.table("news_focus")) {
			Map<String, Object> news = s.find("news", "news_id", String.valueOf(focus.get("news_id")));
			if (news != null && inProvince(news, r)) {
				Map<String, Object> row = row();
				row.putAll(focus);
				row.put("news_title", news.get("news_title"));
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparing((Map<String, Object> f) -> String.valueOf(f.get("add_date"))).reversed());
		return ok(page(rows, r));
	}

	private ServiceStandIn.Reply getNewsContent(ServiceStandIn.Request r) {
		Map<String, Object> news = s.find("news", "news_id", r.param("news_id"));
		if (news == null) {
			return fail("该资讯不存在");
		}
		news.put("news_read_times", String.valueOf(Long.parseLong(String.valueOf(news.get("news_read_times"))) + 1));
		return ok(newsRow(news, r));
	}

	private ServiceStandIn.Reply doAddNewsSupports(ServiceStandIn.Request r) {
		Map<String, Object> news = s.find("news", "news_id", r.param("news_id"));
		if (news == null) {
			return fail("该资讯不存在");
		}
		if (s.find("news_supports", "news_id", String.valueOf(news.get("news_id")), "user_id", String.valueOf(r.user.get("user_id"))) != null) {
			return fail("您已经顶过了");
		}
		s.table("news_supports").add(row("news_id", news.get("news_id"), "user_id", r.user.get("user_id")));
		return ok(newsRow(news, r));
	}

	private ServiceStandIn.Reply doDelNewsSupports(ServiceStandIn.Request r) {
		Map<String, Object> news = s.find("news", "news_id", r.param("news_id"));
		Map<String, Object> support = news == null ? null : s.find("news_supports", "news_id", String.valueOf(news.get("news_id")), "user_id", String.valueOf(r.user.get("user_id")));
		if (support == null) {
			return fail("您还没有顶过");
		}
		s.table("news_supports").remove(support);
		return ok(newsRow(news, r));
	}

	private ServiceStandIn.Reply doAddNewsComments(ServiceStandIn.Request r) {
		Map<String, Object> news = s.find("news", "news_id", r.param("news_id"));
		if (news == null) {
			return fail("该资讯不存在");
		}
		if (r.param("comment_content").isEmpty()) {
			return fail("评论内容不能为空");
		}
		s.insert("news_comments", "comment_id", row("news_id", news.get("news_id"), "user_id", r.user.get("user_id"),
				"comment_content", r.param("comment_content"), "comment_add_time", ServiceStandIn.now(),
				"comment_superid_list", r.param("comment_superid_list")));
		return ok(newsRow(news, r));
	}

	private ServiceStandIn.Reply doAddNewsFavorite(ServiceStandIn.Request r) {
		Map<String, Object> news = s.find("news", "news_id", r.param("news_id"));
		if (news == null) {
			return fail("该资讯不存在");
		}
		return s.addFavorite(r, "1", r.param("news_id"));
	}
}
