// Stand-in for the shop backend's start-up and home-page endpoints: the version check, the home page and its
// "more" lists, the banner ads, the points-only goods and topics, the ¥9.9 goods and the mall goods list.
package com.calvobex.jmsht.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Goods come from seed/goods.json: a goods' "type" (1..5) is its home-page section, pay_maney 0 makes it
 * points-only, start_time_str/end_time_str its sale window. seed/update.json holds the current version,
 * seed/topics.json the points topics (a window and the goods ids). Lists are paged 12 at a time.
 */
final class HomeEndpoints {
	static final int PAGE = 12;

	static void register(ShopServer s) {
		ShopState st = s.state();

		// start_url: version (the app's versionCode). label "2" offers the update when the app is older.
		s.on("/update_mob.shtml", q -> {
			JsonObject v = st.seed("update").get(0).getAsJsonObject();
			boolean older = num(q.p("version")) < num(v.get("version").getAsString());
			JsonObject o = ShopServer.ok(older ? "有新版本" : "已是最新版本");
			o.addProperty("label", older ? "2" : "1");
			for (String k : new String[] { "packagename", "phrase", "size", "image_url" }) {
				o.add(k, q.abs(v.get(k)));
			}
			return o;
		});

		// getAdgoods_url: type (the ad position)
		s.on("/getAdgoods_mob.shtml", q -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : st.seed("ads")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("type").getAsString().equals(q.p("type"))) {
					list.add(pick(q, a, "id", "scopeimg", "name", "account"));
				}
			}
			JsonObject o = ShopServer.ok("");
			o.add("list_goods", list);
			return o;
		});

		// getHomePage: the five sections, up to four goods each ("" when a section has none)
		s.on("/getHomePage_mob.shtml", q -> {
			JsonArray sections = new JsonArray();
			for (int t = 1; t <= 5; t++) {
				String type = String.valueOf(t);
				JsonArray special = new JsonArray();
				for (JsonObject g : goods(st, g -> type.equals(g.get("type").getAsString()))) {
					if (special.size() < 4) {
						JsonObject x = pick(q, g, "scopeimg", "pay_integer", "amount", "pay_maney", "name");
						x.add("gid", g.get("id"));
						special.add(x);
					}
				}
				JsonObject section = new JsonObject();
				section.addProperty("type", type);
				if (special.size() > 0) {
					section.add("specialList", special);
				} else {
					section.addProperty("specialList", "");
				}
				sections.add(section);
			}
			JsonObject o = ShopServer.ok("");
			o.add("goods_list", sections);
			return o;
		});

		// getHomePageAllGoods: classId (the section), type (sort), page (offset), currentPageNo
		s.on("/getHomePageAllGoods_mob.shtml", q -> {
			List<JsonObject> all = goods(st, g -> q.p("classId").equals(g.get("type").getAsString()));
			JsonObject o = ShopServer.ok("");
			o.add("resultList", page(q, sorted(all, q.p("type")), "id", "scopeimg", "name", "amount", "pay_integer",
					"pay_maney", "end_time_str", "start_time_str"));
			return o;
		});

		// getMoreIntegralGoods: status ("4" on sale, "0" not started), type (sort), page (offset), currentPageNo
		s.on("/getMoreIntegralGoods_mob.shtml", q -> {
			String now = now();
			List<JsonObject> all = goods(st, g -> pointsOnly(g) && q.p("status").equals(started(g, now) ? "4" : "0"));
			JsonObject o = ShopServer.ok("");
			o.add("integralGoodsList", page(q, sorted(all, q.p("type")), "id", "scopeimg", "name", "amount",
					"pay_integer", "end_time_str", "start_time_str"));
			return o;
		});

		// getCJF: the points-only goods on sale now; the countdown runs to the first of their ends
		s.on("/getPureIntegralGoods_mob.shtml", q -> {
			String now = now();
			List<JsonObject> on = goods(st, g -> pointsOnly(g) && started(g, now) && !ended(g, now));
			String start = "", end = "";
			for (JsonObject g : on) {
				String a = g.get("start_time_str").getAsString(), b = g.get("end_time_str").getAsString();
				start = a.compareTo(start) > 0 ? a : start;
				end = !b.isEmpty() && (end.isEmpty() || b.compareTo(end) < 0) ? b : end;
			}
			JsonObject o = ShopServer.ok("");
			o.addProperty("start_time", start);
			o.addProperty("end_time", end);
			o.addProperty("current_time_stamp", now);
			o.add("integralGoodsList", integral(q, on));
			return o;
		});

		// getZT: page (0, 1, ...) of the topic whose window holds now
		s.on("/getSpecialIntegralGoods_mob.shtml", q -> {
			String now = now();
			JsonObject o = ShopServer.ok("");
			o.addProperty("current_time_stamp", now);
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : st.seed("topics")) {
				JsonObject t = e.getAsJsonObject();
				if (t.get("start_time").getAsString().compareTo(now) <= 0 && now.compareTo(t.get("end_time").getAsString()) < 0) {
					o.add("start_time", t.get("start_time"));
					o.add("end_time", t.get("end_time"));
					for (JsonElement id : t.getAsJsonArray("gids")) {
						list.addAll(goods(st, g -> g.get("id").getAsString().equals(id.getAsString())));
					}
					break;
				}
			}
			if (!o.has("end_time")) {
				o.addProperty("start_time", "");
				o.addProperty("end_time", "");
			}
			int from = (int) num(q.p("page")) * PAGE;
			o.add("integralGoodsList", integral(q, list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size()))));
			return o;
		});

		// getNineGoods: goods at ¥9.9 or less with free shipping; page (offset), currentPageNo
		s.on("/getNineGoods_mob.shtml", q -> {
			List<JsonObject> nine = goods(st, g -> num(g.get("pay_maney").getAsString()) > 0
					&& num(g.get("pay_maney").getAsString()) <= 9.9 && num(g.get("freight").getAsString()) == 0);
			JsonObject o = ShopServer.ok("");
			o.add("nineGoodsList", page(q, nine, "id", "scopeimg", "amount", "name", "pay_maney"));
			return o;
		});

		// getMallgoods_url: page (page size), flag (page number from 1)
		s.on("/getMallgoods_mob.shtml", q -> {
			List<JsonObject> all = goods(st, g -> true);
			int size = (int) num(q.p("page")), from = ((int) num(q.p("flag")) - 1) * size;
			JsonArray list = new JsonArray();
			for (int i = Math.max(from, 0); i < all.size() && i < from + size; i++) {
				list.add(pick(q, all.get(i), "id", "scopeimg", "name", "account", "pay_integer", "pay_maney"));
			}
			JsonObject o = ShopServer.ok("");
			o.add("list_goods", list);
			return o;
		});
	}

	static List<JsonObject> goods(ShopState st, Predicate<JsonObject> which) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : st.seed("goods")) {
			if (which.test(e.getAsJsonObject())) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	/** Sort: "1" most bought first, "2" least bought first, "3" dearest first, "4" cheapest first. */
	static List<JsonObject> sorted(List<JsonObject> list, String type) {
		Comparator<JsonObject> bought = Comparator.comparingDouble(g -> num(g.get("amount").getAsString()));
		Comparator<JsonObject> price = Comparator.<JsonObject>comparingDouble(g -> num(g.get("pay_maney").getAsString()))
				.thenComparingDouble(g -> num(g.get("pay_integer").getAsString()));
		Comparator<JsonObject> c = "1".equals(type) ? bought.reversed() : "2".equals(type) ? bought
				: "3".equals(type) ? price.reversed() : price;
		list.sort(c);
		return list;
	}

	/** The page of LIST at offset "page" (12 items), each with KEYS and the server's time_stamp. */
	static JsonArray page(ShopServer.Req q, List<JsonObject> list, String... keys) {
		JsonArray a = new JsonArray();
		String now = now();
		for (int i = (int) num(q.p("page")); i >= 0 && i < list.size() && a.size() < PAGE; i++) {
			JsonObject x = pick(q, list.get(i), keys);
			x.addProperty("time_stamp", now);
			a.add(x);
		}
		return a;
	}

	/** Points goods rows; status "6" (sold out) when none is left in stock. */
	static JsonArray integral(ShopServer.Req q, List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject g : list) {
			JsonObject x = pick(q, g, "id", "pay_integer", "pay_maney", "mid", "name", "scopeimg", "good_type", "amount",
					"is_attribute");
			x.addProperty("status", num(g.get("stock").getAsString()) <= 0 ? "6" : g.get("status").getAsString());
			a.add(x);
		}
		return a;
	}

	static JsonObject pick(ShopServer.Req q, JsonObject g, String... keys) {
		JsonObject x = new JsonObject();
		for (String k : keys) {
			x.add(k, q.abs(g.get(k)));
		}
		return x;
	}

	static boolean pointsOnly(JsonObject g) {
		return num(g.get("pay_maney").getAsString()) == 0;
	}

	static boolean started(JsonObject g, String now) {
		return g.get("start_time_str").getAsString().compareTo(now) <= 0;
	}

	static boolean ended(JsonObject g, String now) {
		String end = g.get("end_time_str").getAsString();
		return !end.isEmpty() && end.compareTo(now) <= 0;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
