/*
 * Part of the stand-in web service (see AppSrv): the older finance screens — today's and a month's
 * transactions, the account statement of a day, T+1 withdrawal (balances, apply, applications) and the
 * merchant's settlement info. Reads the shared "orders" table; withdrawals are kept in "t1Applies"
 * (orgId, userId, userName, price, state "0" = 待到账, create_Time). An org's money is that of its
 * successful orders (its own and its branches'); pending withdrawals are frozen out of what can be drawn.
 */
package appsrv;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

final class OlderScreenMethods {

	static void register() {
		// 当日交易 / 历史收款交易（dateTime = yyyy-MM）
		AppSrv.on("GetTodayTransList", p -> transList(p.get("orgId"), LocalDate.now().toString()));
		AppSrv.on("GetSomeMouthTransList", p -> transList(p.get("orgId"), p.getOrDefault("dateTime", "")));

		// 账户流水：当天的收款（正）、撤销（负）与 T+1 提现（负），按时间先后
		AppSrv.on("GetSomeDayTransList", p -> {
			String day = p.getOrDefault("dateTime", "");
			List<JsonObject> moves = new ArrayList<JsonObject>();
			for (JsonObject o : orders(p.get("orgId"), day)) {
				String state = Store.s(o, "tranState");
				if (state.equals("1") || state.equals("4")) {
					moves.add(move(Store.s(o, "orderId"), Store.s(o, "amount"), Store.stateText("1"), Store.s(o, "tranDate")));
				}
				if (state.equals("4")) {
					moves.add(move(Store.s(o, "orderId"), "-" + Store.s(o, "amount"), Store.stateText("4"), Store.s(o, "tranDate")));
				}
			}
			for (JsonObject a : applies(p.get("orgId"))) {
				if (Store.s(a, "create_Time").startsWith(day)) {
					moves.add(move(Store.s(a, "id"), "-" + Store.s(a, "price"), "T+1提现", Store.s(a, "create_Time")));
				}
			}
			moves.sort((a, b) -> Store.s(a, "tranDate").compareTo(Store.s(b, "tranDate")));
			return Store.tableReply(moves);
		});

		// T+1：当前资金、可提现、状态（1 有待到账的提现 / -1 无）、冻结金额
		AppSrv.on("getPriceInfo", p -> {
			JsonObject r = new JsonObject();
			boolean known = Store.first("orgs", "orgId", p.getOrDefault("orgId", "")) != null;
			BigDecimal frozen = frozen(p.get("orgId"));
			r.addProperty("ResultCode", known ? "1" : "0");
			r.addProperty("currMoney", paid(p.get("orgId")).toPlainString());
			r.addProperty("realityMoney", paid(p.get("orgId")).subtract(frozen).toPlainString());
			r.addProperty("state", frozen.signum() > 0 ? "1" : "-1");
			r.addProperty("frozenMoney", frozen.toPlainString());
			return Store.json(r);
		});

		AppSrv.on("WithDrawT1_NEW", p -> {
			BigDecimal amount = new BigDecimal(p.get("_amount")).setScale(2);
			BigDecimal can = paid(p.get("orgId")).subtract(frozen(p.get("orgId")));
			JsonObject r = new JsonObject();
			if (amount.compareTo(can) > 0) {
				r.addProperty("ResultCode", "0");
				r.addProperty("msgbox", "提现金额超过可提现金额" + can.toPlainString() + "元");
				return Store.json(r);
			}
			JsonObject a = new JsonObject();
			a.addProperty("orgId", p.get("orgId"));
			a.addProperty("userId", p.get("userId"));
			a.addProperty("userName", p.get("userName"));
			a.addProperty("price", amount.toPlainString());
			a.addProperty("state", "0");
			a.addProperty("create_Time", Store.now());
			Store.insert("t1Applies", a);
			r.addProperty("ResultCode", "1");
			r.addProperty("msgbox", "提现申请已提交，金额" + amount.toPlainString() + "元");
			return Store.json(r);
		});

		// 待到账的 T+1 提现申请，新的在前
		AppSrv.on("GetExceptT1Apply", p -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject a : applies(p.get("orgId"))) {
				JsonObject r = new JsonObject();
				r.addProperty("state", Store.s(a, "state"));
				r.addProperty("price", new BigDecimal(Store.s(a, "price")));
				r.addProperty("create_Time", Store.s(a, "create_Time"));
				rows.add(0, r);
			}
			return Store.tableReply(rows);
		});

		// T+0：商户的结算信息与可提现金额
		AppSrv.on("GetMerchantInfo", p -> {
			JsonObject org = Store.first("orgs", "orgId", p.getOrDefault("orgId", ""));
			if (org == null) {
				return Store.tableReply(new ArrayList<JsonObject>());
			}
			JsonObject dev = null;
			for (JsonElement e : Store.table("devices")) {
				if (dev == null && Store.ofOrg(Store.s(e.getAsJsonObject(), "orgId"), p.get("orgId"))) {
					dev = e.getAsJsonObject();
				}
			}
			BigDecimal can = paid(p.get("orgId")).subtract(frozen(p.get("orgId")));
			JsonObject r = new JsonObject();
			r.addProperty("ID", Store.s(org, "orgId"));
			r.addProperty("RegisterName", Store.s(org, "orgName"));
			r.addProperty("SettlementAccountNo", Store.s(dev, "openAccount"));
			r.addProperty("OpenBankName", Store.s(dev, "openBank"));
			r.addProperty("creditrank", Store.s(org, "creditrank"));
			r.addProperty("unbalace", can.toPlainString());
			r.addProperty("isDraw", can.signum() > 0 ? "1" : "0");
			r.addProperty("stars", Store.s(org, "stars"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			rows.add(r);
			return Store.tableReply(rows);
		});
	}

	/** The org's orders (own and branches') dated with the prefix, newest first, as the lists read them. */
	private static String transList(String orgId, String prefix) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : orders(orgId, prefix)) {
			JsonObject r = new JsonObject();
			r.addProperty("orderId", Store.s(o, "orderId"));
			r.addProperty("amount", new BigDecimal(Store.s(o, "amount")));
			r.addProperty("DiscountScheme", Store.s(o, "discountStyle"));
			r.addProperty("tranDate", Store.s(o, "tranDate"));
			r.addProperty("orgId", Store.s(o, "orgId"));
			String state = Store.s(o, "tranState");
			r.addProperty("tranState", state.equals("1") ? "交易成功" : Store.stateText(state));
			rows.add(r);
		}
		rows.sort((a, b) -> Store.s(b, "tranDate").compareTo(Store.s(a, "tranDate")));
		return Store.tableReply(rows);
	}

	private static List<JsonObject> orders(String orgId, String datePrefix) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : Store.table("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (Store.ofOrg(Store.s(o, "orgId"), orgId) && Store.s(o, "tranDate").startsWith(datePrefix)) {
				rows.add(o);
			}
		}
		return rows;
	}

	private static List<JsonObject> applies(String orgId) {
		return Store.where("t1Applies", "orgId", orgId == null ? "" : orgId);
	}

	private static BigDecimal paid(String orgId) {
		return Store.paid(orders(orgId, ""));
	}

	private static BigDecimal frozen(String orgId) {
		BigDecimal s = new BigDecimal("0.00");
		for (JsonObject a : applies(orgId)) {
			if (Store.s(a, "state").equals("0")) {
				s = s.add(new BigDecimal(Store.s(a, "price")));
			}
		}
		return s;
	}

	private static JsonObject move(String orderId, String amount, String kind, String date) {
		JsonObject m = new JsonObject();
		m.addProperty("orderId", orderId);
		m.addProperty("amount", new BigDecimal(amount));
		m.addProperty("transType", kind);
		m.addProperty("tranDate", date);
		return m;
	}

}
