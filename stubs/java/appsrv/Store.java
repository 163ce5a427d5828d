/*
 * Part of the stand-in web service (see AppSrv): its in-memory store.
 * Tables are JSON arrays of JSON objects, seeded from stubs/appsrv-seed.json and changed by the handlers.
 */
package appsrv;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Store {

	static final Gson gson = new Gson();
	private static JsonObject db = load();

	private static JsonObject load() {
		String path = System.getProperty("appsrv.seed", "stubs/appsrv-seed.json");
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(new File(path)), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read seed " + path, e);
		}
	}

	/** Puts the store back to the seed (tests call it to start from a known state). */
	public static synchronized void reset() {
		db = load();
	}

	/** The rows of a table; an unknown table is created empty. */
	public static JsonArray table(String name) {
		if (!db.has(name)) {
			db.add(name, new JsonArray());
		}
		return db.getAsJsonArray(name);
	}

	/** A single record of the seed (such as "version"). */
	public static JsonObject obj(String name) {
		return db.getAsJsonObject(name);
	}

	/** The rows of a table whose field equals the value. */
	public static List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				rows.add(o);
			}
		}
		return rows;
	}

	/** The first row whose field equals the value, or null. */
	public static JsonObject first(String table, String field, String value) {
		List<JsonObject> rows = where(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds a row with a new numeric "id" (one above the largest) and returns it. */
	public static JsonObject insert(String table, JsonObject row) {
		long max = 1000;
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("id")) {
				max = Math.max(max, o.get("id").getAsLong());
			}
		}
		if (!row.has("id")) {
			row.addProperty("id", String.valueOf(max + 1));
		}
		table(table).add(row);
		return row;
	}

	static boolean delete(String table, String field, String value) {
		JsonArray t = table(table);
		for (int i = 0; i < t.size(); i++) {
			JsonObject o = t.get(i).getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				t.remove(i);
				return true;
			}
		}
		return false;
	}

	/** Whether a row of org rowOrg belongs to orgId: its own, or one of its branches'. */
	public static boolean ofOrg(String rowOrg, String orgId) {
		return rowOrg.equals(orgId) || s(first("orgs", "orgId", rowOrg), "parentId").equals(orgId);
	}

	/** The head office of the merchant (itself when it has none). */
	static String company(String orgId) {
		String parent = s(first("orgs", "orgId", orgId), "parentId");
		return parent.isEmpty() ? orgId : parent;
	}

	/** The successful (tranState "1") amount of the orders, in yuan with two decimals. */
	static BigDecimal paid(List<JsonObject> orders) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject o : orders) {
			if (s(o, "tranState").equals("1")) {
				sum = sum.add(new BigDecimal(s(o, "amount")));
			}
		}
		return sum.setScale(2, RoundingMode.HALF_UP);
	}

	/** Hands the customer mobile a coupon of promotion a, from the merchant fromOrg (state "0" = not used yet). */
	static JsonObject coupon(JsonObject a, String mobile, String fromOrg) {
		String[] unit = { "", "折", "元", "积分" };
		JsonObject c = new JsonObject();
		c.addProperty("code", nextCode("couponCodes", "code", "1"));
		c.addProperty("orgId", s(a, "orgId"));
		c.addProperty("yh_scheme", s(a, "fullname") + " " + s(a, "strShow") + unit[Integer.parseInt(s(a, "pType"))] + "优惠券");
		c.addProperty("yhType", s(a, "pType"));
		c.addProperty("yhID", s(a, "id"));
		c.addProperty("datePart", s(a, "period"));
		c.addProperty("userID", mobile);
		c.addProperty("fromOrgId", fromOrg);
		c.addProperty("state", "0");
		return insert("couponCodes", c);
	}

	/** The named fields of a row, "" when missing. */
	static JsonObject fields(JsonObject row, String... names) {
		JsonObject o = new JsonObject();
		for (String n : names) {
			o.addProperty(n, s(row, n));
		}
		return o;
	}

	/** A reply {"code","msgbox","message"}: code "1" done, "0" refused with the reason. */
	static String reply(String code, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		r.addProperty("msgbox", msg);
		r.addProperty("message", msg);
		return json(r);
	}

	/** A save's reply: ResultCode (and code) "1", or "0" with the reason in msgbox. */
	static String save(String refusal) {
		JsonObject r = new JsonObject();
		r.addProperty("ResultCode", refusal == null ? "1" : "0");
		r.addProperty("code", refusal == null ? "1" : "0");
		r.addProperty("msgbox", refusal == null ? "提交成功" : refusal);
		return json(r);
	}

	/** A list's reply: {"code":"1","message","Table":{"rowcount","rows":[...]}}. */
	static String tableReply(Iterable<? extends JsonElement> rows) {
		JsonArray a = new JsonArray();
		for (JsonElement r : rows) {
			a.add(r);
		}
		JsonObject t = new JsonObject();
		t.addProperty("rowcount", a.size());
		t.add("rows", a);
		JsonObject r = new JsonObject();
		r.addProperty("code", "1");
		r.addProperty("message", "查询成功");
		r.add("Table", t);
		return json(r);
	}

	/** The next ten-digit number starting with the prefix, above those the table holds. */
	static String nextCode(String table, String field, String prefix) {
		long max = Long.parseLong(prefix + "000000000");
		for (JsonElement e : table(table)) {
			String v = s(e.getAsJsonObject(), field);
			if (v.length() == 10 && v.startsWith(prefix)) {
				max = Math.max(max, Long.parseLong(v));
			}
		}
		return String.valueOf(max + 1);
	}

	/** A string field of a row, "" when missing. */
	public static String s(JsonObject row, String field) {
		return row != null && row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
	}

	/** The text the lists show for an order's state code (the codes the screens post as tranState). */
	static String stateText(String code) {
		switch (code) {
		case "0": return "新下单";
		case "1": return "支付成功";
		case "2": return "支付失败";
		case "3": return "支付中";
		case "4": return "撤销成功";
		case "5": return "撤销中";
		case "6": return "交易冲正";
		default: return code;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String json(Object o) {
		return gson.toJson(o);
	}
}
