// Stand-in for the shop backend's browsing endpoints: goods lists, search, categories, ads, merchants,
// the trading area and nearby merchants.
package com.calvobex.jmsht.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** Goods (seed goods.json), categories (categories.json), ads (ads.json) and merchants (merchants.json). */
final class BrowseEndpoints {
	static void register(ShopServer s) {
		ShopState st = s.state();

		// newgetGoods__url: word, flag (page no., 12 a page); 10002 when nothing matches at all
		s.on("/getGoodsByWord_mob.shtml", q -> {
			String word = q.p("word").trim().toLowerCase();
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject g : list(st.seed("goods"))) {
				if (!word.isEmpty() && g.get("name").getAsString().toLowerCase().contains(word)) {
					found.add(g);
				}
			}
			JsonObject o = found.isEmpty() ? ShopServer.status("10002", "没有找到相关商品") : ShopServer.ok("查询成功");
			o.add("list_goods", goods(q, page(found, num(q.p("flag"), 1), 12)));
			return o;
		});

		// getAllGoodsList_url: page (page size), flag (page no.)
		s.on("/getAllGoodsList_mob.shtml", q ->
				listOf("list_goods", goods(q, page(list(st.seed("goods")), num(q.p("flag"), 1), num(q.p("page"), 8)))));

		// getGoodsByTid: page (page size), flag (page no.), tid; the picture goes as picpath
		s.on("/getgoodsbytid_mob.shtml", q -> {
			JsonArray a = goods(q, page(inCategory(st, q.p("tid")), num(q.p("flag"), 1), num(q.p("page"), 10)));
			for (JsonElement g : a) {
				g.getAsJsonObject().add("picpath", g.getAsJsonObject().get("scopeimg"));
			}
			return listOf("list_goods", a);
		});

		// newgetGoodsTid_url: classId (a first-level category, "" = the first one) -> the first-level
		// categories, and the second-level ones under classId with their goods
		s.on("/getClassification_mob.shtml", q -> {
			JsonArray top = new JsonArray(), groups = new JsonArray();
			String classId = q.p("classId");
			for (JsonObject c : list(st.seed("categories"))) {
				if ("0".equals(c.get("pid").getAsString())) {
					top.add(pick(q, c, "id", "name"));
					classId = classId.isEmpty() ? c.get("id").getAsString() : classId;
				}
			}
			for (JsonObject c : list(st.seed("categories"))) {
				if (classId.equals(c.get("pid").getAsString())) {
					JsonObject grp = pick(q, c, "logo", "name", "id");
					JsonArray goods = new JsonArray();
					for (JsonElement e : goods(q, inCategory(st, c.get("id").getAsString()))) {
						JsonObject g = e.getAsJsonObject();
						g.add("goods_name", g.get("name"));
						g.add("gid", g.get("id"));
						goods.add(g);
					}
					grp.add("goodList", goods);
					groups.add(grp);
				}
			}
			JsonObject o = listOf("list", top);
			o.add("list1", groups);
			return o;
		});

		// getClassificationWhole: classId, type (1/2 sales high/low, 3/4 price high/low), currentPageNo (12 a page)
		s.on("/getClassificationWhole_mob.shtml", q -> {
			List<JsonObject> found = inCategory(st, q.p("classId"));
			Comparator<JsonObject> by = Comparator.comparingDouble(g -> dbl(g, "amount"));
			if (q.p("type").equals("3") || q.p("type").equals("4")) {
				by = Comparator.<JsonObject>comparingDouble(g -> dbl(g, "pay_maney")).thenComparingDouble(g -> dbl(g, "pay_integer"));
			}
			found.sort(q.p("type").equals("2") || q.p("type").equals("4") ? by : by.reversed());
			JsonArray a = goods(q, page(found, num(q.p("currentPageNo"), 1), 12));
			for (JsonElement g : a) {
				g.getAsJsonObject().addProperty("time_stamp", String.valueOf(System.currentTimeMillis()));
			}
			return listOf("resultList", a);
		});

		// merchantList_url: page (page size), flag (page no.)
		s.on("/getMoreMerchants_mob.shtml", q -> {
			JsonArray a = new JsonArray();
			for (JsonObject m : page(list(st.seed("merchants")), num(q.p("flag"), 1), num(q.p("page"), 12))) {
				a.add(merchant(st, q, m));
			}
			return listOf("list_merchant", a);
		});

		// getMoreMerchantsVipcard_url: page (page size), flag (page no.)
		s.on("/getMoreMerchantsVipcard_mob.shtml", q -> {
			JsonArray a = new JsonArray();
			for (JsonObject m : page(list(st.seed("merchants")), num(q.p("flag"), 1), num(q.p("page"), 6))) {
				JsonObject c = new JsonObject();
				c.add("vipphoto", q.abs(m.get("vipphoto")));
				c.add("mid", m.get("id"));
				c.add("name", m.get("name"));
				a.add(c);
			}
			return listOf("merchants_vipcard", a);
		});

		// newgetMerchantsDetails_url: mid, currentPageNo (12 goods a page); the first page counts a visit
		s.on("/getMerchantsDetails_mob.shtml", q -> {
			JsonObject m = byId(st.seed("merchants"), q.p("mid"));
			if (m == null) {
				return ShopServer.status("10002", "商家不存在");
			}
			int pageNo = num(q.p("currentPageNo"), 1);
			if (pageNo == 1) {
				m.addProperty("click_volume", clicks(m) + 1);
			}
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject g : list(st.seed("goods"))) {
				if (g.get("mid").getAsString().equals(m.get("id").getAsString())) {
					mine.add(g);
				}
			}
			JsonObject o = ShopServer.ok("查询成功");
			JsonArray one = new JsonArray();
			one.add(merchant(st, q, m));
			o.add("list_merchant", one);
			o.add("goods_list", goods(q, page(mine, pageNo, 12)));
			return o;
		});

		// getMerchantsAddress: mid
		s.on("/getMerchantsAddress_mob.shtml", q -> {
			JsonObject m = byId(st.seed("merchants"), q.p("mid"));
			if (m == null) {
				return ShopServer.status("10002", "商家不存在");
			}
			JsonObject o = ShopServer.ok("查询成功");
			o.add("merchants_map", pick(q, m, "logo", "address", "province", "city", "county", "coordinates"));
			return o;
		});

		// getTradingArea: flag (page index from 0, 12 a page) -> stores with their visit counts
		s.on("/getTradingArea_mob.shtml", q -> {
			JsonArray a = new JsonArray();
			for (JsonObject m : page(list(st.seed("merchants")), num(q.p("flag"), 0) + 1, 12)) {
				JsonObject o = new JsonObject();
				o.add("logo", q.abs(m.get("logo")));
				o.addProperty("click_volume", String.valueOf(clicks(m)));
				o.add("storename", m.get("storename"));
				o.add("id", m.get("id"));
				a.add(o);
			}
			return listOf("tradingAreaList", a);
		});

		// getNearbyMerchants: coordinates "lng,lat", currentPageNo (12 a page) -> merchants nearest first
		s.on("/getNearbyMerchants_mob.shtml", q -> {
			double[] me = lngLat(q.p("coordinates"));
			List<JsonObject> all = list(st.seed("merchants"));
			all.sort(Comparator.comparingDouble(m -> metres(me, lngLat(m.get("coordinates").getAsString()))));
			JsonArray a = new JsonArray();
			for (JsonObject m : page(all, num(q.p("currentPageNo"), 1), 12)) {
				double d = metres(me, lngLat(m.get("coordinates").getAsString()));
				JsonObject o = new JsonObject();
				o.add("logo", q.abs(m.get("logo")));
				o.add("storename", m.get("storename"));
				o.addProperty("distance_str", d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000));
				o.add("coordinates", m.get("coordinates"));
				o.add("note", m.get("note"));
				o.add("mid", m.get("id"));
				a.add(o);
			}
			return listOf("nearbyMerchantsList", a);
		});
	}

	/** A merchant as the lists show it; tid goes as its category's name (shown as the trade). */
	private static JsonObject merchant(ShopState st, ShopServer.Req q, JsonObject m) {
		JsonObject o = pick(q, m, "id", "logo", "storename", "coordinates", "note");
		JsonObject c = byId(st.seed("categories"), m.get("tid").getAsString());
		o.add("tid", c == null ? m.get("tid") : c.get("name"));
		return o;
	}

	/** Copies of goods as the lists send them; a flash sale (good_type 1) carries status "0" before it starts. */
	private static JsonArray goods(ShopServer.Req q, List<JsonObject> goods) {
		JsonArray a = new JsonArray();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (JsonObject g : goods) {
			JsonObject c = pick(q, g, "id", "name", "scopeimg", "account", "amount", "pay_integer", "pay_maney", "status",
					"good_type", "type", "start_time_str", "end_time_str");
			if ("1".equals(g.get("good_type").getAsString())) {
				c.addProperty("status", now.compareTo(g.get("start_time_str").getAsString()) < 0 ? "0" : "1");
			}
			c.addProperty("current_time_stamp", String.valueOf(System.currentTimeMillis()));
			a.add(c);
		}
		return a;
	}

	/** Goods of category ID or of the categories under it. */
	private static List<JsonObject> inCategory(ShopState st, String id) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject g : list(st.seed("goods"))) {
			JsonObject c = byId(st.seed("categories"), g.get("tid").getAsString());
			if (g.get("tid").getAsString().equals(id) || (c != null && c.get("pid").getAsString().equals(id))) {
				found.add(g);
			}
		}
		return found;
	}

	/** The named fields of O (files as addresses on this server). */
	static JsonObject pick(ShopServer.Req q, JsonObject o, String... fields) {
		JsonObject c = new JsonObject();
		for (String f : fields) {
			c.add(f, q.abs(o.get(f)));
		}
		return c;
	}

	private static JsonObject listOf(String name, JsonArray a) {
		JsonObject o = ShopServer.ok("查询成功");
		o.add(name, a);
		return o;
	}

	static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	static JsonObject byId(JsonArray a, String id) {
		for (JsonElement e : a) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Page PAGENO (from 1) of SIZE items. */
	static <T> List<T> page(List<T> l, int pageNo, int size) {
		int from = Math.max(0, (pageNo - 1) * size);
		return from >= l.size() || size <= 0 ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static double dbl(JsonObject o, String k) {
		return Double.parseDouble(o.get(k).getAsString());
	}

	private static int clicks(JsonObject m) {
		return m.has("click_volume") ? m.get("click_volume").getAsInt() : 0;
	}

	private static double[] lngLat(String s) {
		String[] p = s.replace(" ", "").split(",");
		try {
			return new double[] {Double.parseDouble(p[0]), Double.parseDouble(p[1])};
		} catch (RuntimeException e) {
			return new double[] {0, 0};
		}
	}

	/** Great-circle distance in metres between two [lng, lat] points. */
	private static double metres(double[] a, double[] b) {
		double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
