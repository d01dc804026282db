/*
 * Part of the service stand-in (stubs/server): the community calls of snsAction: the plates and
 * their follows, the post lists (by plate, of followed plates and authors, hot), one post, its
 * supports, comments and favourite, deleting one's own post, the labels (tags), the post image
 * upload and new posts and reposts; and othersAction/doAccusation, which stores a report.
 * Tables: plates, plate_follows {user_id, plate_id}, posts (post_tags "-"-joined tag ids,
 * post_images ","-joined image names), post_supports, post_comments, tags, accusations.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.ServiceStandIn.fail;
import static standin.ServiceStandIn.now;
import static standin.ServiceStandIn.ok;
import static standin.ServiceStandIn.page;
import static standin.ServiceStandIn.row;

final class SnsEndpoints {
	private final ServiceStandIn s;

	SnsEndpoints(ServiceStandIn standIn) {
		this.s = standIn;
	}

	void register() {
		s.on("snsAction/listSnsPlates", false, this::listSnsPlates);
		s.on("snsAction/doAddUserAttentPlate", true, r -> attentPlates(r, true));
		s.on("snsAction/doDelUserAttentPlate", true, r -> attentPlates(r, false));
		s.on("snsAction/listSnsPostsByPlateId", false, this::listSnsPostsByPlateId);
		s.on("snsAction/listSnsPostsByUserAttent", true, this::listSnsPostsByUserAttent);
		s.on("snsAction/listSnsPostsByHot", false, this::listSnsPostsByHot);
		s.on("snsAction/getSnsPosts", false, this::getSnsPosts);
		s.on("snsAction/doAddSnsPostsSupports2List", true, r -> support(r, true));
		s.on("snsAction/doDelSnsPostsSupports2List", true, r -> support(r, false));
		s.on("snsAction/doAddSnsComments2List", true, this::doAddSnsComments2List);
		s.on("snsAction/doDelSnsPost", true, this::doDelSnsPost);
		s.on("snsAction/doAddSnsPostsFavorite", true, this::doAddSnsPostsFavorite);
		s.on("snsAction/listSnsTags", false, r -> ok(new ArrayList<>(s.table("tags"))));
		s.on("snsAction/doAddSnsTags", true, this::doAddSnsTags);
		s.on("snsAction/doUploadSnsPostImage", true, this::doUploadSnsPostImage);
		s.on("snsAction/doAddSnsPost", true, this::doAddSnsPost);
		s.on("othersAction/doAccusation", true, this::doAccusation);
	}

	private static String userId(ServiceStandIn.Request r) {
		return r.user == null ? "" : String.valueOf(r.user.get("user_id"));
	}

	private static List<String> split(Object joined, String separator) {
		List<String> parts = new ArrayList<>();
		for (String part : String.valueOf(joined == null ? "" : joined).split(separator)) {
			if (!part.trim().isEmpty()) {
				parts.add(part.trim());
			}
		}
		return parts;
	}

	// ---- plates ----

	/** One plate as the plate grid reads it, with its counts and whether the caller follows it. */
	Map<String, Object> plateRow(Map<String, Object> plate, ServiceStandIn.Request r) {
		String id = String.valueOf(plate.get("plate_id"));
		Map<String, Object> out = row();
		out.putAll(plate);
		out.put("plate_attention_nums", String.valueOf(s.findAll("plate_follows", "plate_id", id).size()));
		out.put("plate_posts_nums", String.valueOf(s.findAll("posts", "plate_id", id).size()));
		out.put("ifHaveAttent", s.find("plate_follows", "plate_id", id, "user_id", userId(r)) != null ? "1" : "0");
		return out;
	}

	private ServiceStandIn.Reply listSnsPlates(ServiceStandIn.Request r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> plate : s.table("plates")) {
			rows.add(plateRow(plate, r));
		}
		return ok(rows);
	}

	/** plate_ids: one plate id or several joined with "," or "-". */
	private ServiceStandIn.Reply attentPlates(ServiceStandIn.Request r, boolean follow) {
		List<String> ids = split(r.param("plate_ids"), "[,-]");
		if (ids.isEmpty()) {
			return fail("请选择版块");
		}
		for (String id : ids) {
			if (s.find("plates", "plate_id", id) == null) {
				return fail("版块不存在");
			}
		}
		for (String id : ids) {
			Map<String, Object> existing = s.find("plate_follows", "plate_id", id, "user_id", userId(r));
			if (follow && existing == null) {
				s.table("plate_follows").add(row("user_id", userId(r), "plate_id", id));
			} else if (!follow && existing != null) {
				s.table("plate_follows").remove(existing);
			}
		}
		return ok(row("result", "OK"));
	}

	// ---- posts ----

	/**
	 * One post as the post lists and the detail read it: the author's name and image, the images,
	 * tags, supporters and comments, their counts and whether the caller supported it.
	 */
	Map<String, Object> postRow(Map<String, Object> post, ServiceStandIn.Request r) {
		String id = String.valueOf(post.get("post_id"));
		Map<String, Object> out = row();
		out.putAll(post);
		Map<String, Object> author = s.find("users", "user_id", String.valueOf(post.get("user_id")));
		out.put("user_nickname", author == null ? "" : author.get("user_nickname"));
		out.put("user_image", author == null ? "" : author.get("user_image"));
		out.put("user_name", author == null ? "" : author.get("user_name"));
		out.put("user_province_name", author == null ? "" : author.getOrDefault("user_province_name", ""));
		List<Object> images = new ArrayList<>();
		for (String name : split(post.get("post_images"), ",")) {
			images.add(row("post_image_url", name, "post_image_add_time", post.get("post_add_time")));
		}
		out.put("listSnsPostsImages", images);
		List<Object> tags = new ArrayList<>();
		for (String tagId : split(post.get("post_tags"), "-")) {
			Map<String, Object> tag = s.find("tags", "tag_id", tagId);
			if (tag != null) {
				tags.add(row("tag_id", tagId, "tag_name", tag.get("tag_name")));
			}
		}
		out.put("listSnsPostTags", tags);
		List<Object> supporters = new ArrayList<>();
		for (Map<String, Object> support : s.findAll("post_supports", "post_id", id)) {
			supporters.add(userRow(String.valueOf(support.get("user_id"))));
		}
		out.put("listSnsPostsSupports", supporters);
		List<Object> comments = new ArrayList<>();
		for (Map<String, Object> comment : s.findAll("post_comments", "post_id", id)) {
			Map<String, Object> c = userRow(String.valueOf(comment.get("user_id")));
			c.put("comment_id", comment.get("comment_id"));
			c.put("comment_content", comment.get("comment_content"));
			c.put("comment_add_time", comment.get("comment_add_time"));
			comments.add(c);
		}
		out.put("listSnsPostsComments", comments);
		out.put("countSupports", String.valueOf(supporters.size()));
		out.put("countComments", String.valueOf(comments.size()));
		out.put("ifHaveSupports", s.find("post_supports", "post_id", id, "user_id", userId(r)) != null ? "1" : "0");
		out.put("ifHaveComment", s.find("post_comments", "post_id", id, "user_id", userId(r)) != null ? "1" : "0");
		return out;
	}

	private Map<String, Object> userRow(String userId) {
		Map<String, Object> user = s.find("users", "user_id", userId);
		return row("user_id", userId, "user_nickname", user == null ? "" : user.get("user_nickname"),
				"user_image", user == null ? "" : user.get("user_image"));
	}

	/** Newest first. */
	private static final Comparator<Map<String, Object>> NEWEST = Comparator
			.comparing((Map<String, Object> p) -> String.valueOf(p.get("post_add_time")))
			.thenComparing(p -> Long.parseLong(String.valueOf(p.get("post_id")))).reversed();

	private ServiceStandIn.Reply postList(List<Map<String, Object>> posts, ServiceStandIn.Request r) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> post : page(posts, r)) {
			rows.add(postRow(post, r));
		}
		return ok(rows);
	}

	private ServiceStandIn.Reply listSnsPostsByPlateId(ServiceStandIn.Request r) {
		List<Map<String, Object>> posts = s.findAll("posts", "plate_id", r.param("plate_id"));
		posts.sort(NEWEST);
		return postList(posts, r);
	}

	/** The posts in the plates the user follows and by the users the user follows. */
	private ServiceStandIn.Reply listSnsPostsByUserAttent(ServiceStandIn.Request r) {
		List<Map<String, Object>> posts = new ArrayList<>();
		for (Map<String, Object> post : s.table("posts")) {
			if (s.find("plate_follows", "user_id", userId(r), "plate_id", String.valueOf(post.get("plate_id"))) != null
					|| s.find("user_follows", "user_id", userId(r), "attent_user_id", String.valueOf(post.get("user_id"))) != null) {
				posts.add(post);
			}
		}
		posts.sort(NEWEST);
		return postList(posts, r);
	}

	/** Most supports and comments first, then newest. */
	private ServiceStandIn.Reply listSnsPostsByHot(ServiceStandIn.Request r) {
		List<Map<String, Object>> posts = new ArrayList<>(s.table("posts"));
		posts.sort(NEWEST);
		posts.sort(Comparator.comparing((Map<String, Object> p) -> -(
				s.findAll("post_supports", "post_id", String.valueOf(p.get("post_id"))).size()
				+ s.findAll("post_comments", "post_id", String.valueOf(p.get("post_id"))).size())));
		return postList(posts, r);
	}

	private ServiceStandIn.Reply getSnsPosts(ServiceStandIn.Request r) {
		Map<String, Object> post = s.find("posts", "post_id", r.param("post_id"));
		return post == null ? fail("帖子不存在") : ok(postRow(post, r));
	}

	private ServiceStandIn.Reply support(ServiceStandIn.Request r, boolean add) {
		Map<String, Object> post = s.find("posts", "post_id", r.param("post_id"));
		if (post == null) {
			return fail("帖子不存在");
		}
		Map<String, Object> existing = s.find("post_supports", "post_id", r.param("post_id"), "user_id", userId(r));
		if (add == (existing != null)) {
			return fail(add ? "已赞过" : "未赞过");
		}
		if (add) {
			s.table("post_supports").add(row("post_id", r.param("post_id"), "user_id", userId(r)));
		} else {
			s.table("post_supports").remove(existing);
		}
		return ok(postRow(post, r));
	}

	/** The comment is the caller's; user_id and user_nickname sent with it are not its author. */
	private ServiceStandIn.Reply doAddSnsComments2List(ServiceStandIn.Request r) {
		Map<String, Object> post = s.find("posts", "post_id", r.param("post_id"));
		if (post == null) {
			return fail("帖子不存在");
		}
		if (r.param("comment_content").trim().isEmpty()) {
			return fail("评论内容不能为空");
		}
		s.insert("post_comments", "comment_id", row("post_id", r.param("post_id"), "user_id", userId(r),
				"comment_title", r.param("comment_title"), "comment_content", r.param("comment_content"),
				"comment_add_time", now()));
		return ok(postRow(post, r));
	}

	/** Only the author deletes a post; its supports and comments go with it. */
	private ServiceStandIn.Reply doDelSnsPost(ServiceStandIn.Request r) {
		Map<String, Object> post = s.find("posts", "post_id", r.param("post_id"));
		if (post == null) {
			return fail("帖子不存在");
		}
		if (!userId(r).equals(String.valueOf(post.get("user_id")))) {
			return fail("只能删除自己的帖子");
		}
		s.table("posts").remove(post);
		s.table("post_supports").removeAll(s.findAll("post_supports", "post_id", r.param("post_id")));
		s.table("post_comments").removeAll(s.findAll("post_comments", "post_id", r.param("post_id")));
		return ok(row("result", "OK"));
	}

	private ServiceStandIn.Reply doAddSnsPostsFavorite(ServiceStandIn.Request r) {
		if (s.find("posts", "post_id", r.param("post_id")) == null) {
			return fail("帖子不存在");
		}
		return s.addFavorite(r, "3", r.param("post_id"));
	}

	// ---- labels, images, new posts ----

	/** A name already there answers its tag, so labels stay unique. */
	private ServiceStandIn.Reply doAddSnsTags(ServiceStandIn.Request r) {
		String name = r.param("tag_name").trim();
		if (name.isEmpty()) {
			return fail("标签不能为空");
		}
		Map<String, Object> tag = s.find("tags", "tag_name", name);
		return ok(tag != null ? tag : s.insert("tags", "tag_id", row("tag_name", name)));
	}

	private ServiceStandIn.Reply doUploadSnsPostImage(ServiceStandIn.Request r) {
		return r.file == null || r.file.length == 0 ? fail("没有图片") : ok(row("result", s.storeUpload(r)));
	}

	/**
	 * A new post, or with relay_flag "1" a repost of relay_post_id: a repost without its own images
	 * or plate takes the original's.
	 */
	private ServiceStandIn.Reply doAddSnsPost(ServiceStandIn.Request r) {
		if (r.param("post_title").trim().isEmpty()) {
			return fail("标题不能为空");
		}
		String plateId = r.param("plate_id"), images = r.param("post_images");
		Map<String, Object> original = null;
		if ("1".equals(r.param("relay_flag"))) {
			original = s.find("posts", "post_id", r.param("relay_post_id"));
			if (original == null) {
				return fail("原帖不存在");
			}
			plateId = plateId.isEmpty() ? String.valueOf(original.get("plate_id")) : plateId;
			images = images.isEmpty() ? String.valueOf(original.get("post_images")) : images;
		}
		if (!plateId.isEmpty() && s.find("plates", "plate_id", plateId) == null) {
			return fail("版块不存在");
		}
		for (String tagId : split(r.param("post_tags"), "-")) {
			if (s.find("tags", "tag_id", tagId) == null) {
				return fail("标签不存在");
			}
		}
		Map<String, Object> post = s.insert("posts", "post_id", row("user_id", userId(r), "plate_id", plateId,
				"post_title", r.param("post_title"), "post_content", r.param("post_content"),
				"post_add_time", now(), "if_top", r.param("if_top").isEmpty() ? "0" : r.param("if_top"),
				"post_tags", String.join("-", split(r.param("post_tags"), "-")), "post_images", images,
				"relay_flag", original == null ? "0" : "1",
				"relay_post_id", original == null ? "" : original.get("post_id")));
		return ok(postRow(post, r));
	}

	/** A report of a post (rel_type "1") or of another item: stored for the service's staff. */
	private ServiceStandIn.Reply doAccusation(ServiceStandIn.Request r) {
		for (String field : Arrays.asList("acc_type", "acc_content", "rel_type", "rel_id")) {
			if (r.param(field).isEmpty()) {
				return fail("举报信息不完整");
			}
		}
		if ("1".equals(r.param("rel_type")) && s.find("posts", "post_id", r.param("rel_id")) == null) {
			return fail("帖子不存在");
		}
		s.insert("accusations", "acc_id", row("user_id", userId(r), "acc_type", r.param("acc_type"),
				"acc_content", r.param("acc_content"), "rel_type", r.param("rel_type"), "rel_id", r.param("rel_id"),
				"acc_add_time", now()));
		return ok(row("result", "OK"));
	}
}
