/*
 * Part of the stand-in web service (see AppSrv): the 管理中心 tab and members.
 * Tables: "memberLevels" (id, levelName, org_id), "members" (shared with PaymentMethods; rankID names the level),
 * "memberActivities" (id, orgid, rankID, discount), "scoreActivities" (id, orgID, price, score, startDate, endDate),
 * "deposits" (csn, deposit, repaid; devices from "devices"). A head office sends orgId as a comma list ("1001,1002,"), a branch its own id.
 */
package appsrv;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;

final class MemberMethods {

	static void register() {
		// 管理中心：设备押金（本店及下属分店的设备）
		AppSrv.on("getForzenPrice", p -> {
			int count = 0;
			BigDecimal fee = BigDecimal.ZERO, repaid = BigDecimal.ZERO;
			for (JsonElement e : Store.table("devices")) {
				JsonObject d = e.getAsJsonObject();
				if (Store.ofOrg(Store.s(d, "orgId"), p.get("_orgId"))) {
					count++;
					JsonObject dep = Store.first("deposits", "csn", Store.s(d, "csn"));
					fee = fee.add(new BigDecimal("0" + Store.s(dep, "deposit")));
					repaid = repaid.add(new BigDecimal("0" + Store.s(dep, "repaid")));
				}
			}
			JsonObject r = new JsonObject();
			r.addProperty("code", fee.signum() > 0 ? "1" : "0");
			r.addProperty("taotalPrice", fee.setScale(2).toPlainString());
			r.addProperty("terCount", String.valueOf(count));
			r.addProperty("repayPayTerminal", repaid.setScale(2).toPlainString());
			return Store.json(r);
		});
		AppSrv.on("getBranchOrgId", p -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : Store.table("orgs")) {
				JsonObject o = e.getAsJsonObject();
				if (Store.ofOrg(Store.s(o, "orgId"), p.get("orgId"))) {
					JsonObject r = new JsonObject();
					r.addProperty("orgId", Store.s(o, "orgId"));
					r.addProperty("fullName", Store.s(o, "orgName"));
					rows.add(r);
				}
			}
			return Store.tableReply(rows);
		});

		// 会员等级
		AppSrv.on("GetVip_UserLevel", p -> Store.tableReply(levels(p.get("orgId"))));
		AppSrv.on("MemberLevel_GetRank", p -> Store.tableReply(levels(p.get("orgId"))));
		AppSrv.on("MemberLevel_add", p -> {
			if (levelNamed(p.get("orgId"), p.get("levelName"), "") != null) {
				return Store.save("该会员等级已存在");
			}
			JsonObject l = new JsonObject();
			l.addProperty("levelName", p.get("levelName"));
			l.addProperty("org_id", p.get("orgId"));
			Store.insert("memberLevels", l);
			return Store.save(null);
		});
		AppSrv.on("MemberLevel_update", p -> {
			JsonObject l = Store.first("memberLevels", "id", p.get("id"));
			if (l == null) {
				return Store.save("会员等级不存在");
			}
			if (levelNamed(Store.s(l, "org_id"), p.get("levelName"), Store.s(l, "id")) != null) {
				return Store.save("该会员等级已存在");
			}
			l.addProperty("levelName", p.get("levelName"));
			return Store.save(null);
		});
		AppSrv.on("MemberLevel_del", p -> {
			JsonObject l = Store.first("memberLevels", "id", p.get("id"));
			if (l == null || !Store.s(l, "org_id").equals(p.get("orgId"))) {
				return Store.save("会员等级不存在");
			}
			for (JsonElement e : Store.table("members")) {
				JsonObject m = e.getAsJsonObject();
				if (Store.ofOrg(Store.s(m, "merchantID"), Store.s(l, "org_id")) && levelOf(m).equals(Store.s(l, "levelName"))) {
					return Store.save("该等级下还有会员，不能删除");
				}
			}
			Store.delete("memberLevels", "id", Store.s(l, "id"));
			return Store.save(null);
		});

		// 会员
		AppSrv.on("MemberList_Get", p -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : Store.table("members")) {
				JsonObject m = e.getAsJsonObject();
				if (Store.ofOrg(Store.s(m, "merchantID"), p.get("orgId"))) {
					JsonObject r = m.deepCopy();
					r.addProperty("levelName", levelOf(m));
					rows.add(r);
				}
			}
			return Store.tableReply(rows);
		});
		AppSrv.on("Member_New", p -> {
			String[] orgs = p.get("orgId").split(",");
			for (String org : orgs) {
				if (telUsed(org, p.get("tel"), "")) {
					return Store.save("该手机号已是本店会员");
				}
			}
			for (String org : orgs) {
				JsonObject m = new JsonObject();
				m.addProperty("cardNo", Store.nextCode("members", "cardNo", "2"));
				m.addProperty("orgId", org);
				m.addProperty("merchantID", org);
				m.addProperty("regulars", "0");
				m.addProperty("spendAmount", "0");
				m.addProperty("scoreAmount", "0");
				Store.insert("members", fill(m, p));
			}
			return Store.save(null);
		});
		AppSrv.on("Member_Update", p -> {
			JsonObject m = Store.first("members", "id", p.get("Id"));
			if (m == null) {
				return Store.save("会员不存在");
			}
			if (telUsed(Store.s(m, "merchantID"), p.get("tel"), Store.s(m, "id"))) {
				return Store.save("该手机号已是本店会员");
			}
			fill(m, p);
			return Store.save(null);
		});

		// 会员活动：某等级的会员折扣
		AppSrv.on("MemberActivity_Get", p -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : Store.table("memberActivities")) {
				JsonObject a = e.getAsJsonObject();
				if (Store.ofOrg(Store.s(a, "orgid"), p.get("orgId"))) {
					JsonObject r = a.deepCopy();
					r.addProperty("levelName", Store.s(Store.first("memberLevels", "id", Store.s(a, "rankID")), "levelName"));
					rows.add(r);
				}
			}
			return Store.tableReply(rows);
		});
		AppSrv.on("MemberActivity_New", p -> {
			String[] orgs = p.get("orgId").split(",");
			for (String org : orgs) {
				if (activityOf(org, p.get("rankID"), "") != null) {
					return Store.save("该会员等级已有会员活动");
				}
			}
			for (String org : orgs) {
				JsonObject a = new JsonObject();
				a.addProperty("orgid", org);
				a.addProperty("rankID", p.get("rankID"));
				a.addProperty("discount", p.get("discount"));
				Store.insert("memberActivities", a);
			}
			return Store.save(null);
		});
		AppSrv.on("MemberActivity_Update", p -> {
			JsonObject a = Store.first("memberActivities", "id", p.get("id"));
			if (a == null) {
				return Store.save("会员活动不存在");
			}
			if (activityOf(Store.s(a, "orgid"), p.get("rankID"), Store.s(a, "id")) != null) {
				return Store.save("该会员等级已有会员活动");
			}
			a.addProperty("rankID", p.get("rankID"));
			a.addProperty("discount", p.get("discount"));
			return Store.save(null);
		});

		// 积分活动：消费满 price 元送 score 积分
		AppSrv.on("CommonScoreList_Get", p -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : Store.table("scoreActivities")) {
				JsonObject a = e.getAsJsonObject();
				if (Store.ofOrg(Store.s(a, "orgID"), p.get("orgId"))) {
					JsonObject r = a.deepCopy();
					r.addProperty("scoreMethod", "消费满" + Store.s(a, "price") + "元送" + Store.s(a, "score") + "积分（"
							+ Store.s(a, "startDate").substring(0, 10) + "至" + Store.s(a, "endDate").substring(0, 10) + "）");
					rows.add(r);
				}
			}
			return Store.tableReply(rows);
		});
		AppSrv.on("CommonScoreList_New", p -> {
			String[] orgs = p.get("orgId").split(",");
			for (String org : orgs) {
				if (overlaps(org, p, "")) {
					return Store.save("该时间段已有相同金额的积分活动");
				}
			}
			for (String org : orgs) {
				JsonObject a = new JsonObject();
				a.addProperty("orgID", org);
				Store.insert("scoreActivities", scoreFill(a, p));
			}
			return Store.save(null);
		});
		AppSrv.on("CommonScoreList_Update", p -> {
			JsonObject a = Store.first("scoreActivities", "id", p.get("id"));
			if (a == null) {
				return Store.save("积分活动不存在");
			}
			if (overlaps(Store.s(a, "orgID"), p, Store.s(a, "id"))) {
				return Store.save("该时间段已有相同金额的积分活动");
			}
			scoreFill(a, p);
			return Store.save(null);
		});
	}

	private static JsonArray levels(String orgId) {
		JsonArray rows = new JsonArray();
		for (JsonObject l : Store.where("memberLevels", "org_id", orgId)) {
			rows.add(l);
		}
		return rows;
	}

	private static JsonObject levelNamed(String orgId, String name, String exceptId) {
		for (JsonObject l : Store.where("memberLevels", "org_id", orgId)) {
			if (Store.s(l, "levelName").equals(name) && !Store.s(l, "id").equals(exceptId)) {
				return l;
			}
		}
		return null;
	}

	/** A member's level name: from its level record (renames show), else the name it was given. */
	private static String levelOf(JsonObject m) {
		JsonObject l = Store.first("memberLevels", "id", Store.s(m, "rankID"));
		return l != null ? Store.s(l, "levelName") : Store.s(m, "levelName");
	}

	private static boolean telUsed(String orgId, String tel, String exceptId) {
		for (JsonObject m : Store.where("members", "tel", tel)) {
			if (Store.s(m, "merchantID").equals(orgId) && !Store.s(m, "id").equals(exceptId)) {
				return true;
			}
		}
		return false;
	}

	/** Sets the posted name, phone and level on a member. */
	private static JsonObject fill(JsonObject m, Map<String, String> p) {
		m.addProperty("vipName", p.get("memberName"));
		m.addProperty("tel", p.get("tel"));
		return rank(m, p.get("rankID"));
	}

	/** Puts a member (of shop merchantID) on a level; its discount is that of its level's member activity. */
	static JsonObject rank(JsonObject m, String rankID) {
		m.addProperty("rankID", rankID);
		m.addProperty("levelName", levelOf(m));
		JsonObject a = activityOf(Store.s(m, "merchantID"), rankID, "");
		m.addProperty("discount", a == null ? "10" : Store.s(a, "discount"));
		return m;
	}

	private static JsonObject activityOf(String orgId, String rankID, String exceptId) {
		for (JsonObject a : Store.where("memberActivities", "orgid", orgId)) {
			if (Store.s(a, "rankID").equals(rankID) && !Store.s(a, "id").equals(exceptId)) {
				return a;
			}
		}
		return null;
	}

	/** The app posts dates as yyyy-MM-dd and reads them back as yyyy/MM/dd HH:mm:ss. */
	private static JsonObject scoreFill(JsonObject a, Map<String, String> p) {
		a.addProperty("price", p.get("amount"));
		a.addProperty("score", p.get("score"));
		a.addProperty("startDate", p.get("startDate").replace('-', '/') + " 00:00:00");
		a.addProperty("endDate", p.get("endDate").replace('-', '/') + " 23:59:59");
		return a;
	}

	private static boolean overlaps(String orgId, Map<String, String> p, String exceptId) {
		String start = p.get("startDate").replace('-', '/'), end = p.get("endDate").replace('-', '/');
		for (JsonObject a : Store.where("scoreActivities", "orgID", orgId)) {
			if (!Store.s(a, "id").equals(exceptId) && Store.s(a, "price").equals(p.get("amount"))
					&& Store.s(a, "startDate").compareTo(end + " 23:59:59") <= 0
					&& Store.s(a, "endDate").compareTo(start) >= 0) {
				return true;
			}
		}
		return false;
	}
}
