/*
 * Part of the stand-in web service (see AppSrv): the merchant alliance and promotions.
 * Tables: "popularizes" (shared with PaymentMethods: id, orgId, pType 1 折扣 / 2 满减 / 3 积分, fullname, strShow,
 * introduce, period, commission, platformPopRate, sellnumber = coupons on offer, createTime),
 * "popularizeJoins" (id, popuID, orgId = the merchant that joined, ptype, joinDate).
 * A promotion's coupons are the "couponCodes" rows with yhID = its id and fromOrgId = the merchant that handed them out;
 * state "1" = used, which earns that merchant the commission.
 */
package appsrv;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

final class AllianceMethods {

	static void register() {
		// 商家联盟：其他商家的推广
		AppSrv.on("othersPopularizeList_Get", p -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : Store.table("popularizes")) {
				JsonObject a = e.getAsJsonObject();
				if (!Store.company(Store.s(a, "orgId")).equals(Store.company(p.get("orgId")))) {
					rows.add(others(a, p.get("orgId")));
				}
			}
			return Store.tableReply(rows);
		});
		// 我的商家联盟：本店加入的推广
		AppSrv.on("myOthersPopularizeList_Get", p -> {
			JsonArray rows = new JsonArray();
			for (JsonObject j : Store.where("popularizeJoins", "orgId", p.get("orgId"))) {
				rows.add(others(Store.first("popularizes", "id", Store.s(j, "popuID")), p.get("orgId")));
			}
			return Store.tableReply(rows);
		});
		AppSrv.on("joinOtherPopularize", p -> {
			if (Store.first("popularizes", "id", p.get("popuID")) == null) {
				return "该推广不存在";
			}
			if (joined(p.get("popuID"), p.get("orgId"))) {
				return "您已经加入该联盟了！";
			}
			JsonObject j = new JsonObject();
			j.addProperty("popuID", p.get("popuID"));
			j.addProperty("orgId", p.get("orgId"));
			j.addProperty("ptype", p.get("ptype"));
			j.addProperty("joinDate", Store.now());
			Store.insert("popularizeJoins", j);
			return "1";
		});
		// 为加入的推广给顾客发一张优惠券
		AppSrv.on("achievemyOthersPopularize", p -> {
			JsonObject a = Store.first("popularizes", "id", p.get("pid"));
			JsonObject r = new JsonObject();
			r.addProperty("count", "0");
			if (a == null || !joined(p.get("pid"), p.get("orgId"))) {
				r.addProperty("msgbox", "您尚未加入该联盟");
			} else if (surplus(a) <= 0) {
				r.addProperty("msgbox", "剩余张数不足！");
			} else {
				Store.coupon(a, p.get("mobile"), p.get("orgId"));
				r.addProperty("count", "1");
				r.addProperty("msgbox", "获取成功");
			}
			return Store.json(r);
		});

		// 商圈联盟：本店（总店含分店）的推广
		AppSrv.on("MyPopularizeList_Get", p -> {
			JsonArray rows = new JsonArray();
			for (JsonObject a : mine(p.get("orgId"))) {
				rows.add(Store.fields(a, "introduce", "sellnumber", "commission"));
			}
			return Store.tableReply(rows);
		});
		AppSrv.on("MyPopularizeList_type_Get", p -> {
			JsonArray rows = new JsonArray();
			for (JsonObject a : mine(p.get("orgId"))) {
				if (Store.s(a, "pType").equals(p.get("ptype"))) {
					JsonObject r = Store.fields(a, "fullname", "introduce", "sellnumber", "commission", "platformPopRate");
					r.addProperty("myAmount", money(a, coupons(a, null, true)));
					rows.add(r);
				}
			}
			return Store.tableReply(rows);
		});
		// 商圈支出：别的商家帮本店推广
		AppSrv.on("HelpMePopularizeList_Get", p -> {
			JsonArray rows = new JsonArray();
			for (JsonObject a : mine(p.get("orgId"))) {
				for (JsonObject j : Store.where("popularizeJoins", "popuID", Store.s(a, "id"))) {
					rows.add(helper(a, j));
				}
			}
			return Store.tableReply(rows);
		});
		AppSrv.on("HelpMePopularizeList_GetDetail", p -> {
			JsonObject a = Store.first("popularizes", "id", p.get("Id"));
			JsonObject j = Store.first("popularizeJoins", "id", p.get("joinID"));
			if (a == null || j == null) {
				return Store.reply("0", "该推广不存在");
			}
			JsonArray rows = new JsonArray();
			rows.add(helper(a, j));
			return Store.tableReply(rows);
		});
		// 商圈收入：本店发出的别家优惠券被使用所得佣金
		AppSrv.on("MyPopProfitList_Get", p -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : Store.table("popularizes")) {
				JsonObject a = e.getAsJsonObject();
				if (!Store.company(Store.s(a, "orgId")).equals(Store.company(p.get("orgId")))
						&& (joined(Store.s(a, "id"), p.get("orgId")) || coupons(a, p.get("orgId"), false) > 0)) {
					int used = coupons(a, p.get("orgId"), true);
					JsonObject r = Store.fields(a, "fullname", "introduce", "commission", "platformPopRate");
					r.addProperty("sellnumber", String.valueOf(used));
					r.addProperty("myAmount", money(a, used));
					rows.add(r);
				}
			}
			return Store.tableReply(rows);
		});

		// 添加推广：总店可为所选分店各加一条（orgId 为 "1001,1002," 这样的列表）
		AppSrv.on("addPopularize_discount", p -> add(p, "1", p.get("discount"), p.get("discount") + "折"));
		AppSrv.on("addPopularize_FullSetminus", p -> add(p, "2", p.get("reduce"),
				"满" + p.get("fullamount") + "元减" + p.get("reduce") + "元"));
		AppSrv.on("addPopularize_populScore", p -> add(p, "3", p.get("score"),
				"满" + p.get("fullamount") + "元送" + p.get("score") + "积分"));

		// 联盟活动：本店的推广按创建月份分组，从最早的月份到本月
		AppSrv.on("myPopularizeActivities", p -> {
			List<JsonObject> mine = mine(p.get("orgId"));
			JsonArray groups = new JsonArray();
			if (mine.isEmpty()) {
				return Store.json(groups);
			}
			YearMonth m = YearMonth.now();
			for (JsonObject a : mine) {
				YearMonth c = YearMonth.parse(Store.s(a, "createTime").substring(0, 7));
				m = c.isBefore(m) ? c : m;
			}
			for (; !m.isAfter(YearMonth.now()); m = m.plusMonths(1)) {
				JsonArray items = new JsonArray();
				for (JsonObject a : mine) {
					if (Store.s(a, "createTime").startsWith(m.toString())) {
						JsonObject i = Store.fields(a, "introduce", "commission");
						i.addProperty("useRate", BigDecimal.valueOf(coupons(a, null, true) * 100L)
								.divide(new BigDecimal(Store.s(a, "sellnumber")), 0, RoundingMode.HALF_UP).toPlainString());
						items.add(i);
					}
				}
				JsonObject g = new JsonObject();
				g.addProperty("createTime", m.toString());
				g.add("table", items);
				groups.add(g);
			}
			return Store.json(groups);
		});
	}

	private static String add(java.util.Map<String, String> p, String pType, String strShow, String introduce) {
		for (String org : p.get("orgId").split(",")) {
			if (org.isEmpty()) {
				continue;
			}
			JsonObject a = new JsonObject();
			a.addProperty("orgId", org);
			a.addProperty("pType", pType);
			a.addProperty("fullname", Store.s(Store.first("orgs", "orgId", org), "orgName"));
			a.addProperty("strShow", strShow);
			a.addProperty("introduce", introduce);
			a.addProperty("period", p.get("startTime") + "至" + p.get("endtime"));
			a.addProperty("commission", p.get("commission"));
			a.addProperty("platformPopRate", "0.1");
			a.addProperty("sellnumber", p.get("sellnumber"));
			a.addProperty("createTime", Store.now());
			Store.insert("popularizes", a);
		}
		return Store.reply("1", "提交成功");
	}

	/** A row of OthersPopularizeList as the merchant orgId sees it. */
	private static JsonObject others(JsonObject a, String orgId) {
		JsonObject r = Store.fields(a, "id", "pType", "fullname", "introduce", "period", "commission", "platformPopRate", "sellnumber");
		r.addProperty("surplus", String.valueOf(surplus(a)));
		r.addProperty("isJoin", joined(Store.s(a, "id"), orgId) ? "1" : "0");
		return r;
	}

	/** A row of HelpMePopularizeList: the merchant of join j promoting a. */
	private static JsonObject helper(JsonObject a, JsonObject j) {
		JsonObject org = Store.first("orgs", "orgId", Store.s(j, "orgId"));
		JsonObject r = Store.fields(a, "id", "introduce", "period", "commission", "platformPopRate");
		r.addProperty("joinID", Store.s(j, "id"));
		r.addProperty("myOrgName", Store.s(org, "orgName"));
		r.addProperty("address", Store.s(org, "address"));
		r.addProperty("getnumber", String.valueOf(coupons(a, Store.s(j, "orgId"), false)));
		r.addProperty("amount", money(a, coupons(a, Store.s(j, "orgId"), true)));
		return r;
	}

	/** The coupons of promotion a handed out (by the merchant from and its branches, or by anyone when null); only used ones if used. */
	private static int coupons(JsonObject a, String from, boolean used) {
		int n = 0;
		for (JsonObject c : Store.where("couponCodes", "yhID", Store.s(a, "id"))) {
			String by = Store.s(c, "fromOrgId");
			if (!by.isEmpty() && (from == null || Store.ofOrg(by, from))
					&& (!used || "1".equals(Store.s(c, "state")))) {
				n++;
			}
		}
		return n;
	}

	private static int surplus(JsonObject a) {
		return Integer.parseInt(Store.s(a, "sellnumber")) - coupons(a, null, false);
	}

	private static String money(JsonObject a, int used) {
		return new BigDecimal(Store.s(a, "commission")).multiply(BigDecimal.valueOf(used)).setScale(2, RoundingMode.DOWN)
				.toPlainString();
	}

	private static boolean joined(String popuID, String orgId) {
		for (JsonObject j : Store.where("popularizeJoins", "popuID", popuID)) {
			if (Store.s(j, "orgId").equals(orgId)) {
				return true;
			}
		}
		return false;
	}

	/** The promotions of the merchant orgId (a head office: with its branches'). */
	private static List<JsonObject> mine(String orgId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : Store.table("popularizes")) {
			if (Store.ofOrg(Store.s(e.getAsJsonObject(), "orgId"), orgId)) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

}
