/*
 * Part of the service stand-in (stubs/server): the question ("report") calls of the questions
 * tab, the question detail and the publishing screen: the paged list, one question, support and
 * its withdrawal, comments, the favourite, the picture upload and the new question.
 * Tables: "reports" {report_id, user_id, report_title, report_content, report_add_time,
 * report_images: stored image names joined with ","}, "report_supports" {report_id, user_id},
 * "report_comments" {comment_id, report_id, user_id, comment_content, comment_add_time,
 * comment_type, comment_superid_list, comment_official: "1" for the service's own answers},
 * "favorites" rows of fav_type "2".
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.ServiceStandIn.fail;
import static standin.ServiceStandIn.now;
import static standin.ServiceStandIn.ok;
import static standin.ServiceStandIn.page;
import static standin.ServiceStandIn.row;

final class ReportEndpoints {
	private final ServiceStandIn s;

	ReportEndpoints(ServiceStandIn standIn) {
		this.s = standIn;
	}

	void register() {
		s.on("reportsAction/listReports", false, this::listReports);
		s.on("reportsAction/getReports", false, this::getReports);
		s.on("reportsAction/doAddReportSupports2List", true, this::doAddReportSupports);
		s.on("reportsAction/doDelReportSupports2List", true, this::doDelReportSupports);
		s.on("reportsAction/doAddReportComments2List", true, this::doAddReportComments);
		s.on("reportsAction/doAddReportsFavorite", true, this::doAddReportsFavorite);
		s.on("reportsAction/doUploadReports", true, this::doUploadReports);
		s.on("reportsAction/doSubmitReports", true, this::doSubmitReports);
	}

	/** A question as the screens read it (QuestionReportBean), seen by the caller's user. */
	Map<String, Object> reportRow(Map<String, Object> report, ServiceStandIn.Request r) {
		String id = String.valueOf(report.get("report_id"));
		Map<String, Object> author = s.find("users", "user_id", String.valueOf(report.get("user_id")));
		List<Object> images = new ArrayList<>();
		for (String name : String.valueOf(report.getOrDefault("report_images", "")).split(",")) {
			if (!name.trim().isEmpty()) {
				images.add(row("image_url", name.trim()));
			}
		}
		List<Object> supporters = new ArrayList<>();
		String ifHaveSupports = "0";
		for (Map<String, Object> support : s.table("report_supports")) {
			if (id.equals(support.get("report_id"))) {
				Map<String, Object> user = s.find("users", "user_id", String.valueOf(support.get("user_id")));
				if (user != null) {
					supporters.add(row("user_id", user.get("user_id"), "user_nickname", user.get("user_nickname"),
							"user_image", user.get("user_image")));
				}
				if (r.user != null && r.user.get("user_id").equals(support.get("user_id"))) {
					ifHaveSupports = "1";
				}
			}
		}
		List<Object> all = new ArrayList<>(), official = new ArrayList<>(), others = new ArrayList<>();
		for (Map<String, Object> comment : s.table("report_comments")) {
			if (id.equals(comment.get("report_id"))) {
				Map<String, Object> shown = commentRow(comment);
				all.add(shown);
				("1".equals(comment.get("comment_official")) ? official : others).add(shown);
			}
		}
		return row("report_id", id, "report_title", report.get("report_title"),
				"report_content", report.get("report_content"), "report_add_time", report.get("report_add_time"),
				"user_id", report.get("user_id"),
				"user_nickname", author == null ? "" : author.get("user_nickname"),
				"user_image", author == null ? "" : author.get("user_image"),
				"listReportsImage", images, "listReportsSupports", supporters, "ifHaveSupports", ifHaveSupports,
				"listReportsComment", all, "ifHaveComment", all.isEmpty() ? "0" : "1",
				"listReportsOfficialComment", official, "ifHaveOfficialComment", official.isEmpty() ? "0" : "1",
				"listReportsNoOfficialComment", others);
	}

	/** A comment as the screens read it (CommentBean), its author joined from "users". */
	Map<String, Object> commentRow(Map<String, Object> comment) {
		Map<String, Object> user = s.find("users", "user_id", String.valueOf(comment.get("user_id")));
		return row("comment_id", comment.get("comment_id"), "comment_content", comment.get("comment_content"),
				"comment_add_time", comment.get("comment_add_time"), "user_id", comment.get("user_id"),
				"user_nickname", user == null ? "" : user.get("user_nickname"),
				"user_image", user == null ? "" : user.get("user_image"));
	}

	/** Newest first (the highest report_id), page by page. */
	private ServiceStandIn.Reply listReports(ServiceStandIn.Request r) {
		List<Map<String, Object>> reports = new ArrayList<>(s.table("reports"));
		reports.sort((a, b) -> Long.compare(Long.parseLong(String.valueOf(b.get("report_id"))),
				Long.parseLong(String.valueOf(a.get("report_id")))));
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> report : page(reports, r)) {
			rows.add(reportRow(report, r));
		}
		return ok(rows);
	}

	private Map<String, Object> report(ServiceStandIn.Request r) {
		return s.find("reports", "report_id", r.param("report_id"));
	}

	private ServiceStandIn.Reply getReports(ServiceStandIn.Request r) {
		Map<String, Object> report = report(r);
		return report == null ? fail("该问题不存在") : ok(reportRow(report, r));
	}

	private ServiceStandIn.Reply doAddReportSupports(ServiceStandIn.Request r) {
		Map<String, Object> report = report(r);
		if (report == null) {
			return fail("该问题不存在");
		}
		if (s.find("report_supports", "report_id", r.param("report_id"), "user_id", String.valueOf(r.user.get("user_id"))) != null) {
			return fail("已经赞过");
		}
		s.table("report_supports").add(row("report_id", r.param("report_id"), "user_id", r.user.get("user_id")));
		return ok(reportRow(report, r));
	}

	private ServiceStandIn.Reply doDelReportSupports(ServiceStandIn.Request r) {
		Map<String, Object> report = report(r);
		Map<String, Object> support = s.find("report_supports", "report_id", r.param("report_id"), "user_id", String.valueOf(r.user.get("user_id")));
		if (report == null || support == null) {
			return fail("尚未点赞");
		}
		s.table("report_supports").remove(support);
		return ok(reportRow(report, r));
	}

	private ServiceStandIn.Reply doAddReportComments(ServiceStandIn.Request r) {
		Map<String, Object> report = report(r);
		if (report == null) {
			return fail("该问题不存在");
		}
		if (r.param("comment_content").trim().isEmpty()) {
			return fail("评论内容不能为空");
		}
		s.insert("report_comments", "comment_id", row("report_id", r.param("report_id"), "user_id", r.user.get("user_id"),
				"comment_content", r.param("comment_content"), "comment_add_time", now(),
				"comment_type", r.param("comment_type"), "comment_superid_list", r.param("comment_superid_list"),
				"comment_official", "0"));
		return ok(reportRow(report, r));
	}

	private ServiceStandIn.Reply doAddReportsFavorite(ServiceStandIn.Request r) {
		if (report(r) == null) {
			return fail("该问题不存在");
		}
		return s.addFavorite(r, "2", r.param("report_id"));
	}

	private ServiceStandIn.Reply doUploadReports(ServiceStandIn.Request r) {
		if (r.file == null || r.file.length == 0) {
			return fail("没有收到图片");
		}
		return ok(row("result", s.storeUpload(r)));
	}

	private ServiceStandIn.Reply doSubmitReports(ServiceStandIn.Request r) {
		if (r.param("report_title").trim().isEmpty()) {
			return fail("标题不能为空");
		}
		Map<String, Object> report = s.insert("reports", "report_id", row("user_id", r.user.get("user_id"),
				"report_title", r.param("report_title"), "report_content", r.param("report_content"),
				"report_add_time", now(), "report_images", r.param("report_images")));
		return ok(reportRow(report, r));
	}
}
