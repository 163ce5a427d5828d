/*
 * Part of the stand-in web service (see AppSrv): taking a payment.
 * Orders are recorded in "orders" (fields as com.melnoro.entity.Transcation_item, plus orgId, userId, machineId)
 * and move through their states; discount codes: "couponCodes" (1…), "members" (card 2…), "scoreCodes" (3…),
 * "reservations" (9…); alliance coupons come from "popularizes".
 */
package appsrv;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Random;

final class PaymentMethods {

	private static final Random random = new Random();

	static void register() {
		AppSrv.on("getPreferentialByCode", p -> {
			JsonObject c = Store.first("couponCodes", "code", p.get("code"));
			String err = c == null || !Store.ofOrg(p.get("orgId"), Store.s(c, "orgId")) ? "优惠码不存在"
					: "1".equals(Store.s(c, "state")) ? "该优惠码已使用" : null;
			if (err != null) {
				return Store.reply("0", err);
			}
			return reply("code", "1", "msgbox", "验证成功", "yh_scheme", Store.s(c, "yh_scheme"), "yh_code", Store.s(c, "code"),
					"yhType", Store.s(c, "yhType"), "yhID", Store.s(c, "yhID"), "datePart", Store.s(c, "datePart"),
					"userID", Store.s(c, "userID"));
		});
		AppSrv.on("GetVipInfoByCardNo", p -> {
			JsonObject m = Store.first("members", "cardNo", p.get("cardNo"));
			if (m == null || !Store.ofOrg(p.get("orgId"), Store.s(m, "orgId"))) {
				return Store.reply("0", "会员卡不存在");
			}
			return reply("code", "1", "msgbox", "验证成功", "yhType", "4", "yhID", Store.s(m, "id"),
					"introduce", Store.s(m, "levelName") + " " + Store.s(m, "discount") + "折");
		});
		AppSrv.on("getScoreNumber", p -> {
			JsonObject s = Store.first("scoreCodes", "code", p.get("code"));
			if (s == null) {
				return Store.reply("0", "积分码不存在");
			}
			if ("1".equals(Store.s(s, "state"))) {
				return Store.reply("0", "该积分码已使用");
			}
			return reply("code", "1", "msgbox", "查询成功", "score", Store.s(s, "score"), "scoreCode", Store.s(s, "code"));
		});
		AppSrv.on("checkYuYue", p -> {
			JsonObject y = Store.first("reservations", "yyCode", p.get("yyCode"));
			if (y == null || !Store.ofOrg(p.get("orgId"), Store.s(y, "orgId"))) {
				return Store.reply("0", "预约码不存在");
			}
			if ("1".equals(Store.s(y, "state"))) {
				return Store.reply("0", "该预约码已使用");
			}
			return reply("code", "1", "msgbox", "预约验证成功：" + Store.s(y, "mobile") + " " + Store.s(y, "yyDate"));
		});
		AppSrv.on("bookOrder_2_1", PaymentMethods::bookOrder);
		AppSrv.on("orderPayment_3_0", p -> pay(p) == null ? Store.reply("0", "订单不存在") : Store.reply("1", "操作成功"));
		AppSrv.on("orderPayment_3_0_yuYue", p -> {
			JsonObject o = pay(p);
			if (o == null) {
				return Store.reply("0", "订单不存在");
			}
			if ("1".equals(p.get("tranState"))) {
				used("scoreCodes", "code", Store.s(o, "scoreCode"));
				used("reservations", "yyCode", p.get("yyCode"));
				JsonObject m = Store.first("members", "cardNo", Store.s(o, "cardNo"));
				if (m != null) {
					m.addProperty("regulars", String.valueOf(Integer.parseInt("0" + Store.s(m, "regulars")) + 1));
					m.addProperty("spendAmount", new BigDecimal("0" + Store.s(m, "spendAmount"))
							.add(new BigDecimal(Store.s(o, "realamount"))).toPlainString());
				}
			}
			return Store.reply("1", "操作成功");
		});
		AppSrv.on("upTDService", p -> {
			JsonObject o = Store.first("orders", "orderId", p.get("orderId"));
			if (o == null || !"1".equals(Store.s(o, "tranState")) || Store.s(o, "isTD").matches("[23]")) {
				return Store.reply("0", "该订单不能申请T+0");
			}
			o.addProperty("isTD", "2");
			o.addProperty("TDstate", "1");
			o.addProperty("TDRemark", "T+0处理中");
			o.addProperty("picPath", p.get("pic"));
			return reply("code", "1", "msgbox", "提交成功", "picPath", p.get("pic"));
		});
		AppSrv.on("getRandomPopularize", p -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : Store.table("popularizes")) {
				JsonObject r = e.getAsJsonObject();
				if (rows.size() < 3 && !Store.company(Store.s(r, "orgId")).equals(Store.company(p.get("orgId")))) {
					JsonObject f = Store.fields(r, "pType", "fullname", "strShow", "introduce");
					f.addProperty("ID", Store.s(r, "id"));
					rows.add(f);
				}
			}
			return Store.json(rows);
		});
		AppSrv.on("joinPopularizeSetCode", p -> {
			JsonObject a = Store.first("popularizes", "id", p.get("yh_ID"));
			if (a == null) {
				return Store.reply("0", "该活动不存在");
			}
			Store.coupon(a, p.get("mobile"), p.get("orgId"));
			return reply("code", "1", "msgbox", "领取成功");
		});
		AppSrv.on("randomJoinPopularize", p -> {
			JsonObject c = Store.first("couponCodes", "code", p.get("code"));
			if (c == null) {
				return Store.reply("0", "优惠码不存在");
			}
			c.addProperty("state", "1");
			c.addProperty("useOrgId", p.get("orgId"));
			c.addProperty("useDate", Store.now());
			return Store.reply("1", "操作成功");
		});
		AppSrv.on("sentSMSCode", p -> {
			String code = String.valueOf(100000 + random.nextInt(900000));
			JsonObject s = new JsonObject();
			s.addProperty("mobile", p.get("mobile"));
			s.addProperty("smsCode", code);
			s.addProperty("sendTime", Store.now());
			Store.insert("smsCodes", s);
			return reply("code", "1", "msgbox", "发送成功", "smsCode", code);
		});
		AppSrv.on("GetValidCodeForTrans", p -> {
			for (JsonObject m : Store.where("members", "tel", p.get("tel"))) {
				if (Store.ofOrg(p.get("orgId"), Store.s(m, "orgId"))) {
					return Store.reply("0", "该手机号已是本店会员");
				}
			}
			JsonObject m = new JsonObject();
			m.addProperty("cardNo", Store.nextCode("members", "cardNo", "2"));
			m.addProperty("tel", p.get("tel"));
			m.addProperty("vipName", p.get("tel"));
			m.addProperty("orgId", p.get("orgId"));
			m.addProperty("merchantID", p.get("orgId"));
			MemberMethods.rank(m, Store.s(Store.first("memberLevels", "org_id", p.get("orgId")), "id"));
			m.addProperty("regulars", "0");
			m.addProperty("spendAmount", "0");
			m.addProperty("scoreAmount", "0");
			Store.insert("members", m);
			return reply("code", "1", "msgbox", "会员卡号：" + Store.s(m, "cardNo"));
		});
	}

	static String bookOrder(java.util.Map<String, String> p) {
		JsonObject user = Store.first("users", "userId", p.get("userId"));
		JsonObject org = Store.first("orgs", "orgId", p.get("orgId"));
		if (user == null || org == null) {
			return Store.reply("0", "商户信息不存在");
		}
		BigDecimal amount = new BigDecimal(p.get("_amount")).movePointLeft(2).setScale(2);
		BigDecimal score = new BigDecimal(p.get("_score"));
		String style = "";
		JsonObject c = Store.first("couponCodes", "code", p.get("verfyCode"));
		if (c != null) {
			style = Store.s(c, "yh_scheme");
		} else if (!"".equals(p.get("cardNo"))) {
			style = "会员优惠";
		} else if (score.signum() > 0) {
			style = "积分抵扣";
		}
		JsonObject o = Store.insert("orders", new JsonObject());
		o.addProperty("orderId", Store.now().replaceAll("\\D", "") + Store.s(o, "id"));
		o.addProperty("bankOrderId", "");
		o.addProperty("amount", amount.toPlainString());
		o.addProperty("realamount", amount.subtract(score).setScale(2).toPlainString());
		o.addProperty("fullName", Store.s(org, "orgName"));
		o.addProperty("tranDate", Store.now());
		o.addProperty("tranState", "0");
		o.addProperty("transType", "刷卡消费");
		o.addProperty("discountStyle", style);
		o.addProperty("verfyCode", p.get("verfyCode"));
		o.addProperty("code", p.get("verfyCode"));
		o.addProperty("isScore", score.signum() > 0 ? "1" : "0");
		o.addProperty("useScore", p.get("_score"));
		o.addProperty("deductScore", p.get("_score"));
		o.addProperty("scoreCode", p.get("scoreCode"));
		o.addProperty("cardNo", p.get("cardNo"));
		o.addProperty("DiscountSchemeType", p.get("DiscountSchemeType"));
		o.addProperty("yhID", p.get("yh_ID"));
		o.addProperty("errorMessage", "");
		o.addProperty("bankCard", "");
		o.addProperty("isTD", "1".equals(Store.s(user, "isTD")) ? "1" : "0");
		o.addProperty("TDstate", "0");
		o.addProperty("TDRemark", "");
		o.addProperty("orgId", p.get("orgId"));
		o.addProperty("userId", p.get("userId"));
		o.addProperty("machineId", p.get("machineId"));
		return reply("code", "1", "msgbox", "下单成功", "orderId", Store.s(o, "orderId"));
	}

	/** Records the outcome of a payment on its order (orderPayment_3_0, _yuYue and orderPayment_2_1 post the same fields). */
	static JsonObject pay(java.util.Map<String, String> p) {
		JsonObject o = Store.first("orders", "orderId", p.get("orderId"));
		if (o != null) {
			if (!"".equals(p.getOrDefault("bankOrderId", ""))) {
				o.addProperty("bankOrderId", p.get("bankOrderId"));
			}
			o.addProperty("tranState", p.get("tranState"));
			o.addProperty("bankCard", p.get("bankCard"));
			o.addProperty("errorMessage", p.get("error"));
			if (p.get("CSN") != null && !p.get("CSN").equals("")) {
				o.addProperty("machineId", p.get("CSN"));
			}
		}
		return o;
	}

	private static void used(String table, String field, String value) {
		JsonObject r = Store.first(table, field, value);
		if (r != null && !"".equals(value)) {
			r.addProperty("state", "1");
		}
	}

	private static String reply(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return Store.json(o);
	}
}
