// Stand-in for the shop backend's "my orders" endpoints: order lists and details, continue paying,
// confirm receipt, refund and return requests, the merchant's return address and the courier details.
package com.calvobex.jmsht.server;

import static com.calvobex.jmsht.server.OrderEndpoints.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A user's orders are st.orders (seed/orders.json plus those placed by paying). Order status:
 * 7 to pay, 0 to ship, 1 to receive, 2 done, 9 payment error; 6 refunding (not shipped), 4 return in
 * progress, 3 refunded. A refund or return request is a record of st.refunds (seed/refunds.json):
 * type 0 return (the goods go back) / 1 refund only, rstatus 1 negotiating / 2 agreed, returnstatus "" undecided / 0 agreed / 1 refused,
 * logisticstatus 0 / 1 once the courier details are sent. The seller's side is not part of the app:
 * its decisions come from the seed.
 */
final class MyOrderEndpoints {
	private static final int PAGE = 12;
	private static final List<String> ORDER_STATES = Arrays.asList("7", "0", "1", "2", "9");
	private static final List<String> REFUND_STATES = Arrays.asList("6", "4", "3");

	static void register(ShopServer s) {
		ShopState st = s.state();
		for (JsonElement e : st.seed("orders")) {
			st.orders.add(e.getAsJsonObject());
		}
		for (JsonElement e : st.seed("refunds")) {
			st.refunds.add(e.getAsJsonObject());
		}

		// AllOrder_mob: sigen, [status], exchange_id (the id of the last row shown; "" = first page)
		s.on("/getAllOrders_mob.shtml", q -> page(st, q, q.sigen(), ORDER_STATES));
		// RefundOrders: sigen, status "", exchange_id
		s.on("/getRefundOrders_mob.shtml", q -> page(st, q, q.sigen(), REFUND_STATES));

		// newOrderDetails_url: sigen, orderno, status (the state the screen shows), logo, storename
		s.on("/getOrderDetails_mob.shtml", q -> {
			JsonObject o = mine(st, q.sigen(), q.p("orderno"));
			if (o == null || !str(o, "status").equals(q.p("status"))) {
				return lost();
			}
			return one(q, detail(st, o));
		});

		// RefundOrderDetails: sigen, orderno, status, logo, storename
		s.on("/getRefundOrderDetails_mob.shtml", q -> {
			JsonObject o = mine(st, q.sigen(), q.p("orderno"));
			JsonObject r = o == null ? null : refund(st, str(o, "orderno"));
			if (r == null || !str(o, "status").equals(q.p("status"))) {
				return lost();
			}
			JsonObject x = detail(st, o);
			for (String k : new String[] { "type", "applydate", "rstatus", "returnstatus", "logisticstatus", "checkdate", "refunddate" }) {
				x.addProperty(k, str(r, k));
			}
			x.addProperty("address", str(o, "uaddress"));
			x.addProperty("freight", str(o, "totalfreight"));
			x.addProperty("storename", str(o, "storename"));
			x.addProperty("checkstatus", str(r, "rstatus"));
			if ("3".equals(str(o, "status"))) {
				x.addProperty("refundstatus", "1");
			} else {
				x.addProperty("refundstatus", 0);
			}
			return one(q, x);
		});

		// GoOnPay_mob: orderno, clientId; the Alipay order of an order still waiting for payment
		s.on("/order_payment_mob.shtml", q -> {
			JsonObject o = OrderEndpoints.order(st, q.p("orderno"));
			if (o == null || !"7".equals(str(o, "status"))) {
				return lost();
			}
			JsonObject x = ShopServer.ok("订单待支付");
			x.addProperty("appId", "2016000000000001");
			x.addProperty("APP_ID", "2016000000000001");
			x.addProperty("SELLER", "seller@shop.example");
			x.addProperty("RSA_PRIVAT", OrderEndpoints.key());
			x.addProperty("notify_url", q.base + "/pay/notify.shtml");
			x.addProperty("returnurl", q.base + "/payReturn.shtml");
			x.addProperty("successurl", q.base + "/paySuccess.shtml");
			x.addProperty("description", str(o, "name"));
			x.addProperty("ordername", str(o, "name"));
			x.addProperty("out_trade_no", str(o, "orderno"));
			x.addProperty("pmoney", str(o, "paymoney"));
			x.addProperty("pay_money", str(o, "paymoney"));
			return x;
		});

		// surereceipt_url: sigen, orderno; only a shipped order can be received
		s.on("/confirmExchange_mob.shtml", q -> {
			JsonObject o = mine(st, q.sigen(), q.p("orderno"));
			if (o == null || !"1".equals(str(o, "status"))) {
				return lost();
			}
			o.addProperty("status", "2");
			o.addProperty("checkdate", now());
			return ShopServer.ok("确认收货成功");
		});

		// saveUserRefund (not shipped, status 0) and saveUserReturns (shipped, status 1):
		// sigen, orderid, orderno, reason, money, integral, illustrate
		s.on("/saveUserRefundApply_mob.shtml", q -> apply(st, q, "0", "6"));
		s.on("/saveUserReturnsApply_mob.shtml", q -> apply(st, q, "1", "4"));

		// MerchantReceiptAddress: sigen, orderno; where the goods of a refund or return go back to
		s.on("/getMerchantReceiptAddress_mob.shtml", q -> {
			JsonObject o = mine(st, q.sigen(), q.p("orderno"));
			if (o == null || refund(st, str(o, "orderno")) == null || !REFUND_STATES.subList(0, 2).contains(str(o, "status"))) {
				return lost();
			}
			JsonObject m = null;
			for (JsonElement e : st.seed("merchants")) {
				m = str(e.getAsJsonObject(), "id").equals(str(o, "mid")) ? e.getAsJsonObject() : m;
			}
			JsonObject x = ShopServer.ok("查询成功");
			x.addProperty("name", str(m, "storename"));
			x.addProperty("phone", str(m, "mobile"));
			x.addProperty("address", OrderEndpoints.place(m)); // province, city, county and street
			return x;
		});

		// saveLogisticsInfo: sigen, orderno, company, logisticsnum; once per request
		s.on("/saveLogisticsInfo_mob.shtml", q -> {
			JsonObject o = mine(st, q.sigen(), q.p("orderno"));
			JsonObject r = o == null ? null : refund(st, str(o, "orderno"));
			if (r == null || !REFUND_STATES.subList(0, 2).contains(str(o, "status"))) {
				return lost();
			} else if ("1".equals(str(r, "logisticstatus"))) {
				return ShopServer.status("10001", "物流信息已提交");
			} else if (q.p("company").trim().isEmpty() || q.p("logisticsnum").trim().isEmpty()) {
				return ShopServer.status("10001", "请填写物流公司和物流单号");
			}
			r.addProperty("company", q.p("company").trim());
			r.addProperty("logisticsnum", q.p("logisticsnum").trim());
			r.addProperty("logisticstatus", "1");
			return ShopServer.ok("提交成功");
		});
	}

	/** A refund or return request for an order in state FROM; the order moves to TO. */
	private static JsonObject apply(ShopState st, ShopServer.Req q, String from, String to) throws Exception {
		String uid = q.sigen();
		JsonObject o = mine(st, uid, q.p("orderno"));
		if (o == null || !from.equals(str(o, "status")) || !str(o, "id").equals(q.p("orderid"))) {
			return lost();
		} else if ("0".equals(from) && "1".equals(str(o, "type"))) {
			return ShopServer.status("10001", "自提订单不能退款");
		}
		double money = Double.parseDouble(q.p("money").isEmpty() ? "-1" : q.p("money"));
		if (money < 0 || money > Double.parseDouble(str(o, "paymoney")) + 0.005) {
			return ShopServer.status("10001", "退款金额有误");
		}
		JsonObject r = new JsonObject();
		r.addProperty("userid", uid);
		r.addProperty("orderno", str(o, "orderno"));
		r.addProperty("reason", q.p("reason"));
		r.addProperty("illustrate", q.p("illustrate"));
		r.addProperty("money", String.format("%.2f", money));
		r.addProperty("integral", q.p("integral"));
		r.addProperty("type", "1".equals(from) ? "0" : "1");
		r.addProperty("applydate", now());
		r.addProperty("rstatus", "1");
		r.addProperty("returnstatus", "");
		r.addProperty("logisticstatus", "0");
		st.refunds.add(r);
		o.addProperty("status", to);
		return ShopServer.ok("申请已提交");
	}

	/** One page (12 rows, newest first) of the user's orders in one of STATES, or in the state asked for. */
	private static JsonObject page(ShopState st, ShopServer.Req q, String uid, List<String> states) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : st.of(st.orders, uid)) {
			String status = str(o, "status");
			boolean wanted = q.p("status").isEmpty() ? states.contains(status) : q.p("status").equals(status);
			if (wanted && (q.p("exchange_id").isEmpty() || id(o) < Long.parseLong(q.p("exchange_id")))) {
				rows.add(o);
			}
		}
		rows.sort((a, b) -> Long.compare(id(b), id(a)));
		JsonArray list = new JsonArray();
		for (JsonObject o : rows.subList(0, Math.min(PAGE, rows.size()))) {
			JsonObject g = goods(st, str(o, "gid"));
			JsonObject x = copy(o, "id", "orderno", "status", "type", "gid", "mid", "name", "scopeimg", "logo", "storename", "number",
					"pay_maney", "pay_integer", "paymoney", "payintegral", "totalfreight", "address", "detailId", "attribute_str");
			x.addProperty("stock", str(g, "stock"));
			x.addProperty("count", str(g, "count").isEmpty() ? "0" : str(g, "count"));
			list.add(q.abs(x));
		}
		JsonObject reply = ShopServer.ok("查询成功");
		reply.add("exchangelist", list);
		return reply;
	}

	/** The fields the detail screens read. */
	private static JsonObject detail(ShopState st, JsonObject o) {
		JsonObject x = copy(o, "id", "orderno", "status", "type", "gid", "mid", "name", "scopeimg", "logo", "number", "username",
				"phone", "uaddress", "pay_maney", "pay_integer", "paymoney", "payintegral", "totalfreight", "totalMoney",
				"is_attribute", "attribute_str", "checkdate");
		x.addProperty("getdate", str(o, "sysdate"));
		x.addProperty("sysdate", str(o, "senddate"));
		JsonObject g = goods(st, str(o, "gid"));
		x.addProperty("stock", str(g, "stock"));
		// the detail screens open the goods while this is 0 (on sale), 4 or 6; a withdrawn goods keeps its own state
		x.addProperty("goods_status", "1".equals(str(g, "status")) ? "0" : str(g, "status"));
		return x;
	}

	private static JsonObject one(ShopServer.Req q, JsonObject x) {
		JsonObject reply = ShopServer.ok("查询成功");
		JsonArray list = new JsonArray();
		list.add(q.abs(x));
		reply.add("exchangelist", list);
		return reply;
	}

	/** The answer for an order that is not (or no longer) in the state the screen acts on. */
	private static JsonObject lost() {
		return ShopServer.status("10007", "订单状态已改变，请刷新后重试");
	}

	private static JsonObject mine(ShopState st, String uid, String orderno) {
		JsonObject o = OrderEndpoints.order(st, orderno);
		return o != null && uid.equals(str(o, "userid")) ? o : null;
	}

	private static JsonObject refund(ShopState st, String orderno) {
		JsonObject r = null;
		for (JsonObject x : st.refunds) {
			r = orderno.equals(str(x, "orderno")) ? x : r;
		}
		return r;
	}

	private static JsonObject goods(ShopState st, String id) {
		for (JsonElement e : st.seed("goods")) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject copy(JsonObject o, String... keys) {
		JsonObject x = new JsonObject();
		for (String k : keys) {
			x.addProperty(k, str(o, k));
		}
		return x;
	}

	private static long id(JsonObject o) {
		return Long.parseLong(str(o, "id"));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
