// Stand-in for the shop backend's delivery-address endpoints (收货地址).
package com.calvobex.jmsht.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;

/**
 * Delivery addresses in st.addresses (seeded from seed/addresses.json): id, userid, name, phone, province, city,
 * county, address (the street part) and defaultstate ("1" = default, at most one per user). A user keeps at most
 * five. Answers carry the whole address as "address" and the street part as "detailaddress".
 */
final class AddressEndpoints {
	static void register(ShopServer s) {
		ShopState st = s.state();

		// newqueryUserAddress_url: sigen; the user's addresses, and the caller's ip (WebViewPay pays with it)
		s.on("/getReceiptAddress_mob.shtml", q -> {
			JsonObject o = list(ShopServer.ok("查询成功"), st.of(st.addresses, q.sigen()));
			o.addProperty("ip", q.ip);
			return o;
		});

		// newqueryUserAddressbyid_url: sigen, aid
		s.on("/getReceiptAddressByID_mob.shtml", q -> {
			JsonObject a = find(st, q.sigen(), q.p("aid"));
			return a == null ? list(ShopServer.status("10001", "地址不存在"), List.of()) : list(ShopServer.ok("查询成功"), List.of(a));
		});

		// newaddUserAddress_url: sigen, name, phone, province, city, county, address (the street part), defaultstate
		s.on("/addReceiptAddress_mob.shtml", q -> {
			String uid = q.sigen();
			List<JsonObject> mine = st.of(st.addresses, uid);
			if (mine.size() >= 5) {
				return ShopServer.status("10001", "最多只能添加5条收货地址");
			}
			JsonObject a = new JsonObject();
			a.addProperty("id", st.nextId());
			a.addProperty("userid", uid);
			st.addresses.add(a);
			return save(st, uid, a, q, mine.isEmpty(), "添加成功");
		});

		// newupdateUserAddress_url: sigen, aid and the fields of an added address
		s.on("/updateReceiptAddress_mob.shtml", q -> {
			String uid = q.sigen();
			JsonObject a = find(st, uid, q.p("aid"));
			return a == null ? ShopServer.status("10001", "地址不存在") : save(st, uid, a, q, false, "修改成功");
		});

		// setdefaultaddress_url: sigen, aid
		s.on("/updateDefaultReceiptAddress_mob.shtml", q -> {
			String uid = q.sigen();
			JsonObject a = find(st, uid, q.p("aid"));
			if (a == null) {
				return ShopServer.status("10001", "地址不存在");
			}
			makeDefault(st, uid, a);
			return ShopServer.ok("设置成功");
		});

		// delUserAddress_url: sigen, id
		s.on("/delUserAddress_mob.shtml", q -> {
			JsonObject a = find(st, q.sigen(), q.p("id"));
			if (a == null) {
				return ShopServer.status("10001", "地址不存在");
			}
			st.addresses.remove(a);
			return ShopServer.ok("删除成功");
		});
	}

	private static JsonObject list(JsonObject reply, List<JsonObject> addresses) {
		JsonArray a = new JsonArray();
		for (JsonObject x : addresses) {
			JsonObject y = x.deepCopy();
			y.add("detailaddress", x.get("address"));
			y.addProperty("address", x.get("province").getAsString() + x.get("city").getAsString()
					+ x.get("county").getAsString() + x.get("address").getAsString());
			a.add(y);
		}
		reply.add("addresslist", a);
		return reply;
	}

	private static JsonObject find(ShopState st, String uid, String id) {
		for (JsonObject a : st.of(st.addresses, uid)) {
			if (a.get("id").getAsString().equals(id)) {
				return a;
			}
		}
		return null;
	}

	/** Writes the request's fields into A; the first address of a user is always the default. */
	private static JsonObject save(ShopState st, String uid, JsonObject a, ShopServer.Req q, boolean first, String message) {
		for (String f : new String[] { "name", "phone", "province", "city", "county", "address" }) {
			a.addProperty(f, q.p(f));
		}
		a.addProperty("defaultstate", "0");
		if (first || "1".equals(q.p("defaultstate"))) {
			makeDefault(st, uid, a);
		}
		return ShopServer.ok(message);
	}

	private static void makeDefault(ShopState st, String uid, JsonObject a) {
		for (JsonObject o : st.of(st.addresses, uid)) {
			o.addProperty("defaultstate", o == a ? "1" : "0");
		}
	}
}
