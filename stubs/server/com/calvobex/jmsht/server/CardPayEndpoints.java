// Stand-in for the shop backend's bank-card payment endpoints and for the SMS gateway they use:
// a code "sent" to a phone lands in an outbox (GET /sms/outbox?phone=...) where a test reads it as the phone would.
package com.calvobex.jmsht.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Paying an order awaiting payment (st.orders, status "7") with a bank card: the user's bound cards (st.cards),
 * a new card's bank from its number (seed paycards.json: card-number prefixes), an SMS code per order, and the
 * confirmation that checks the code and pays the order (OrderEndpoints.settle).
 */
final class CardPayEndpoints {
	static void register(ShopServer s) {
		ShopState st = s.state();
		Map<String, JsonObject> codes = new HashMap<>(); // orderno -> {code, phone, card, type}
		SecureRandom random = new SecureRandom();

		// pay_query_bind_bankcard_mob: sigen
		s.on("/pay_query_bind_bankcard_mob.shtml", q -> {
			JsonArray list = new JsonArray();
			for (JsonObject c : st.of(st.cards, q.sigen())) {
				list.add(card(st, c, OrderEndpoints.str(c, "bankcardno")));
			}
			JsonObject o = list.size() == 0 ? ShopServer.status("10002", "您还没有绑定银行卡") : ShopServer.ok("查询成功");
			o.add("resultList", list);
			return o;
		});

		// pay_query_nobind_bankcard_mob: sigen, cardno; holder data from the user's first bound card
		s.on("/pay_query_nobind_bankcard_mob.shtml", q -> {
			JsonArray list = new JsonArray();
			JsonObject bin = bin(st, q.p("cardno"));
			for (JsonObject c : st.of(st.cards, q.sigen())) {
				if (list.size() == 0 && bin != null) {
					list.add(card(st, c, q.p("cardno")));
				}
			}
			JsonObject o = list.size() == 0 ? ShopServer.status("10002", "请先绑定银行卡") : ShopServer.ok("查询成功");
			o.add("resultList", list);
			return o;
		});

		// pay_commit_mob: sigen, orderno, card, phone, type, bank_status, [identity, realname]: sends the code
		s.on("/pay_commit_mob.shtml", q -> {
			JsonObject order = OrderEndpoints.order(st, q.p("orderno"));
			if (order == null || !q.sigen().equals(OrderEndpoints.str(order, "userid"))
					|| !"7".equals(OrderEndpoints.str(order, "status"))) {
				return ShopServer.status("10007", "订单已失效");
			} else if (!q.p("phone").matches("1\\d{10}") || bin(st, q.p("card")) == null) {
				return ShopServer.status("10003", "验证码发送失败");
			}
			JsonObject c = new JsonObject();
			c.addProperty("code", String.format("%06d", random.nextInt(1000000)));
			c.addProperty("type", q.p("type"));
			codes.put(q.p("orderno"), c);
			st.outbox.put(q.p("phone"), "您的支付验证码是" + OrderEndpoints.str(c, "code") + "，订单" + q.p("orderno"));
			return ShopServer.ok("验证码已发送");
		});

		// pay_confirm_mob: sigen, orderno, code, [type], [cardexpirydate YYMM, cardcvn2] (credit cards)
		s.on("/pay_confirm_mob.shtml", q -> {
			JsonObject order = OrderEndpoints.order(st, q.p("orderno")), c = codes.get(q.p("orderno"));
			if (order == null || !q.sigen().equals(OrderEndpoints.str(order, "userid"))
					|| !"7".equals(OrderEndpoints.str(order, "status"))) {
				return ShopServer.status("10007", "订单已失效");
			} else if (c == null || !OrderEndpoints.str(c, "code").equals(q.p("code"))) {
				return ShopServer.status("10001", "验证码错误");
			} else if ("2".equals(OrderEndpoints.str(c, "type"))
					&& !(q.p("cardexpirydate").matches("\\d{4}") && q.p("cardcvn2").matches("\\d{3}"))) {
				return ShopServer.status("10001", "信用卡有效期或CVN2有误");
			}
			codes.remove(q.p("orderno"));
			order.addProperty("paychannel", "card");
			OrderEndpoints.settle(st, order);
			return ShopServer.ok("支付成功");
		});

		// The SMS gateway's outbox: the last message sent to a phone
		s.on("/sms/outbox", q -> new ShopServer.Raw("text/plain;charset=UTF-8",
				(st.outbox.containsKey(q.p("phone")) ? st.outbox.get(q.p("phone")) : "").getBytes(StandardCharsets.UTF_8)));
	}

	/** A card as the pay screens read it: holder data from the bound card C, bank data from NUMBER's prefix. */
	private static JsonObject card(ShopState st, JsonObject c, String number) {
		JsonObject bin = bin(st, number), x = new JsonObject();
		x.addProperty("cardno", number);
		x.addProperty("realname", OrderEndpoints.str(c, "realname"));
		x.addProperty("identity", OrderEndpoints.str(c, "identity"));
		for (String k : new String[] { "bankname", "bankno", "type", "cardtypename" }) {
			x.addProperty(k, bin == null ? OrderEndpoints.str(c, k) : OrderEndpoints.str(bin, k));
		}
		return x;
	}

	private static JsonObject bin(ShopState st, String number) {
		for (JsonElement e : st.seed("paycards")) {
			if (!number.isEmpty() && number.startsWith(OrderEndpoints.str(e.getAsJsonObject(), "bin"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
