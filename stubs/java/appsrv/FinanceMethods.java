/*
 * Part of the stand-in web service (see AppSrv): finance — transaction lists, revoke and state reports,
 * data analysis. Reads the "orders" table that the payment methods write (tranState kept as the state code,
 * shown to the lists as Store.stateText).
 */
package appsrv;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FinanceMethods {

	private static final String[] ITEM = { "orderId", "bankOrderId", "amount", "realamount", "fullName", "tranDate",
			"deductScore", "discountStyle", "transType", "isScore", "useScore", "verfyCode", "errorMessage", "bankCard",
			"code", "isTD", "picPath", "TDRemark", "TDstate" };

	static void register() {
		// 交易记录 / 财务中心：按日分组（当日为“今日累计交易”），可按状态、订单号、年份筛选；收银员只看自己的交易
		AppSrv.on("GetTranstionScreen_New", p -> {
			JsonObject user = Store.first("users", "userId", p.getOrDefault("userID", ""));
			boolean cashier = "收银员".equals(Store.s(user, "roleName"));
			Map<String, List<JsonObject>> days = new LinkedHashMap<String, List<JsonObject>>();
			for (JsonObject o : sorted(orders(p.get("orgId"), "", ""))) {
				if ((cashier && !Store.s(o, "userId").equals(p.get("userID")))
						|| !within(Store.s(o, "tranState"), p.getOrDefault("tranState", ""))
						|| !Store.s(o, "orderId").contains(p.getOrDefault("orderId", ""))
						|| !Store.s(o, "tranDate").startsWith(p.getOrDefault("year", ""))) {
					continue;
				}
				days.computeIfAbsent(Store.s(o, "tranDate").substring(0, 10), k -> new ArrayList<JsonObject>()).add(o);
			}
			JsonArray groups = new JsonArray();
			for (Map.Entry<String, List<JsonObject>> d : days.entrySet()) {
				JsonObject g = new JsonObject();
				g.addProperty("groupType", d.getKey().equals(LocalDate.now().toString()) ? "今日累计交易" : d.getKey());
				g.addProperty("title", "共" + d.getValue().size() + "笔 成功" + Store.paid(d.getValue()).toPlainString() + "元");
				g.add("table", items(d.getValue()));
				groups.add(g);
			}
			return Store.json(groups);
		});

		// 更新订单状态（撤销中 5 只能从支付成功进入）
		AppSrv.on("orderPayment_2", p -> {
			JsonObject o = Store.first("orders", "orderId", p.getOrDefault("orderId", ""));
			String state = p.getOrDefault("tranState", "");
			if (o == null) {
				return Store.reply("0", "订单不存在");
			}
			if (state.equals("5") && !Store.s(o, "tranState").equals("1")) {
				return Store.reply("0", "该交易当前为" + Store.stateText(Store.s(o, "tranState")) + "，不能撤销");
			}
			if (state.equals("1") && !Store.s(o, "tranState").equals("1")) {
				OlderPaymentMethods.spendPoints(o);
			}
			o.addProperty("tranState", state);
			return Store.reply("1", "操作成功");
		});

		// 关联本地订单与银行订单
		AppSrv.on("orderRelation_2", p -> {
			JsonObject o = Store.first("orders", "orderId", p.getOrDefault("myOrderId", ""));
			if (o == null) {
				return Store.reply("0", "订单不存在");
			}
			o.addProperty("bankOrderId", p.getOrDefault("bankOrderId", ""));
			return Store.reply("1", "关联成功");
		});

		// 数据分析：时间段内本店及分店的成功交易合计，按机构、再按刷卡器
		AppSrv.on("getTranSearchType", p -> {
			JsonObject org = Store.first("orgs", "orgId", p.getOrDefault("orgId", ""));
			List<JsonObject> all = paid(orders(p.get("orgId"), from(p.get("type"), p.get("startTime")), to(p.get("type"), p.get("endTime"))));
			JsonArray table = new JsonArray();
			for (JsonElement e : Store.table("orgs")) {
				JsonObject c = e.getAsJsonObject();
				if (!Store.ofOrg(Store.s(c, "orgId"), p.get("orgId"))) {
					continue;
				}
				List<JsonObject> mine = new ArrayList<JsonObject>();
				Map<String, List<JsonObject>> csns = new LinkedHashMap<String, List<JsonObject>>();
				for (JsonObject o : all) {
					if (Store.s(o, "orgId").equals(Store.s(c, "orgId"))) {
						mine.add(o);
						csns.computeIfAbsent(Store.s(o, "machineId"), k -> new ArrayList<JsonObject>()).add(o);
					}
				}
				JsonArray machines = new JsonArray();
				for (Map.Entry<String, List<JsonObject>> m : csns.entrySet()) {
					JsonObject r = new JsonObject();
					r.addProperty("CSN", m.getKey());
					r.addProperty("CSNamount", Store.paid(m.getValue()).toPlainString());
					machines.add(r);
				}
				JsonObject g = new JsonObject();
				g.addProperty("cOrgId", Store.s(c, "orgId"));
				g.addProperty("cName", Store.s(c, "orgName"));
				g.addProperty("cAmount", Store.paid(mine).toPlainString());
				g.add("table", machines);
				table.add(g);
			}
			JsonObject r = new JsonObject();
			r.addProperty("pName", Store.s(org, "orgName") + " 交易总额");
			r.addProperty("pAmount", Store.paid(all).toPlainString());
			r.add("table", table);
			return Store.json(r);
		});

		// 数据明细：时间段内（某分店、某刷卡器）的成功交易及合计
		AppSrv.on("getTranstionByDate", p -> {
			String child = p.getOrDefault("childOrgId", "");
			String csn = p.getOrDefault("CSN", "");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject o : sorted(paid(orders(p.get("orgId"), from(p.get("type"), p.get("startDate")), to(p.get("type"), p.get("endDate")))))) {
				if ((child.isEmpty() || Store.s(o, "orgId").equals(child)) && (csn.isEmpty() || Store.s(o, "machineId").equals(csn))) {
					rows.add(o);
				}
			}
			JsonObject r = new JsonObject();
			r.addProperty("code", "1");
			r.add("table", items(rows));
			r.addProperty("totalNum", String.valueOf(rows.size()));
			r.addProperty("totalAmount", Store.paid(rows).toPlainString());
			return Store.json(r);
		});
	}

	/** The orders of the shop (and its branches) dated within [from, to]. */
	private static List<JsonObject> orders(String orgId, String from, String to) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : Store.table("orders")) {
			JsonObject o = e.getAsJsonObject();
			String d = Store.s(o, "tranDate");
			if (Store.ofOrg(Store.s(o, "orgId"), orgId) && d.compareTo(from) >= 0 && (to.isEmpty() || d.compareTo(to) <= 0)) {
				rows.add(o);
			}
		}
		return rows;
	}

	private static List<JsonObject> paid(List<JsonObject> rows) {
		rows.removeIf(o -> !Store.s(o, "tranState").equals("1"));
		return rows;
	}

	private static List<JsonObject> sorted(List<JsonObject> rows) {
		rows.sort((a, b) -> Store.s(b, "tranDate").compareTo(Store.s(a, "tranDate")));
		return rows;
	}

	private static boolean within(String state, String wanted) {
		return wanted.isEmpty() || state.equals(wanted);
	}

	/** Start of the range: 1 = today, 2 = the last three days, 3 = the last seven days, 4 = the chosen time. */
	private static String from(String type, String start) {
		switch (type == null ? "" : type) {
		case "1": return LocalDate.now().toString();
		case "2": return LocalDate.now().minusDays(2).toString();
		case "3": return LocalDate.now().minusDays(6).toString();
		default: return start == null ? "" : start;
		}
	}

	private static String to(String type, String end) {
		return "4".equals(type) && end != null ? end : "";
	}

	/** Rows as com.melnoro.entity.Transcation_item reads them, the state as its text. */
	private static JsonArray items(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) {
			JsonObject i = new JsonObject();
			for (String f : ITEM) {
				i.addProperty(f, Store.s(o, f));
			}
			i.addProperty("tranState", Store.stateText(Store.s(o, "tranState")));
			a.add(i);
		}
		return a;
	}
}
