// Stand-in for the shop backend's goods-detail, attribute, order and Alipay-record endpoints.
package com.calvobex.jmsht.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Goods detail (seed goods.json, merchants.json), attribute groups and their priced combinations
 * (seed attributes.json), confirming and placing orders (st.orders) and the Alipay pay records.
 * An order paid in full with points is paid at once: the points leave the user and the stock the goods.
 * An order with cash due waits (status "7") until a card payment confirms it; Alipay never pays here.
 */
final class OrderEndpoints {
	/** A key pair made once: the app signs its Alipay order with the private half (RSA_PRIVAT). */
	private static String rsaKey;

	static void register(ShopServer s) {
		ShopState st = s.state();

		// newgetGoodsdetail_url / getMerchantsGoodsDetails: id
		s.on("/getMerchantsGoodsDetails_mob.shtml", q -> {
			JsonObject g = goods(st, q.p("id"));
			if (g == null) {
				return ShopServer.status("10002", "商品不存在");
			}
			JsonObject m = merchant(st, str(g, "mid"));
			JsonObject o = ShopServer.ok("查询成功");
			JsonObject mm = new JsonObject();
			for (String k : new String[] { "id", "storename", "mobile", "logo", "address" }) {
				mm.addProperty(k, str(m, k));
			}
			o.add("merchants_map", q.abs(mm));
			JsonObject x = copy(g, "id", "mid", "name", "pay_maney", "pay_integer", "note", "account", "freight", "scopeimg",
					"amount", "good_type", "status", "stock", "is_attribute", "start_time_str", "end_time_str");
			x.addProperty("count", or(str(g, "count"), "0"));
			x.addProperty("exchange", or(str(g, "exchange"), "1"));
			x.addProperty("scope", str(g, "scope"));
			x.addProperty("integral_type", or(str(g, "integral_type"), "0"));
			x.addProperty("current_time_stamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			x.addProperty("pice", str(g, "pay_maney"));
			x.addProperty("integral", str(g, "pay_integer"));
			JsonObject a = attributes(st, str(g, "id"));
			if (a != null) {
				JsonObject low = null;
				double max = 0;
				for (JsonElement d : a.getAsJsonArray("details")) {
					double p = Double.parseDouble(str(d.getAsJsonObject(), "pay_money"));
					if (low == null || p < Double.parseDouble(str(low, "pay_money"))) {
						low = d.getAsJsonObject();
					}
					max = Math.max(max, p);
				}
				x.addProperty("min_price", str(low, "pay_money"));
				x.addProperty("max_price", String.format("%.2f", max));
				x.addProperty("detailId", str(low, "detailId"));
			}
			JsonArray list = new JsonArray();
			list.add(q.abs(x));
			o.add("list_goods", list);
			return o;
		});

		// getGoodAttr_url: gid; read without the framing, so sent bare
		s.on("/getGoodAttributeInfo_mob.shtml", q -> {
			JsonObject a = attributes(st, q.p("gid"));
			if (a == null) {
				return ShopServer.status("10002", "该商品没有属性").toString();
			}
			JsonObject o = ShopServer.ok("查询成功");
			int total = 0;
			for (JsonElement d : a.getAsJsonArray("details")) {
				total += Integer.parseInt(str(d.getAsJsonObject(), "stock"));
			}
			o.addProperty("totalStock", String.valueOf(total));
			JsonArray list = new JsonArray();
			for (JsonElement e : a.getAsJsonArray("groups")) {
				JsonObject grp = e.getAsJsonObject(), big = copy(grp, "bigId", "bigName");
				JsonArray smalls = new JsonArray();
				for (JsonElement se : grp.getAsJsonArray("smalls")) {
					JsonObject sm = copy(se.getAsJsonObject(), "smallId", "smallName");
					sm.addProperty("smallKey", str(sm, "smallName"));
					sm.addProperty("bigKey", str(grp, "bigName"));
					sm.addProperty("bigId", str(grp, "bigId"));
					sm.addProperty("mid", str(a, "mid"));
					sm.addProperty("isCheck", "0");
					smalls.add(sm);
				}
				big.add("smallClassList", smalls);
				list.add(big);
			}
			o.add("list", list);
			return o.toString();
		});

		// getGoodAttrBySmallId_url: smallIds (joined with "_"), userId (signed in only), gid; sent bare
		s.on("/getGoodAttributeDetailListBySmallIds_mob.shtml", q -> {
			JsonObject d = detail(st, q.p("gid"), q.p("smallIds"), null);
			if (d == null) {
				return ShopServer.status("10010", "请选择完整的商品属性").toString();
			}
			JsonObject x = copy(d, "amount", "detailId", "price", "stock", "count", "freight", "exchange");
			x.addProperty("pay_money", String.format("%.2f", Double.parseDouble(str(d, "pay_money"))));
			x.addProperty("pay_integral", String.format("%.2f", Double.parseDouble(str(d, "pay_integral"))));
			x.addProperty("user_amount", String.valueOf(bought(st, q.p("userId"), q.p("gid"))));
			JsonObject o = ShopServer.ok("查询成功");
			JsonArray list = new JsonArray();
			list.add(x);
			o.add("list", list);
			return o.toString();
		});

		// sureorder_url: sigen, gid, storename, logo, [mid], [detailId]
		s.on("/getConfirmOrderInfo_mob.shtml", q -> {
			String uid = q.sigen();
			JsonObject g = goods(st, q.p("gid"));
			if (g == null) {
				return ShopServer.status("10002", "商品不存在");
			}
			JsonObject d = detail(st, q.p("gid"), null, q.p("detailId"));
			int count = Integer.parseInt(or(str(d != null ? d : g, "count"), "0"));
			if (count > 0 && bought(st, uid, q.p("gid")) >= count) {
				return ShopServer.status("10001", "该商品每人限购" + count + "件");
			}
			JsonObject o = ShopServer.ok("查询成功");
			o.addProperty("storename", str(merchant(st, str(g, "mid")), "storename"));
			o.addProperty("bankList", "");
			o.addProperty("path", "");
			JsonArray addresses = new JsonArray();
			for (JsonObject a : st.of(st.addresses, uid)) {
				JsonObject x = copy(a, "id", "name", "phone", "defaultstate");
				x.addProperty("address", place(a));
				addresses.add(x);
			}
			o.add("addresslist", addresses);
			JsonObject x = copy(g, "id", "name", "pay_integer", "pay_maney", "note", "account", "freight", "scopeimg",
					"type", "good_type", "stock");
			x.addProperty("brand", or(str(g, "brand"), ""));
			x.addProperty("exchange", or(str(g, "exchange"), "1"));
			x.addProperty("scope", str(g, "scope"));
			x.addProperty("number", String.valueOf(bought(st, uid, q.p("gid"))));
			x.addProperty("count", String.valueOf(count));
			if (d != null) {
				x.addProperty("pay_maney", str(d, "pay_money"));
				x.addProperty("pay_integer", str(d, "pay_integral"));
				x.addProperty("stock", str(d, "stock"));
				x.addProperty("freight", str(d, "freight"));
				x.addProperty("exchange", str(d, "exchange"));
				x.addProperty("attribute_str", names(st, q.p("gid"), d));
			}
			JsonArray list = new JsonArray();
			list.add(q.abs(x));
			o.add("list", list);
			return o;
		});

		// saveUserExchange_url: sigen, number, tmid, phone, deductionIntegral, gid, aid, type (0 post, 1 pick-up), remark, detailId
		s.on("/saveUserExchange_mob.shtml", q -> {
			String uid = q.sigen();
			JsonObject u = st.users.get(uid), g = goods(st, q.p("gid"));
			JsonObject d = detail(st, q.p("gid"), null, q.p("detailId"));
			JsonObject a = null;
			for (JsonObject x : st.of(st.addresses, uid)) {
				a = a == null || str(x, "id").equals(q.p("aid")) ? x : a;
			}
			if (g == null || !"1".equals(str(g, "status")) && !"4".equals(str(g, "status"))) {
				return ShopServer.status("10001", "商品已下架");
			} else if (a == null) {
				return ShopServer.status("10001", "请先添加收货地址");
			}
			JsonObject priced = d != null ? d : g;
			int n = Integer.parseInt(q.p("number")), count = Integer.parseInt(or(str(priced, "count"), "0"));
			if (n < 1 || n > Integer.parseInt(str(priced, "stock"))) {
				return ShopServer.status("10001", "库存不足");
			} else if (count > 0 && bought(st, uid, q.p("gid")) + n > count) {
				return ShopServer.status("10003", "该商品每人限购" + count + "件");
			}
			double money = Double.parseDouble(str(priced, d != null ? "pay_money" : "pay_maney"));
			double points = Double.parseDouble(str(priced, d != null ? "pay_integral" : "pay_integer"));
			double freight = "1".equals(q.p("type")) ? 0 : Double.parseDouble(str(priced, "freight")) * n;
			double deduct = Double.parseDouble(or(q.p("deductionIntegral"), "0"));
			double total = (money + points) * n + freight, cash = total - deduct;
			if (deduct < 0 || deduct > Double.parseDouble(str(u, "integral")) || cash < -0.005) {
				return ShopServer.status("10001", "积分不足");
			}
			JsonObject m = merchant(st, str(g, "mid"));
			JsonObject order = copy(g, "gid:id", "mid", "name", "scopeimg", "pay_maney", "pay_integer", "is_attribute");
			order.addProperty("id", st.nextId());
			order.addProperty("userid", uid);
			order.addProperty("orderno", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + str(order, "id"));
			order.addProperty("storename", str(m, "storename"));
			order.addProperty("logo", str(m, "logo"));
			order.addProperty("number", String.valueOf(n));
			order.addProperty("payintegral", String.format("%.2f", deduct));
			order.addProperty("paymoney", String.format("%.2f", cash));
			order.addProperty("totalfreight", String.format("%.2f", freight));
			order.addProperty("totalMoney", String.format("%.2f", total));
			order.addProperty("type", q.p("type"));
			order.addProperty("aid", str(a, "id"));
			order.addProperty("username", str(a, "name"));
			order.addProperty("phone", str(a, "phone"));
			order.addProperty("address", place(a));
			order.addProperty("uaddress", place(a));
			order.addProperty("remark", q.p("remark"));
			order.addProperty("detailId", d == null ? "" : str(d, "detailId"));
			order.addProperty("attribute_str", d == null ? "" : names(st, q.p("gid"), d));
			order.addProperty("sysdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			order.addProperty("status", "7");
			st.orders.add(order);
			JsonObject o = ShopServer.ok("下单成功");
			o.addProperty("orderno", str(order, "orderno"));
			if (cash < 0.005) {
				settle(st, order);
				o.addProperty("type", "0");
				o.addProperty("addIntegral", str(u, "integral"));
				return o;
			}
			o.addProperty("type", "1");
			o.addProperty("pay_money", str(order, "paymoney"));
			o.addProperty("money", str(order, "paymoney"));
			o.addProperty("successurl", q.base + "/paySuccess.shtml");
			o.addProperty("returnurl", q.base + "/payReturn.shtml");
			o.addProperty("notify_url", q.base + "/pay/notify.shtml");
			o.addProperty("SELLER", "seller@shop.example");
			o.addProperty("APP_ID", "2016000000000001");
			o.addProperty("RSA_PRIVAT", key());
			return o;
		});

		// saveAlipayRecordTest: pay_order, pay_money, clientId, describe, returnurl
		s.on("/pay/saveAlipayRecord.shtml", q -> {
			JsonObject order = order(st, q.p("pay_order"));
			if (order == null || !"7".equals(str(order, "status"))) {
				return ShopServer.status("10001", "订单不存在或已支付");
			} else if (Math.abs(Double.parseDouble(or(q.p("pay_money"), "-1")) - Double.parseDouble(str(order, "paymoney"))) > 0.005) {
				return ShopServer.status("10001", "支付金额与订单不符");
			}
			order.addProperty("paychannel", "alipay");
			return ShopServer.ok("支付记录已保存");
		});

		// getAliPayRecordByPayOrder: pay_order; read without the framing
		s.on("/getAliPayRecordByPayOrder.shtml", q -> {
			JsonObject order = order(st, q.p("pay_order"));
			boolean paid = order != null && !"7".equals(str(order, "status"));
			return (paid ? ShopServer.ok("已支付") : ShopServer.status("10001", "未支付")).toString();
		});

		// The WAP pay page WebViewPay posts its form to: shows the order; Alipay cannot be reached here
		s.on("/aliWapPay.shtml", q -> {
			JsonObject order = order(st, q.p("pay_order"));
			String body = order == null ? "订单不存在" : "订单 " + q.p("pay_order") + " 应付 ¥" + str(order, "paymoney") + "：未支付";
			return new ShopServer.Raw("text/html;charset=UTF-8", ("<html><body><p>" + body + "</p></body></html>").getBytes("UTF-8"));
		});
	}

	/** Pays ORDER: the points leave the user, the goods (and its attribute combination) lose stock and gain sales. */
	static void settle(ShopState st, JsonObject order) {
		JsonObject u = st.users.get(str(order, "userid")), g = goods(st, str(order, "gid"));
		JsonObject d = detail(st, str(order, "gid"), null, str(order, "detailId"));
		int n = Integer.parseInt(str(order, "number"));
		double left = Double.parseDouble(str(u, "integral")) - Double.parseDouble(str(order, "payintegral"));
		u.addProperty("integral", String.format("%.2f", left));
		for (JsonObject x : d == null ? new JsonObject[] { g } : new JsonObject[] { g, d }) {
			x.addProperty("stock", String.valueOf(Integer.parseInt(str(x, "stock")) - n));
			x.addProperty("amount", String.valueOf(Integer.parseInt(or(str(x, "amount"), "0")) + n));
		}
		g.addProperty("account", str(g, "amount"));
		order.addProperty("status", "0");
		JsonObject p = new JsonObject();
		p.addProperty("userid", str(order, "userid"));
		p.addProperty("ordernumber", str(order, "orderno"));
		p.addProperty("integral", str(order, "payintegral"));
		p.addProperty("merchant_name", str(order, "storename"));
		p.addProperty("type", "0"); // 购物使用
		p.addProperty("sysdate", str(order, "sysdate"));
		st.points.add(p);
	}

	static JsonObject order(ShopState st, String orderno) {
		for (JsonObject o : st.orders) {
			if (str(o, "orderno").equals(orderno)) {
				return o;
			}
		}
		return null;
	}

	private static JsonObject goods(ShopState st, String id) {
		return byId(st.seed("goods"), "id", id);
	}

	private static JsonObject merchant(ShopState st, String id) {
		JsonObject m = byId(st.seed("merchants"), "id", id);
		return m == null ? new JsonObject() : m;
	}

	private static JsonObject attributes(ShopState st, String gid) {
		return byId(st.seed("attributes"), "gid", gid);
	}

	/** The attribute combination of goods GID with these joined small ids, or with this detailId. */
	private static JsonObject detail(ShopState st, String gid, String smallIds, String detailId) {
		JsonObject a = attributes(st, gid);
		for (JsonElement e : a == null ? new JsonArray() : a.getAsJsonArray("details")) {
			JsonObject d = e.getAsJsonObject();
			if (str(d, "smallIds").equals(smallIds) || str(d, "detailId").equals(detailId)) {
				return d;
			}
		}
		return null;
	}

	/** "颜色:白色 尺码:L" for a combination. */
	private static String names(ShopState st, String gid, JsonObject d) {
		StringBuilder b = new StringBuilder();
		for (JsonElement e : attributes(st, gid).getAsJsonArray("groups")) {
			for (JsonElement sm : e.getAsJsonObject().getAsJsonArray("smalls")) {
				if (("_" + str(d, "smallIds") + "_").contains("_" + str(sm.getAsJsonObject(), "smallId") + "_")) {
					b.append(b.length() > 0 ? " " : "").append(str(e.getAsJsonObject(), "bigName")).append(':')
							.append(str(sm.getAsJsonObject(), "smallName"));
				}
			}
		}
		return b.toString();
	}

	/** How many of goods GID the user has ordered (paid or awaiting payment). */
	private static int bought(ShopState st, String uid, String gid) {
		int n = 0;
		for (JsonObject o : st.orders) {
			if (str(o, "userid").equals(uid) && str(o, "gid").equals(gid)) {
				n += Integer.parseInt(str(o, "number"));
			}
		}
		return n;
	}

	static String place(JsonObject a) {
		return str(a, "province") + str(a, "city") + str(a, "county") + str(a, "address");
	}

	private static JsonObject byId(JsonArray a, String key, String id) {
		for (JsonElement e : a) {
			if (str(e.getAsJsonObject(), key).equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The fields KEYS of O as strings ("to:from" renames). */
	private static JsonObject copy(JsonObject o, String... keys) {
		JsonObject x = new JsonObject();
		for (String k : keys) {
			String[] to = k.split(":");
			x.addProperty(to[0], str(o, to[to.length - 1]));
		}
		return x;
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String or(String v, String dflt) {
		return v.isEmpty() ? dflt : v;
	}

	/**
	 * Alipay checks an app's order signature against the public key registered for its app id, so
	 * an order signed with this freshly generated private key is not one Alipay would accept.
	 */
	static synchronized String key() throws Exception {
		if (rsaKey == null) {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			rsaKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded());
		}
		return rsaKey;
	}
}
