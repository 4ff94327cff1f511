// Stand-in for the shop backend's points, exchange-list and promotion endpoints (the personal centre's
// points records, balance payments, my exchanges with confirm receipt, invite code, referred people, rewards).
package com.calvobex.jmsht.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Points records live in st.points (seed/points.json plus what paying adds), each with userid, ordernumber,
 * integral, type (0..10 as MyIntegralAdapter names them), merchant_name, money, startintegral, endintegral,
 * sysdate, state, and for rewards (8, 10) "from", the referred user. Orders (st.orders, plus seed/exchanges.json)
 * are the exchanges (an order's type 0 is sent by post, 1 exchanged at the shop). Referred people are
 * seed/spread.json: userid (the referrer), username, regdate.
 */
final class PointsEndpoints {
	/** Record types that take points away; MyIntegralAdapter shows them with "-". */
	static final List<String> EXPENSE = Arrays.asList("0", "3", "5", "9", "10");

	static void register(ShopServer s) {
		ShopState st = s.state();
		for (JsonElement e : st.seed("points")) {
			st.points.add(e.getAsJsonObject());
		}
		for (JsonElement e : st.seed("exchanges")) {
			st.orders.add(e.getAsJsonObject());
		}

		// getUserIntegralAllList: sigen, type (0 all, 1 income, 2 expense), flag (page from 1, 12 a page)
		s.on("/getUserIntegralAllList_mob.shtml", q -> {
			String uid = q.sigen();
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject r : records(st, uid)) {
				boolean out = EXPENSE.contains(str(r, "type"));
				if ("0".equals(q.p("type")) || ("1".equals(q.p("type")) && !out) || ("2".equals(q.p("type")) && out)) {
					mine.add(r);
				}
			}
			JsonObject o = ShopServer.ok("查询成功");
			o.add("integral", st.users.get(uid).get("integral"));
			o.addProperty("totalCount", String.valueOf(mine.size()));
			o.add("integraldeductionlist", rows(page(mine, (num(q.p("flag"), 1) - 1) * 12, 12),
					"id", "uid", "ordernumber", "integral", "startintegral", "endintegral", "type", "merchant_name", "money", "sysdate", "state"));
			return o;
		});

		// newgetUserIntegralProduceList: sigen, flag; points earned, typed as that list names them
		// (1 points earned, 2 transferred in, 3 rebate on spending, 4 refund)
		s.on("/queryUserIntegralProduceList_mob.shtml", q -> {
			JsonArray a = new JsonArray();
			for (JsonObject r : page(income(records(st, q.sigen()), true), (num(q.p("flag"), 1) - 1) * 12, 12)) {
				JsonObject row = rows(Arrays.asList(r), "integral", "sysdate", "ordernumber").get(0).getAsJsonObject();
				String t = str(r, "type");
				row.addProperty("type", "7".equals(t) || "8".equals(t) ? "3" : "6".equals(t) ? "1" : t);
				a.add(row);
			}
			JsonObject o = ShopServer.ok("查询成功");
			o.add("integralproducelist", a);
			return o;
		});

		// newgetUserIntegralDeductionList: sigen, flag; points spent
		s.on("/queryUserIntegralDeductionList_mob.shtml", q -> {
			JsonObject o = ShopServer.ok("查询成功");
			o.add("integraldeductionlist", rows(page(income(records(st, q.sigen()), false), (num(q.p("flag"), 1) - 1) * 12, 12),
					"integral", "ordernumber", "sysdate"));
			return o;
		});

		// UserIntegralRecordByPos: sigen, page (offset), currentPageNo; payments at merchants' POS (type 3)
		s.on("/getPayRecord_mob.shtml", q -> {
			List<JsonObject> pos = new ArrayList<>();
			for (JsonObject r : records(st, q.sigen())) {
				if ("3".equals(str(r, "type"))) {
					pos.add(r);
				}
			}
			JsonObject o = ShopServer.ok("查询成功");
			o.add("list", rows(page(pos, num(q.p("page"), 0), 12), "sysdate", "merchant_name", "integral"));
			return o;
		});

		// getUserExchangeList: sigen, page (rows a page), flag (page from 1); the user's orders, newest first
		s.on("/getUserExchangeList_mob.shtml", q -> {
			String uid = q.sigen();
			List<JsonObject> mine = st.of(st.orders, uid);
			mine.sort((a, b) -> str(b, "sysdate").compareTo(str(a, "sysdate")));
			int size = Math.max(1, num(q.p("page"), 5));
			List<JsonObject> shown = page(mine, (num(q.p("flag"), 1) - 1) * size, size);
			JsonArray rows = rows(shown, "mid", "gid", "status", "number", "storename", "pay_integer", "pay_maney", "name", "type",
					"address", "orderno", "scopeimg");
			for (int i = 0; i < shown.size(); i++) {
				JsonObject o = shown.get(i), r = rows.get(i).getAsJsonObject();
				boolean pickup = "1".equals(str(o, "type"));
				r.addProperty("aid", pickup ? "" : str(o, "aid").isEmpty() ? "0" : str(o, "aid")); // "" = exchanged at the shop
				r.addProperty("expressno", pickup ? str(o, "orderno") : ""); // the order number is the exchange code
				r.addProperty("aaddress", str(o, "uaddress").isEmpty() ? str(o, "address") : str(o, "uaddress"));
				r.addProperty("getdate", str(o, "sysdate"));
				r.addProperty("freight", String.format("%.2f", Double.parseDouble(str(o, "totalfreight")) / num(str(o, "number"), 1)));
				r.add("username", st.users.get(uid).get("username"));
			}
			JsonObject o = ShopServer.ok("查询成功");
			o.add("exchangelist", q.abs(rows));
			return o;
		});

		// queryUserSpread: sigen; the invite code, the link it makes, the phone it needs, the rewards' total
		s.on("/to_queryUserSpread_mob.shtml", q -> {
			String uid = q.sigen();
			JsonObject u = st.users.get(uid);
			String code = AccountEndpoints.inviteCode(u);
			JsonObject o = ShopServer.ok("查询成功");
			o.addProperty("href", q.base + "/regist_mob.shtml?tg_sigen=" + code);
			o.add("list_sigen", one("sigen", code));
			o.add("list_phone", one("phone", str(u, "phone")));
			o.add("list_number", one("integral", String.format("%.2f", rewards(st, uid, null))));
			return o;
		});

		// getReferralBonuses: sigen, page (offset), currentPageNo; the people registered with my code, 20 a page
		s.on("/getReferralBonuses_mob.shtml", q -> {
			List<JsonObject> people = st.of(list(st.seed("spread")), q.sigen());
			JsonObject o = ShopServer.ok("查询成功");
			o.addProperty("totalCount", String.valueOf(people.size()));
			o.add("integrallist", rows(page(people, num(q.p("page"), 0), 20), "username", "regdate"));
			return o;
		});

		// getRewardsRecord: sigen, page (offset), currentPageNo; reward records (8 friend bought, 10 friend's refund)
		s.on("/getRewardsRecord_mob.shtml", q -> {
			List<JsonObject> rewards = new ArrayList<>();
			for (JsonObject r : records(st, q.sigen())) {
				if ("8".equals(str(r, "type")) || "10".equals(str(r, "type"))) {
					rewards.add(r);
				}
			}
			JsonObject o = ShopServer.ok("查询成功");
			o.addProperty("totalCount", String.valueOf(rewards.size()));
			o.add("integrallist", rows(page(rewards, num(q.p("page"), 0), 20), "integral", "type", "sysdate"));
			return o;
		});

		// newqueryUserSpread: sigen, page (offset), currentPageNo; referred people with the rewards each brought, 12 a page
		s.on("/getRebateRecords_mob.shtml", q -> {
			String uid = q.sigen();
			JsonArray a = rows(page(st.of(list(st.seed("spread")), uid), num(q.p("page"), 0), 12), "username", "regdate");
			for (JsonElement r : a) {
				String name = r.getAsJsonObject().get("username").getAsString();
				r.getAsJsonObject().addProperty("total_money", String.format("%.2f", rewards(st, uid, name)));
			}
			JsonObject o = ShopServer.ok("查询成功");
			o.add("integrallist", a);
			return o;
		});
	}

	/** Rewards a referrer got (type 8) less those taken back (type 10), from one referred user or (null) all. */
	private static double rewards(ShopState st, String uid, String from) {
		double sum = 0;
		for (JsonObject r : st.of(st.points, uid)) {
			if (from == null || from.equals(str(r, "from"))) {
				sum += "8".equals(str(r, "type")) ? dbl(r) : "10".equals(str(r, "type")) ? -dbl(r) : 0;
			}
		}
		return sum;
	}

	/** The user's points records, newest first. */
	private static List<JsonObject> records(ShopState st, String uid) {
		List<JsonObject> mine = st.of(st.points, uid);
		mine.sort((a, b) -> str(b, "sysdate").compareTo(str(a, "sysdate")));
		return mine;
	}

	private static List<JsonObject> income(List<JsonObject> records, boolean in) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject o : records) {
			if (EXPENSE.contains(str(o, "type")) != in) {
				r.add(o);
			}
		}
		return r;
	}

	private static List<JsonObject> page(List<JsonObject> all, int from, int size) {
		return all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from, 0) + size, all.size()));
	}

	/** The named fields of each record as strings ("" when a record lacks one); "uid" is the userid, "id" falls back to ordernumber. */
	private static JsonArray rows(List<JsonObject> records, String... keys) {
		JsonArray a = new JsonArray();
		for (JsonObject r : records) {
			JsonObject row = new JsonObject();
			for (String k : keys) {
				row.addProperty(k, "uid".equals(k) ? str(r, "userid") : "id".equals(k) && !r.has(k) ? str(r, "ordernumber") : str(r, k));
			}
			a.add(row);
		}
		return a;
	}

	private static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	private static JsonArray one(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(key, value);
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static double dbl(JsonObject r) {
		return Double.parseDouble(str(r, "integral"));
	}

	private static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
