/*
 * Part of the stand-in web service (see AppSrv): the older payment screens (SH1_SHSK_PuTongShouKuan,
 * SH1_SHSK_DiscountScheme, SH_PayOrderActivity, SHSK_ReturnResult). Orders go to the shared "orders" table
 * (booked as bookOrder_2_1 books them). The schemes offered are the shop's running activities, its own and its
 * head office's: 折扣 ("discounts") and 满减 ("coupons"), and for a member the member's level discount.
 * A member's points pay 1 yuan per 100 points.
 */
package appsrv;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class OlderPaymentMethods {

	static void register() {
		// 普通收款：当前最优惠的方案（会员卡号可选）
		AppSrv.on("getOnSale_2", p -> Store.json(offers(p.get("orgId"), p.get("_amount"),
				member(p.get("orgId"), "cardNo", p.get("cardNo"))).get(0)));

		// 优惠收款：该手机号可用的方案（最优惠在前）及积分可抵金额
		AppSrv.on("getOnSale_Scheme", p -> Store.json(offers(p.get("orgId"), p.get("_amount"),
				member(p.get("orgId"), "tel", p.get("mobile")))));

		// 旧版下单；优惠收款先在刷卡器下单，订单以其银行订单号（orderId）记录
		AppSrv.on("bookOrder_2", p -> {
			JsonObject m = p.containsKey("mobile") ? member(p.get("orgId"), "tel", p.get("mobile"))
					: member(p.get("orgId"), "cardNo", p.get("cardNo"));
			p.putIfAbsent("verfyCode", "");
			p.putIfAbsent("scoreCode", "");
			p.putIfAbsent("cardNo", m == null ? "" : Store.s(m, "cardNo"));
			JsonObject r = JsonParser.parseString(PaymentMethods.bookOrder(p)).getAsJsonObject();
			JsonObject o = Store.first("orders", "orderId", Store.s(r, "orderId"));
			if (o == null) {
				return Store.json(r);
			}
			for (JsonObject s : schemes(p.get("orgId"), m)) {
				if (Store.s(s, "yh_type").equals(p.get("DiscountSchemeType")) && Store.s(s, "yh_ID").equals(p.get("yh_ID"))) {
					o.addProperty("discountStyle", Store.s(s, "yh_scheme"));
				}
			}
			if (p.containsKey("mobile") && m != null) {
				o.addProperty("scoreMember", Store.s(m, "cardNo")); // the member spends _score yuan of points once paid
			}
			if (p.containsKey("orderId")) {
				o.addProperty("orderId", p.get("orderId"));
				o.addProperty("bankOrderId", p.get("orderId"));
				r.addProperty("orderId", p.get("orderId"));
			}
			return Store.json(r);
		});

		// 订单支付页：记录支付状态、卡号和错误信息
		AppSrv.on("orderPayment_2_1", p -> PaymentMethods.pay(p) == null ? Store.reply("0", "订单不存在") : Store.reply("1", "操作成功"));

		// 商户的优惠方案
		AppSrv.on("GetDiscountScheme", p -> {
			JsonArray rows = new JsonArray();
			for (JsonObject s : schemes(p.get("orgId"), null)) {
				JsonObject r = new JsonObject();
				r.addProperty("id", Store.s(s, "yh_ID"));
				r.addProperty("orgId", Store.s(s, "orgId"));
				r.addProperty("discountStyle", Store.s(s, "yh_type").equals("1") ? "折扣" : "满减");
				r.addProperty("Scheme", Store.s(s, "yh_scheme"));
				rows.add(r);
			}
			JsonObject table = new JsonObject();
			table.add("rows", rows);
			JsonObject r = new JsonObject();
			r.add("Table", table);
			return Store.json(r);
		});
	}

	/** A paid 优惠收款 order takes the points its member spent (100 points a yuan) off the member. */
	static void spendPoints(JsonObject order) {
		JsonObject m = Store.first("members", "cardNo", Store.s(order, "scoreMember"));
		if (m != null) {
			m.addProperty("scoreAmount", new BigDecimal("0" + Store.s(m, "scoreAmount"))
					.subtract(new BigDecimal(Store.s(order, "useScore")).movePointRight(2)).toPlainString());
		}
	}

	/** The member of the shop (or of its head office) whose field holds the value, or null. */
	private static JsonObject member(String orgId, String field, String value) {
		for (JsonObject m : Store.where("members", field, value)) {
			if (Store.ofOrg(orgId, Store.s(m, "orgId"))) {
				return m;
			}
		}
		return null;
	}

	/** The running schemes: yh_ID, yh_type ("1" 折扣, "2" 满减, "4" 会员), yh_scheme, orgId; price = amount*rate/10 - off from full. */
	private static List<JsonObject> schemes(String orgId, JsonObject member) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		String now = Store.now().replace('-', '/');
		for (String table : new String[] { "discounts", "coupons" }) {
			for (JsonElement e : Store.table(table)) {
				JsonObject r = e.getAsJsonObject();
				if (Store.ofOrg(orgId, Store.s(r, "orgId")) && Store.s(r, "beginDate").compareTo(now) <= 0
						&& Store.s(r, "endDate").compareTo(now) >= 0) {
					out.add(table.equals("discounts")
							? scheme(r, "1", "全场" + Store.s(r, "discount") + "折", Store.s(r, "discount"), "0", "0")
							: scheme(r, "2", "满" + Store.s(r, "fullAmount") + "元减" + Store.s(r, "discountMount") + "元", "10",
									Store.s(r, "fullAmount"), Store.s(r, "discountMount")));
				}
			}
		}
		if (member != null) {
			out.add(scheme(member, "4", Store.s(member, "levelName") + Store.s(member, "discount") + "折",
					Store.s(member, "discount"), "0", "0"));
		}
		return out;
	}

	private static JsonObject scheme(JsonObject row, String type, String text, String rate, String full, String off) {
		JsonObject s = new JsonObject();
		s.addProperty("yh_ID", Store.s(row, "id"));
		s.addProperty("yh_type", type);
		s.addProperty("yh_scheme", text);
		s.addProperty("orgId", Store.s(row, "orgId"));
		s.addProperty("rate", rate);
		s.addProperty("full", full);
		s.addProperty("off", off);
		return s;
	}

	/** The schemes that apply to the amount (yuan), cheapest first; one "0" (无优惠方案) when none does. */
	private static List<JsonObject> offers(String orgId, String amount, JsonObject member) {
		BigDecimal a = new BigDecimal(amount);
		String score = member == null ? "0"
				: new BigDecimal("0" + Store.s(member, "scoreAmount")).movePointLeft(2).setScale(2).toPlainString();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject s : schemes(orgId, member)) {
			if (a.compareTo(new BigDecimal(Store.s(s, "full"))) >= 0) {
				BigDecimal price = a.multiply(new BigDecimal(Store.s(s, "rate"))).divide(BigDecimal.TEN)
						.subtract(new BigDecimal(Store.s(s, "off"))).setScale(2, RoundingMode.HALF_UP);
				out.add(offer(Store.s(s, "yh_ID"), Store.s(s, "yh_type"), Store.s(s, "yh_scheme"), price, score));
			}
		}
		out.sort(Comparator.comparing(o -> new BigDecimal(Store.s(o, "yh_amount"))));
		if (out.isEmpty()) {
			out.add(offer("", "0", "无优惠方案", a.setScale(2, RoundingMode.HALF_UP), score));
		}
		return out;
	}

	private static JsonObject offer(String id, String type, String text, BigDecimal price, String score) {
		JsonObject o = new JsonObject();
		o.addProperty("yh_ID", id);
		o.addProperty("yh_type", type);
		o.addProperty("yh_scheme", text);
		o.addProperty("yh_amount", price.toPlainString());
		o.addProperty("myscore", score);
		return o;
	}
}
