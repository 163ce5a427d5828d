/*
 * Part of the stand-in web service (see AppSrv): settings and account upkeep.
 */
package appsrv;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class SettingsMethods {

	static void register() {
		// 检查更新(关于)，意见反馈也提交到这里：版本记录，另带 remark、version、URL 给各个调用者
		AppSrv.on("getAppVersion", p -> {
			JsonObject v = Store.obj("version").deepCopy();
			v.addProperty("remark", Store.s(v, "versionInstruct"));
			v.addProperty("version", Store.s(v, "appVersion"));
			v.addProperty("URL", Store.s(v, "appURL"));
			return Store.json(v);
		});

		// 上报本地日志
		AppSrv.on("insertMobileLog", p -> {
			JsonObject log = new JsonObject();
			log.addProperty("orgId", p.getOrDefault("orgId", ""));
			log.addProperty("content", p.getOrDefault("content", ""));
			log.addProperty("createTime", Store.now());
			Store.insert("mobileLogs", log);
			return "{\"count\":\"1\"}";
		});

		// 修改密码：旧密码须正确，登录(LoginNew)随即使用新密码
		AppSrv.on("ModifyPwd", p -> {
			JsonObject u = Store.first("users", "userName", p.getOrDefault("userName", ""));
			boolean ok = u != null && Store.s(u, "pwd").equals(p.get("oldpwd"));
			if (ok) {
				u.addProperty("pwd", p.getOrDefault("newpwd", ""));
			}
			JsonObject r = new JsonObject();
			r.addProperty("msgbox", ok ? "操作成功!" : u == null ? "用户不存在" : "旧密码错误");
			return Store.json(r);
		});

		// 登记商户位置：xPoint 纬度，yPoint 经度
		AppSrv.on("RegisterLocation", p -> {
			JsonObject org = Store.first("orgs", "orgId", p.getOrDefault("orgId", ""));
			if (org != null) {
				org.addProperty("xPoint", p.getOrDefault("xPoint", ""));
				org.addProperty("yPoint", p.getOrDefault("yPoint", ""));
			}
			JsonObject r = new JsonObject();
			r.addProperty("ResultCode", org != null ? "1" : "0");
			r.addProperty("msgbox", org != null ? "" : "商户不存在");
			return Store.json(r);
		});

		// 消息：发给本人(signID)的和发给所有人的，新的在前，每页10条
		AppSrv.on("getPushInfo", p -> {
			String signID = p.getOrDefault("signID", "");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : Store.table("messages")) {
				JsonObject m = e.getAsJsonObject();
				if (Store.s(m, "signID").isEmpty() || Store.s(m, "signID").equals(signID)) {
					rows.add(m);
				}
			}
			rows.sort((a, b) -> Store.s(b, "createTime").compareTo(Store.s(a, "createTime")));
			int page = Integer.parseInt(p.getOrDefault("pageIndex", "1"));
			JsonArray table = new JsonArray();
			for (int i = (page - 1) * 10; i < Math.min(page * 10, rows.size()); i++) {
				JsonObject m = new JsonObject();
				for (String f : new String[] { "ty", "createTime", "cont" }) {
					m.addProperty(f, Store.s(rows.get(i), f));
				}
				table.add(m);
			}
			JsonObject r = new JsonObject();
			r.addProperty("code", "1");
			r.addProperty("recourdCount", String.valueOf(rows.size()));
			r.add("table", table);
			return Store.json(r);
		});
	}
}
