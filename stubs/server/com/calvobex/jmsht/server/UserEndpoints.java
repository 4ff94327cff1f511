// Stand-in for the shop backend's user endpoints (log-in, password change).
package com.calvobex.jmsht.server;

import com.google.gson.JsonObject;
import java.util.UUID;

/** Users: log-in; a session is a sigen (sent back by the app as the field sigen) and a key (for uploads). */
final class UserEndpoints {
	static void register(ShopServer s) {
		ShopState st = s.state();

		// login_url: phone (the user name or phone), password
		s.on("/Login_mob.shtml", q -> {
			JsonObject u = st.userByName(q.p("phone"));
			if (u == null || !u.get("password").getAsString().equals(q.p("password"))) {
				return ShopServer.status("10001", "用户名或密码不正确");
			}
			String uid = u.get("userid").getAsString();
			String sigen = UUID.randomUUID().toString().replace("-", "");
			String key = UUID.randomUUID().toString().replace("-", "");
			st.sessions.put(sigen, uid);
			st.keys.put(key, uid);
			JsonObject o = ShopServer.ok("登录成功");
			o.addProperty("sigen", sigen);
			o.addProperty("key", key);
			o.addProperty("userid", uid);
			o.add("integral", u.get("integral"));
			o.add("phone", u.get("phone"));
			o.add("portrait", q.abs(u.get("portrait")));
			return o;
		});

		// userResetPassword_url: sigen, password (the new one)
		s.on("/userResetPassword_mob.shtml", q -> {
			JsonObject u = st.users.get(q.sigen());
			if (q.p("password").length() < 6) {
				return ShopServer.status("10005", "密码至少6位");
			}
			u.addProperty("password", q.p("password"));
			return ShopServer.ok("修改成功");
		});
	}
}
