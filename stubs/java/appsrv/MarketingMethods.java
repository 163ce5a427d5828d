/*
 * Part of the stand-in web service (see AppSrv): coupons, discount activities, stored-value cards and store activities.
 * Tables: "coupons" (id, orgId, beginDate, endDate as "yyyy/MM/dd HH:mm:ss", fullAmount, discountMount, disNember),
 * "discounts" (id, orgId, beginDate, endDate, discount), "cardSchemes" (id = schemeID, schemeName, orgId, isSys),
 * "cardLevels" (id, groupID, cardName, introduce, discount, buyPrice, upgradPrice, remark), "cardSchemeUse" (orgId, groupID),
 * "storedCards" (id, mobile, orgId, storedID = level id, cardName, discount, balancePrice, consumePrice).
 * A top-up is an order in "orders" (transType 储值卡充值); paying it credits the member's card.
 */
package appsrv;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

final class MarketingMethods {

	static void register() {
		// 优惠券
		AppSrv.on("CouponList_Get", p -> {
			JsonArray rows = new JsonArray();
			for (JsonObject c : rowsOf("coupons", "orgId", p.get("orgId"))) {
				JsonObject r = c.deepCopy();
				r.addProperty("fullName", Store.s(Store.first("orgs", "orgId", Store.s(c, "orgId")), "orgName"));
				rows.add(r);
			}
			return Store.tableReply(rows);
		});
		AppSrv.on("Coupon_New", p -> {
			for (String org : p.get("orgId").split(",")) {
				JsonObject c = new JsonObject();
				c.addProperty("orgId", org);
				Store.insert("coupons", coupon(c, p));
			}
			return Store.save(null);
		});
		AppSrv.on("Coupon_Update", p -> {
			JsonObject c = Store.first("coupons", "id", p.get("id"));
			if (c == null) {
				return Store.save("优惠券不存在");
			}
			coupon(c, p);
			return Store.save(null);
		});

		// 折扣活动
		AppSrv.on("DiscountList_Get", p -> {
			JsonArray rows = new JsonArray();
			for (JsonObject d : rowsOf("discounts", "orgId", p.get("orgId"))) {
				rows.add(d);
			}
			return Store.tableReply(rows);
		});
		AppSrv.on("Discount_New", p -> {
			for (String org : p.get("orgId").split(",")) {
				JsonObject d = new JsonObject();
				d.addProperty("orgId", org);
				Store.insert("discounts", discount(d, p));
			}
			return Store.save(null);
		});
		// SH2_YXGL_ChuZhiKaContentAdd posts a stored-value card level here too, with its groupID
		AppSrv.on("Discount_Update", p -> {
			JsonObject d = Store.first(p.containsKey("groupID") ? "cardLevels" : "discounts", "id", p.get("id"));
			if (d == null) {
				return Store.save("折扣活动不存在");
			}
			if (p.containsKey("groupID")) {
				cardLevel(d, p);
			} else {
				discount(d, p);
			}
			return Store.save(null);
		});

		// 储值卡方案
		AppSrv.on("sysSchemeCard", p -> schemes(Store.where("cardSchemes", "isSys", "1"), p.get("orgId")));
		AppSrv.on("cardCzList", p -> schemes(Store.where("cardSchemes", "orgId", p.get("orgId")), p.get("orgId")));
		AppSrv.on("add_cardCzByGroup", p -> {
			if (Store.first("cardSchemes", "id", p.get("groupID")) == null) {
				return Store.reply("0", "方案不存在");
			}
			Store.delete("cardSchemeUse", "orgId", p.get("orgId"));
			JsonObject u = new JsonObject();
			u.addProperty("orgId", p.get("orgId"));
			u.addProperty("groupID", p.get("groupID"));
			Store.table("cardSchemeUse").add(u);
			return Store.reply("1", "提交成功");
		});
		AppSrv.on("addScheme", p -> {
			JsonObject s = p.containsKey("id") ? Store.first("cardSchemes", "id", p.get("id")) : new JsonObject();
			if (s == null) {
				return Store.reply("0", "方案不存在");
			}
			s.addProperty("schemeName", p.get("schemeName"));
			if (!p.containsKey("id")) {
				s.addProperty("orgId", p.get("orgId"));
				s.addProperty("isSys", "0");
				Store.insert("cardSchemes", s);
			}
			return Store.reply("1", "提交成功");
		});
		AppSrv.on("Get_cardCzByGroup", p -> Store.json(Store.where("cardLevels", "groupID", p.get("groupID"))));
		AppSrv.on("add_cardCz", p -> {
			if (Store.first("cardSchemes", "id", p.get("groupID")) == null) {
				return Store.reply("0", "方案不存在");
			}
			JsonObject l = new JsonObject();
			l.addProperty("groupID", p.get("groupID"));
			Store.insert("cardLevels", cardLevel(l, p));
			return Store.reply("1", "提交成功");
		});

		// 储值卡充值
		AppSrv.on("getMyCard_mobile", p -> {
			JsonObject card = cardOf(p.get("mobile"), p.get("orgId"));
			boolean member = false;
			for (JsonObject m : Store.where("members", "tel", p.get("mobile"))) {
				member |= Store.ofOrg(Store.s(m, "orgId"), p.get("orgId")) || Store.ofOrg(p.get("orgId"), Store.s(m, "orgId"));
			}
			if (card == null && !member) {
				return Store.reply("0", "该手机号不是本店会员");
			}
			if (!p.get("_amount").matches("\\d+(\\.\\d+)?") || new BigDecimal(p.get("_amount")).signum() <= 0) {
				return Store.reply("0", "请输入正确的充值金额");
			}
			BigDecimal amount = new BigDecimal(p.get("_amount"));
			String schemeOrg = Store.first("cardSchemeUse", "orgId", p.get("orgId")) != null ? p.get("orgId")
					: Store.s(Store.first("orgs", "orgId", p.get("orgId")), "parentId");
			JsonObject level = null;
			for (JsonObject l : Store.where("cardLevels", "groupID", Store.s(Store.first("cardSchemeUse", "orgId", schemeOrg), "groupID"))) {
				if (new BigDecimal(Store.s(l, "buyPrice")).compareTo(amount) <= 0
						&& (level == null || new BigDecimal(Store.s(l, "buyPrice")).compareTo(new BigDecimal(Store.s(level, "buyPrice"))) > 0)) {
					level = l;
				}
			}
			if (level == null) {
				return Store.reply("0", "充值金额未达到储值卡起购金额");
			}
			JsonObject r = new JsonObject();
			r.addProperty("code", "1");
			r.addProperty("msgbox", "查询成功");
			r.addProperty("isNew", card == null ? "1" : "0");
			r.addProperty("mobile", p.get("mobile"));
			r.addProperty("consumePrice", card == null ? "0.00" : Store.s(card, "consumePrice"));
			r.addProperty("balancePrice", card == null ? "0.00" : Store.s(card, "balancePrice"));
			r.addProperty("discount", Store.s(level, "discount"));
			r.addProperty("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
			r.addProperty("disAmount", amount.multiply(new BigDecimal(Store.s(level, "discount"))).movePointLeft(1)
					.setScale(2, RoundingMode.HALF_UP).toPlainString());
			r.addProperty("storedID", Store.s(level, "id"));
			r.addProperty("realParentID", schemeOrg);
			r.addProperty("isParentUse", schemeOrg.equals(p.get("orgId")) ? "0" : "1");
			return Store.json(r);
		});
		AppSrv.on("TransationSave_recharge", p -> {
			JsonObject org = Store.first("orgs", "orgId", p.get("orgId"));
			JsonObject level = Store.first("cardLevels", "id", p.get("StoredID"));
			if (org == null || level == null) {
				return Store.reply("0", "储值卡信息不存在");
			}
			String yuan = new BigDecimal(p.get("_amount")).movePointLeft(2).setScale(2).toPlainString();
			JsonObject o = Store.insert("orders", new JsonObject());
			String[] kv = { "orderId", p.get("orderId"), "bankOrderId", "", "amount", yuan, "realamount", yuan,
					"fullName", Store.s(org, "orgName"), "tranDate", Store.now(), "tranState", "0", "transType", "储值卡充值",
					"discountStyle", Store.s(level, "cardName") + Store.s(level, "discount") + "折", "verfyCode", "", "code", "",
					"isScore", "0", "useScore", "0", "deductScore", "0", "errorMessage", "", "bankCard", "", "isTD", "0",
					"TDstate", "0", "TDRemark", "", "orgId", p.get("orgId"), "userId", p.get("userId"),
					"machineId", p.get("machineId"), "mobile", p.get("mobile"), "storedID", p.get("StoredID"),
					"realParentID", p.get("realParentID"), "storePrice", p.get("storePrice") };
			for (int i = 0; i < kv.length; i += 2) {
				o.addProperty(kv[i], kv[i + 1]);
			}
			return Store.reply("1", "下单成功");
		});
		AppSrv.on("TransationSubmit_recharge", p -> {
			JsonObject o = Store.first("orders", "orderId", p.get("orderId"));
			if (o == null) {
				return Store.reply("0", "订单不存在");
			}
			if ("1".equals(p.get("tranState")) && !"1".equals(Store.s(o, "tranState"))) {
				credit(o);
			}
			o.addProperty("tranState", p.get("tranState"));
			return Store.reply("1", "1".equals(p.get("tranState")) ? "充值成功" : "操作成功");
		});

		// 店铺活动
		AppSrv.on("myStoreActivities", p -> {
			JsonArray coupons = new JsonArray(), discounts = new JsonArray();
			for (JsonObject c : rowsOf("coupons", "orgId", p.get("orgId"))) {
				coupons.add(activity("订单满" + Store.s(c, "fullAmount") + "元减" + Store.s(c, "discountMount") + "元",
						Store.s(c, "disNember"), c));
			}
			for (JsonObject d : rowsOf("discounts", "orgId", p.get("orgId"))) {
				discounts.add(activity("全场" + Store.s(d, "discount") + "折", "", d));
			}
			JsonArray groups = new JsonArray();
			groups.add(group("优惠券", coupons));
			groups.add(group("折扣活动", discounts));
			return Store.json(groups);
		});
	}

	/** The rows of a table that belong to the shop orgId or to its branches. */
	private static java.util.List<JsonObject> rowsOf(String table, String field, String orgId) {
		java.util.List<JsonObject> rows = new java.util.ArrayList<JsonObject>();
		for (JsonElement e : Store.table(table)) {
			if (Store.ofOrg(Store.s(e.getAsJsonObject(), field), orgId)) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	private static JsonObject coupon(JsonObject c, Map<String, String> p) {
		c.addProperty("fullAmount", p.get("sum"));
		c.addProperty("discountMount", p.get("substract"));
		c.addProperty("disNember", p.get("nums"));
		return dates(c, p);
	}

	private static JsonObject cardLevel(JsonObject l, Map<String, String> p) {
		l.addProperty("cardName", p.get("cardName"));
		l.addProperty("introduce", p.get("cardName") + "：充值满" + p.get("buyPrice") + "元享" + p.get("discount") + "折");
		l.addProperty("discount", p.get("discount"));
		l.addProperty("buyPrice", p.get("buyPrice"));
		l.addProperty("upgradPrice", p.get("upgradPrice"));
		l.addProperty("remark", p.get("shopRemark"));
		return l;
	}

	private static JsonObject discount(JsonObject d, Map<String, String> p) {
		d.addProperty("discount", p.get("discount"));
		return dates(d, p);
	}

	/** Dates come as "yyyy-MM-dd" and are kept (and listed) as "yyyy/MM/dd HH:mm:ss". */
	private static JsonObject dates(JsonObject r, Map<String, String> p) {
		r.addProperty("beginDate", p.get("beginDate").replace('-', '/') + " 00:00:00");
		r.addProperty("endDate", p.get("endDate").replace('-', '/') + " 23:59:59");
		return r;
	}

	/** Schemes as SysSchemeCard: isEnable "0" for the one the shop uses. */
	private static String schemes(java.util.List<JsonObject> list, String orgId) {
		String used = Store.s(Store.first("cardSchemeUse", "orgId", orgId), "groupID");
		JsonArray rows = new JsonArray();
		for (JsonObject s : list) {
			JsonObject r = new JsonObject();
			r.addProperty("schemeID", Store.s(s, "id"));
			r.addProperty("schemeName", Store.s(s, "schemeName"));
			r.addProperty("isEnable", Store.s(s, "id").equals(used) ? "0" : "1");
			JsonArray levels = new JsonArray();
			for (JsonObject l : Store.where("cardLevels", "groupID", Store.s(s, "id"))) {
				levels.add(l);
			}
			r.add("table", levels);
			rows.add(r);
		}
		return Store.json(rows);
	}

	private static JsonObject cardOf(String mobile, String orgId) {
		for (JsonObject c : Store.where("storedCards", "mobile", mobile)) {
			if (Store.ofOrg(Store.s(c, "orgId"), orgId) || Store.ofOrg(orgId, Store.s(c, "orgId"))) {
				return c;
			}
		}
		return null;
	}

	/** A paid top-up: the member's card (opened on the first top-up) grows by the amount topped up. */
	private static void credit(JsonObject o) {
		JsonObject card = cardOf(Store.s(o, "mobile"), Store.s(o, "orgId"));
		if (card == null) {
			card = new JsonObject();
			card.addProperty("mobile", Store.s(o, "mobile"));
			card.addProperty("orgId", Store.s(o, "orgId"));
			card.addProperty("balancePrice", "0.00");
			card.addProperty("consumePrice", "0.00");
			Store.insert("storedCards", card);
		}
		JsonObject level = Store.first("cardLevels", "id", Store.s(o, "storedID"));
		card.addProperty("storedID", Store.s(level, "id"));
		card.addProperty("cardName", Store.s(level, "cardName"));
		card.addProperty("discount", Store.s(level, "discount"));
		card.addProperty("balancePrice", new BigDecimal(Store.s(card, "balancePrice")).add(new BigDecimal(Store.s(o, "storePrice")))
				.setScale(2, RoundingMode.HALF_UP).toPlainString());
	}

	private static JsonObject activity(String introduce, String number, JsonObject row) {
		JsonObject a = new JsonObject();
		a.addProperty("introduce", introduce);
		a.addProperty("number", number);
		a.addProperty("timepart", Store.s(row, "beginDate").substring(0, 10).replace('/', '-') + "至"
				+ Store.s(row, "endDate").substring(0, 10).replace('/', '-'));
		return a;
	}

	private static JsonObject group(String etype, JsonArray table) {
		JsonObject g = new JsonObject();
		g.addProperty("etype", etype);
		g.add("table", table);
		return g;
	}
}
