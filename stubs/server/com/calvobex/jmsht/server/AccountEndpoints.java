// Stand-in for the shop backend's account endpoints: SMS codes, registration (with the bank card of the
// real-name step), the forgotten-password reset and the personal data of the personal centre.
package com.calvobex.jmsht.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Registration, SMS codes, password reset and account data; users live in ShopState.users. */
final class AccountEndpoints {
	static final long CODE_LIFE = 5 * 60 * 1000; // an SMS code is good for 5 minutes

	static void register(ShopServer s) {
		ShopState st = s.state();
		Map<String, Long> codeSent = new HashMap<>(); // phone -> when its last code was sent
		Map<String, String> resets = new HashMap<>(); // one-time reset sigen -> userid
		Random random = new Random();

		// getCode_url: phone. The code goes back to the app, which compares it; the SMS lands in st.outbox.
		s.on("/getCode_mob.shtml", q -> {
			if (!q.p("phone").matches("1\\d{10}")) {
				return ShopServer.status("10001", "手机号格式不正确");
			}
			codeSent.put(q.p("phone"), System.currentTimeMillis());
			JsonObject o = ShopServer.ok("验证码已发送");
			o.addProperty("code", String.format("%06d", random.nextInt(1000000)));
			st.outbox.put(q.p("phone"), "您的验证码是" + o.get("code").getAsString());
			return o;
		});

		// checkUsernameAndSigen: username, tg_sigen (the inviter's invite code, optional)
		s.on("/checkUsernameAndSigen_mob.shtml", q -> {
			JsonObject inviter = null;
			for (JsonObject u : st.users.values()) {
				if (inviteCode(u).equalsIgnoreCase(q.p("tg_sigen"))) {
					inviter = u;
				}
			}
			JsonObject o = ShopServer.ok("");
			o.addProperty("status", st.userByName(q.p("username")) != null ? "10001" : "10000");
			o.addProperty("sigen_status", q.p("tg_sigen").isEmpty() || inviter != null ? "10000" : "10001");
			o.addProperty("uid", inviter == null ? "" : inviter.get("userid").getAsString());
			o.addProperty("mid", inviter == null || !inviter.has("mid") ? "" : inviter.get("mid").getAsString());
			return o;
		});

		// Registered_url: a new user (username, password, phone, uid, mid, imei) after an SMS code went to
		// the phone; or, with a sigen, the real-name step (realname, identity, bank card) of that user.
		s.on("/registered_mob.shtml", q -> {
			if (!q.p("sigen").isEmpty()) {
				JsonObject u = st.users.get(q.sigen());
				for (JsonObject c : st.cards) {
					if (c.get("bankcardno").getAsString().equals(q.p("bankcardno"))) {
						return ShopServer.status("10005", "该银行卡已被绑定");
					}
				}
				JsonObject card = new JsonObject(); // the fields the bank-card screens read (bankname = the bank)
				card.addProperty("id", st.nextId());
				card.addProperty("userid", u.get("userid").getAsString());
				card.addProperty("bankno", q.p("bankno"));
				card.addProperty("bankname", q.p("bank"));
				for (String k : new String[] {"bankcardno", "realname", "identity"}) {
					card.addProperty(k, q.p(k));
				}
				st.cards.add(card);
				return ShopServer.ok("注册成功");
			}
			Long sent = codeSent.get(q.p("phone"));
			if (sent == null || System.currentTimeMillis() - sent > CODE_LIFE) {
				return ShopServer.status("10001", "请先验证手机号");
			} else if (st.userByName(q.p("username")) != null || st.userByName(q.p("phone")) != null) {
				return ShopServer.status("10001", "用户名或手机号已注册");
			} else if (q.p("password").length() < 6) {
				return ShopServer.status("10001", "密码至少6位");
			}
			codeSent.remove(q.p("phone"));
			JsonObject u = new JsonObject();
			u.addProperty("userid", st.nextId());
			u.addProperty("username", q.p("username"));
			u.addProperty("phone", q.p("phone"));
			u.addProperty("password", q.p("password"));
			u.addProperty("integral", "0");
			u.addProperty("portrait", "/files/head.png"); // the default avatar
			u.addProperty("sex", "2");
			u.addProperty("birthday", "");
			u.addProperty("email", "");
			u.addProperty("qq", "");
			st.users.put(u.get("userid").getAsString(), u);
			if (st.users.containsKey(q.p("uid"))) { // registered with an invite code: one more referred person
				JsonObject referred = new JsonObject();
				referred.addProperty("userid", q.p("uid"));
				referred.addProperty("username", q.p("username"));
				referred.addProperty("regdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				st.seed("spread").add(referred);
			}
			return ShopServer.ok("注册成功");
		});

		// queryBankNo_url: bankcardno = bank code + city code; the branches of seed/banks.json there
		s.on("/queryBankNo_mob.shtml", q -> {
			JsonArray list = new JsonArray();
			for (JsonElement b : st.seed("banks")) {
				if (b.getAsJsonObject().get("code").getAsString().equals(q.p("bankcardno"))) {
					list.add(b);
				}
			}
			JsonObject o = ShopServer.ok("");
			o.add("banklist", list);
			return o;
		});

		// checkBankcard_url: bankcardno, bankname, bankno (a branch), realname, identity
		s.on("/checkBankcard_mob.shtml", q -> {
			if (!q.p("identity").matches("\\d{17}[\\dXx]") || q.p("realname").isEmpty()) {
				return ShopServer.status("10003", "姓名与身份证不匹配");
			} else if (!q.p("bankcardno").matches("\\d{16,19}") || !branch(st, q.p("bankno"), q.p("bankname"))) {
				return ShopServer.status("10004", "银行卡信息不匹配");
			}
			for (JsonObject c : st.cards) {
				if (c.get("bankcardno").getAsString().equals(q.p("bankcardno"))) {
					return ShopServer.status("10001", "已绑定");
				}
			}
			return ShopServer.ok("可以绑定");
		});

		// getPasswordCheckPhone_url: phone, username; a one-time sigen for resetPassword_url
		s.on("/getPasswordCheckPhone_mob.shtml", q -> {
			JsonObject u = st.userByName(q.p("username"));
			if (u == null || !u.get("phone").getAsString().equals(q.p("phone"))) {
				return ShopServer.status("10001", "用户名与手机号不匹配");
			}
			String sigen = UUID.randomUUID().toString().replace("-", "");
			resets.put(sigen, u.get("userid").getAsString());
			JsonObject o = ShopServer.ok("验证通过");
			o.add("userid", u.get("userid"));
			o.addProperty("sigen", sigen);
			return o;
		});

		// resetPassword_url: sigen (from getPasswordCheckPhone_url), password
		s.on("/resetPassword_mob.shtml", q -> {
			String uid = resets.get(q.p("sigen"));
			if (uid == null) {
				return ShopServer.status("10007", "验签值不匹配");
			} else if (q.p("password").length() < 6) {
				return ShopServer.status("10005", "密码至少6位");
			}
			resets.remove(q.p("sigen"));
			st.users.get(uid).addProperty("password", q.p("password"));
			return ShopServer.ok("设置成功");
		});

		// newqueryUserDetail_url: sigen; points as "integer", the user and the default delivery address in list[0]
		s.on("/getAccountInfo_mob.shtml", q -> {
			JsonObject u = st.users.get(q.sigen());
			JsonObject address = null;
			for (JsonObject a : st.of(st.addresses, u.get("userid").getAsString())) {
				if (a.has("defaultstate") && "1".equals(a.get("defaultstate").getAsString())) {
					address = a;
				}
			}
			JsonObject item = new JsonObject();
			item.add("id", u.get("userid"));
			for (String k : new String[] {"username", "sex", "phone", "birthday", "email", "qq"}) {
				item.addProperty(k, text(u, k));
			}
			for (String k : new String[] {"province", "city", "county", "address"}) {
				item.addProperty(k, text(address, k));
			}
			item.addProperty("location", text(address, "province") + text(address, "city") + text(address, "county"));
			item.addProperty("receipt_username", text(address, "name"));
			item.addProperty("receipt_phone", text(address, "phone"));
			JsonArray list = new JsonArray();
			list.add(item);
			JsonObject o = ShopServer.ok("查询成功");
			o.addProperty("integer", text(u, "integral"));
			o.add("list", list);
			return o;
		});

		// newsaveUserDetail_url: sigen, type 1 portrait, 2 sex (1 male, 0 female, 2 secret), 3 birthday,
		// 4 email, 5 qq, 6 phone
		s.on("/updateAccountInfo_mob.shtml", q -> {
			JsonObject u = st.users.get(q.sigen());
			String[] field = {"", "portrait", "sex", "birthday", "email", "qq", "phone"};
			String[] rule = {"", "https?://\\S+", "[012]", "\\d{4}-\\d{2}-\\d{2}", "[^@\\s]+@[^@\\s]+\\.[a-zA-Z]+",
					"[1-9]\\d{4,}", "1\\d{10}"};
			int type = q.p("type").matches("[1-6]") ? Integer.parseInt(q.p("type")) : 0;
			String value = type == 0 ? "" : q.p(field[type]);
			if (type == 0 || !value.matches(rule[type])) {
				return ShopServer.status("10001", "资料格式不正确");
			}
			JsonObject other = type == 6 ? st.userByName(value) : null;
			if (other != null && other != u) {
				return ShopServer.status("10001", "手机号已被使用");
			}
			u.addProperty(field[type], value);
			return ShopServer.ok("修改成功");
		});
	}

	/** A user's invite code (as the promotion screens show it): the one stored as tg_code, else TG and the user id. */
	static String inviteCode(JsonObject u) {
		return u.has("tg_code") ? u.get("tg_code").getAsString() : String.format("TG%06d", Long.parseLong(u.get("userid").getAsString()));
	}

	/** Whether BANKNO is a branch of seed/banks.json named NAME. */
	private static boolean branch(ShopState st, String bankno, String name) {
		for (JsonElement b : st.seed("banks")) {
			JsonObject o = b.getAsJsonObject();
			if (o.get("card").getAsString().equals(bankno) && o.get("name").getAsString().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** O's field K as text, "" when O or the field is missing. */
	private static String text(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}
}
