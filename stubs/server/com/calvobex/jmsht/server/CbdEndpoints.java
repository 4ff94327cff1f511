// Stand-in for the shop backend's "my business areas" endpoints (a user's favourite shopping districts).
package com.calvobex.jmsht.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/** A user's business areas: list, add, change, delete; each record carries its "userid". */
final class CbdEndpoints {
	private static final String[] FIELDS = {"province", "city", "county", "address", "location"};

	static void register(ShopServer s) {
		List<JsonObject> cbds = new ArrayList<>();
		ShopState st = s.state();

		// queryUserCbd_url: sigen
		s.on("/queryUserCbd_mob.shtml", q -> {
			JsonArray a = new JsonArray();
			for (JsonObject c : st.of(cbds, q.sigen())) {
				a.add(BrowseEndpoints.pick(q, c, "id", "province", "city", "county", "address", "location"));
			}
			JsonObject o = ShopServer.ok("查询成功");
			o.add("cbdlist", a);
			return o;
		});

		// addUserCbd_url: sigen, province, city, county, address, location
		s.on("/addUserCbd_mob.shtml", q -> {
			String uid = q.sigen();
			if (q.p("province").isEmpty() || q.p("address").trim().isEmpty()) {
				return ShopServer.status("10007", "添加失败");
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", st.nextId());
			c.addProperty("userid", uid);
			set(c, q);
			cbds.add(c);
			return ShopServer.ok("添加成功");
		});

		// updateUserCbd_url: sigen, id, province, city, county, address, location
		s.on("/updateUserCbd_mob.shtml", q -> {
			JsonObject c = mine(st.of(cbds, q.sigen()), q.p("id"));
			if (c == null || q.p("address").trim().isEmpty()) {
				return ShopServer.status("10007", "修改失败");
			}
			set(c, q);
			return ShopServer.ok("修改成功");
		});

		// delUserCdb_url: sigen, id
		s.on("/delUserCdb_mob.shtml", q -> {
			JsonObject c = mine(st.of(cbds, q.sigen()), q.p("id"));
			if (c == null) {
				return ShopServer.status("10001", "没有这个商圈");
			}
			cbds.remove(c);
			return ShopServer.ok("删除成功");
		});
	}

	private static void set(JsonObject c, ShopServer.Req q) {
		for (String f : FIELDS) {
			c.addProperty(f, q.p(f));
		}
	}

	private static JsonObject mine(List<JsonObject> list, String id) {
		for (JsonObject c : list) {
			if (c.get("id").getAsString().equals(id)) {
				return c;
			}
		}
		return null;
	}
}
