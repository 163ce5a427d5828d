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

	/** The next ten-digit code after the largest of the table's codes that start with the prefix. */
	/** The next ten-digit number starting with the prefix, above those the table holds. */
	static String nextCode(String table, String field, String prefix) {
		long max = Long.parseLong(prefix + "000000000");
		for (JsonElement e : Store.table(table)) {
			String v = Store.s(e.getAsJsonObject(), field);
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
