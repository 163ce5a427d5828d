/*
 * Part of the stand-in web service (see AppSrv): start-up and account methods.
 */
package appsrv;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

final class AccountMethods {

	static void register() {
		// 启动：应用与插件版本
		AppSrv.on("getAppVersionALL", p -> Store.json(Store.obj("version")));

		// 登录：手机号 + 密码
		AppSrv.on("LoginNew", p -> {
			JsonObject u = Store.first("users", "userName", p.getOrDefault("userName", ""));
			boolean ok = u != null && Store.s(u, "pwd").equals(p.get("pwd"));
			JsonObject org = ok ? Store.first("orgs", "orgId", Store.s(u, "orgId")) : null;
			JsonObject r = new JsonObject();
			r.addProperty("ResultCode", ok ? "1" : "0");
			r.addProperty("msgbox", ok ? "登录成功" : "用户名或密码错误");
			for (String f : new String[] { "userId", "roleId", "roleName", "orgId", "userName", "isTD" }) {
				r.addProperty(f, ok ? Store.s(u, f) : "");
			}
			r.addProperty("orgType", Store.s(org, "orgType"));
			r.addProperty("orgName", Store.s(org, "orgName"));
			return Store.json(r);
		});

		// 商户注册申请：同一手机号不能重复申请
		AppSrv.on("MerchantRegister", p -> {
			String mobile = p.getOrDefault("mobile", "");
			JsonObject r = new JsonObject();
			if (Store.first("users", "userName", mobile) != null || Store.first("merchantApply", "mobile", mobile) != null) {
				r.addProperty("ResultCode", "0");
				r.addProperty("msgbox", "该手机号已注册");
				return Store.json(r);
			}
			JsonObject a = new JsonObject();
			a.addProperty("fullName", p.getOrDefault("fullName", ""));
			a.addProperty("mobile", mobile);
			a.addProperty("region", p.getOrDefault("region", ""));
			a.addProperty("applyDate", Store.now());
			Store.insert("merchantApply", a);
			r.addProperty("ResultCode", "1");
			r.addProperty("msgbox", "申请成功");
			return Store.json(r);
		});

		// 绑定刷卡器：按设备号(CSN)查商户；老板登录时设备须属本店或其分店
		AppSrv.on("getMerBaseInfoByCSN_NEW", p -> {
			JsonObject d = Store.first("devices", "csn", p.getOrDefault("csn", ""));
			String orgId = p.getOrDefault("orgId", "");
			String msg = d == null ? "该设备未登记，请联系客服"
					: !orgId.isEmpty() && !Store.ofOrg(Store.s(d, "orgId"), orgId) ? "该设备不属于当前商户" : "";
			JsonObject r = new JsonObject();
			r.addProperty("ResultCode", msg.isEmpty() ? "1" : "0");
			r.addProperty("msgbox", msg.isEmpty() ? "查询成功" : msg);
			for (String f : new String[] { "tradeName", "openBank", "openAccount", "openAccountName" }) {
				r.addProperty(f, msg.isEmpty() ? Store.s(d, f) : "");
			}
			r.addProperty("userID", msg.isEmpty() ? Store.s(d, "userId") : "");
			r.addProperty("orgID", msg.isEmpty() ? Store.s(d, "orgId") : "");
			r.addProperty("username", msg.isEmpty() ? Store.s(Store.first("users", "userId", Store.s(d, "userId")), "userName") : "");
			return Store.json(r);
		});

		// 首页打开时登记商户使用的手机
		AppSrv.on("insertMer_register", p -> {
			Store.insert("merMobiles", Store.gson.toJsonTree(p).getAsJsonObject());
			return "1";
		});

		// 首页：本店(含分店)成功交易的最后一笔、今日、累计金额
		AppSrv.on("getMyTransInfo", p -> {
			String orgId = p.getOrDefault("orgId", "");
			JsonObject org = Store.first("orgs", "orgId", orgId);
			BigDecimal total = BigDecimal.ZERO, today = BigDecimal.ZERO, last = BigDecimal.ZERO;
			String lastDate = "", day = Store.now().substring(0, 10);
			for (JsonElement e : Store.table("orders")) {
				JsonObject o = e.getAsJsonObject();
				if (orgId.isEmpty() || !Store.s(o, "tranState").equals("1") || !Store.ofOrg(Store.s(o, "orgId"), orgId)) {
					continue;
				}
				BigDecimal a = new BigDecimal(Store.s(o, "amount"));
				total = total.add(a);
				if (Store.s(o, "tranDate").startsWith(day)) {
					today = today.add(a);
				}
				if (Store.s(o, "tranDate").compareTo(lastDate) >= 0) {
					lastDate = Store.s(o, "tranDate");
					last = a;
				}
			}
			JsonObject r = new JsonObject();
			r.addProperty("totalDec", total.setScale(2).toPlainString());
			r.addProperty("lastDec", last.setScale(2).toPlainString());
			r.addProperty("todayDec", today.setScale(2).toPlainString());
			r.addProperty("merNO", Store.s(org, "merNO"));
			r.addProperty("TerminalNo", Store.s(org, "TerminalNo"));
			return Store.json(r);
		});
	}
}
