// Stand-in for the shop backend's card endpoints: the user's bank cards (with the bank-card and ID check) and
// merchant VIP cards.
package com.calvobex.jmsht.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;

/**
 * Bank cards in st.cards (seeded from seed/cards.json): id, userid, bankno, bankname, bankcardno, realname,
 * identity. VIP cards in seed/vipcards.json: vid (the user's card), id, userid, mid (the merchant), type, getdate,
 * discount, consumetotal, upgrade; name and vipphoto come from the merchant (seed/merchants.json).
 */
final class CardEndpoints {
	static void register(ShopServer s) {
		ShopState st = s.state();

		// queryUserBankCard_url: sigen
		s.on("/queryUserBankCard_mob.shtml", q -> {
			JsonArray a = new JsonArray();
			st.of(st.cards, q.sigen()).forEach(a::add);
			JsonObject o = ShopServer.ok("查询成功");
			o.add("bankcardlist", a);
			return o;
		});

		// delUserBankCard_url: sigen, id
		s.on("/delUserBankcard_mob.shtml", q -> {
			String uid = q.sigen();
			boolean gone = st.cards.removeIf(c -> c.get("userid").getAsString().equals(uid) && c.get("id").getAsString().equals(q.p("id")));
			return gone ? ShopServer.ok("删除成功") : ShopServer.status("10005", "删除失败");
		});

		// userAddBankCard_url (first card, real name): sigen, bankno, realname, identity, bankcardno, bank
		s.on("/userAddBankcard_mob.shtml", q -> {
			String uid = q.sigen();
			if (!identityOk(q.p("identity")) || q.p("realname").isEmpty()) {
				return ShopServer.status("10003", "身份证验证失败");
			}
			return add(st, uid, q, q.p("realname"), q.p("identity"));
		});

		// userAddBankCard_url1 (a further card, under the real name of the first): sigen, bankno, bankcardno, bank
		s.on("/userSecondAddBankcard_mob.shtml", q -> {
			String uid = q.sigen();
			List<JsonObject> mine = st.of(st.cards, uid);
			if (mine.isEmpty()) {
				return ShopServer.status("10005", "请先实名绑定银行卡");
			}
			return add(st, uid, q, mine.get(0).get("realname").getAsString(), mine.get(0).get("identity").getAsString());
		});

		// queryUserVip_url: sigen, page (cards per page), flag (the page, from 1)
		s.on("/queryUserVip_mob.shtml", q -> {
			List<JsonObject> mine = st.of(vipcards(st), q.sigen());
			int size = Integer.parseInt(q.p("page"));
			int from = (Integer.parseInt(q.p("flag")) - 1) * size;
			JsonArray a = new JsonArray();
			for (int i = Math.max(0, from); i < Math.min(mine.size(), from + size); i++) {
				JsonObject v = mine.get(i).deepCopy();
				JsonObject m = merchant(st, v.get("mid").getAsString());
				v.add("name", m.get("name"));
				v.add("vipphoto", q.abs(m.get("vipphoto")));
				a.add(v);
			}
			JsonObject o = ShopServer.ok("查询成功");
			o.add("viplist", a);
			return o;
		});

		// delUserVip_url: sigen, id (the card's vid)
		s.on("/delUserVipcard_mob.shtml", q -> {
			String uid = q.sigen();
			JsonArray all = st.seed("vipcards");
			for (JsonElement e : all) {
				JsonObject v = e.getAsJsonObject();
				if (v.get("userid").getAsString().equals(uid) && v.get("vid").getAsString().equals(q.p("id"))) {
					all.remove(e);
					return ShopServer.ok("删除成功");
				}
			}
			return ShopServer.status("10005", "删除失败");
		});
	}

	/** The card check: a known card number is refused (10002), a number failing the Luhn check too (10004). */
	private static JsonObject add(ShopState st, String uid, ShopServer.Req q, String realname, String identity) {
		String no = q.p("bankcardno");
		for (JsonObject c : st.cards) {
			if (c.get("bankcardno").getAsString().equals(no)) {
				return ShopServer.status("10002", "该银行卡已被绑定");
			}
		}
		if (!luhn(no)) {
			return ShopServer.status("10004", "银行卡验证失败");
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", st.nextId());
		c.addProperty("userid", uid);
		c.addProperty("bankno", q.p("bankno"));
		c.addProperty("bankname", q.p("bank"));
		c.addProperty("bankcardno", no);
		c.addProperty("realname", realname);
		c.addProperty("identity", identity);
		st.cards.add(c);
		return ShopServer.ok("添加成功");
	}

	static boolean luhn(String no) {
		int sum = 0;
		for (int i = 0; i < no.length(); i++) {
			int d = no.charAt(no.length() - 1 - i) - '0';
			if (d < 0 || d > 9) {
				return false;
			}
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return !no.isEmpty() && sum % 10 == 0;
	}

	/** An 18-character resident ID must carry its check character (GB 11643); a 15-digit one has none. */
	static boolean identityOk(String id) {
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	private static List<JsonObject> vipcards(ShopState st) {
		List<JsonObject> all = new java.util.ArrayList<>();
		st.seed("vipcards").forEach(e -> all.add(e.getAsJsonObject()));
		return all;
	}

	private static JsonObject merchant(ShopState st, String mid) {
		for (JsonElement e : st.seed("merchants")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(mid)) {
				return e.getAsJsonObject();
			}
		}
		return new JsonObject();
	}
}
