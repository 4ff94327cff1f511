package com.prilalix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.prilalix.gxqic.PinBlock;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the pay plug-in's backend: the JSON gateway at /entry.php (and the two legacy XML
 * requests). Each JSON request carries req, encryptData = md5(req + md5pass), queryType and
 * merchantNo; the gateway checks the signature, dispatches on the operation and answers with the
 * request object whose "?" outputs it fills from its own state: cards and balances, sale /
 * transfer / repayment orders, transaction records. Multipart uploads are stored under uploadDir.
 * Amounts are in yuan. Start: PayGateway.start(port, md5pass) (0 = any free port), then addCard.
 */
public class PayGateway {

	public static class Card {
		public String cardNo, pin, name, bank, type, reader = "";// type "1" debit, "2" credit; reader: bound reader serial
		public BigDecimal balance;
		/** false: a sale with this card first asks for real-name authentication (插件_实名认证). */
		public boolean realName = true;
		/** true: a sale with this card asks for the payer's name (-20) before the PIN. */
		public boolean askPayerName;
		/** Questions a sale with this card asks first (2): notices, the last one a yes/no confirm. */
		public String[] questions = {};
		/** Single-sale limit in yuan (null: none); a larger sale is refused with a notice (-18). */
		public BigDecimal limit;
		/** 2011..2015: a transfer or repayment paid with this card asks for these photos (@拍照类型, one ImproveLineView
		 * kind) until its order has some; -21: a sale asks the payer's name, then photos. 0: none. */
		public int photos;
	}

	public static class Order {
		public String orderNo, kind, state = "0", amount, payMoney, fee = "0.00", payeeCard = "", payeeName = "",
				payeeBank = "", payerCard = "", payerBank = "", created, modified = "", signature = "";
		public String reason = "未支付";// an unpaid order's 订单描述: 未支付, or why it was refused (state "-1")
		public boolean payerNamed;// the payer's name was confirmed (消费验证付款人姓名)
		public String merchant = "";// the merchantNo that created it
		public final List<String> photos = new ArrayList<String>();// files uploaded for it (uploadPhoto)
	}

	public final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final List<JsonObject> records = new ArrayList<JsonObject>();
	public final List<File> uploads = new ArrayList<File>();
	public final File uploadDir;
	private final String md5pass;
	/** Milliseconds each reply is held back after the work is done (a caller's time-out then leaves its result unknown). */
	public volatile long replyDelay;
	private final HttpServer server;
	private int nextOrder = 1;

	private PayGateway(int port, String md5pass) throws Exception {
		this.md5pass = md5pass;
		uploadDir = Files.createTempDirectory("paygateway").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				reply(exchange, 500, "{\"error\":\"" + e + "\"}");
			}
		});
		server.start();
	}

	public static PayGateway start(int port, String md5pass) throws Exception {
		return new PayGateway(port, md5pass);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:port", the value for the system property qdpay.server. */
	public String address() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized Card addCard(String cardNo, String pin, String name, String bank, String type, String balance) {
		Card c = new Card();
		c.cardNo = cardNo;
		c.pin = pin;
		c.name = name;
		c.bank = bank;
		c.type = type;
		c.balance = new BigDecimal(balance);
		cards.put(cardNo, c);
		return c;
	}

	public static void main(String[] args) throws Exception {
		PayGateway g = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? args[1] : "");
		g.addCard("6200000000000000003", "123456", "张三", "示例银行", "1", "1000.00");
		g.addCard("6210000000000000018", "654321", "李四", "示例信用卡中心", "2", "3000.00");
		System.out.println("pay gateway on " + g.address() + " (-Dqdpay.server=" + g.address() + ")");
	}

	private void handle(HttpExchange ex) throws Exception {
		byte[] body = readAll(ex.getRequestBody());
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> form = new LinkedHashMap<String, String>();
		int uploadsBefore = uploads.size();
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), form);
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String req = form.get("req");
		if (req == null) {// keep-alive
			reply(ex, 200, "{}");
			return;
		}
		if (req.trim().startsWith("<")) {
			reply(ex, 200, xml(req));
			return;
		}
		JsonObject json = JsonParser.parseString(req).getAsJsonObject();
		if (!md5(req + md5pass).equals(form.get("encryptData"))) {
			put(json, "@请求响应码", "-99");
			put(json, "@请求响应描述", "签名错误");
			put(json, "@返回码", "-99");
			put(json, "@返回描述", "签名错误");
			reply(ex, 200, json.toString());
			return;
		}
		String op = json.has("type") ? json.get("type").getAsString() : form.get("queryType");
		synchronized (this) {
			dispatch(op, json, uploads.size() - uploadsBefore, form);
		}
		if (replyDelay > 0) {
			Thread.sleep(replyDelay);
		}
		reply(ex, 200, json.toString());
	}

	private void dispatch(String op, JsonObject j, int filesSent, Map<String, String> form) {
		switch (op) {
		case "插件_交易_收单生成订单号": {
			Order o = newOrder("sale", s(j, "@消费金额"), form);
			put(j, "@返回码", "1");
			put(j, "@返回描述", "成功");
			put(j, "@订单号", o.orderNo);
			put(j, "@创建时间", o.created);
			put(j, "@返回消费金额", o.amount);
			break;
		}
		case "插件_刷卡联网验证": {
			Order o = orders.get(s(j, "@订单号"));
			if (o == null || !"0".equals(o.state)) {
				fail(j, "订单不存在或已支付");
			} else if (!cards.containsKey(s(j, "@付款卡号"))) {
				fail(j, "不支持此卡");
			} else if (!cards.get(s(j, "@付款卡号")).realName) {
				put(j, "@请求响应码", "-3");
				put(j, "@请求响应描述", "持卡人未实名认证");
				put(j, "@限额提示标题", "实名认证");
				put(j, "@限额提示内容", "此卡尚未实名认证，请先绑定");
			} else if (cards.get(s(j, "@付款卡号")).limit != null
					&& new BigDecimal(o.amount).compareTo(cards.get(s(j, "@付款卡号")).limit) > 0) {
				put(j, "@请求响应码", "-18");
				put(j, "@请求响应描述", "超出单笔限额");
				put(j, "@限额提示标题", "超出限额");
				put(j, "@限额提示内容", "此卡单笔限额" + cards.get(s(j, "@付款卡号")).limit.toPlainString() + "元");
			} else if (asksPayerName(cards.get(s(j, "@付款卡号"))) && !o.payerNamed) {
				o.payerCard = s(j, "@付款卡号");
				put(j, "@请求响应码", cards.get(s(j, "@付款卡号")).photos == -21 ? "-21" : "-20");
				put(j, "@请求响应描述", "请输入付款人姓名");
			} else if (cards.get(s(j, "@付款卡号")).questions.length > 0) {
				String[] q = cards.get(s(j, "@付款卡号")).questions;
				JsonArray list = new JsonArray();
				for (int i = 0; i < q.length; i++) {
					JsonObject p = new JsonObject();
					p.addProperty("problem_text", q[i]);
					p.addProperty("answer_yes_text", "继续支付");
					p.addProperty("answer_no_text", "结束交易");
					p.addProperty("problem_type", i < q.length - 1 ? "1" : "2");
					p.addProperty("if_cancel", "1");
					p.addProperty("problem_number", String.valueOf(i + 1));
					list.add(p);
				}
				put(j, "@请求响应码", "2");
				put(j, "@请求响应描述", "请回答问题");
				j.add("@@结果集", list);
			} else {
				ok(j, "验证通过");
				put(j, "@限额提示标题", "");
				put(j, "@限额提示内容", "");
				j.add("@@结果集", new JsonArray());
				put(j, "@实名认证消费金额", o.amount);
				put(j, "@实名认证订单号", o.orderNo);
			}
			break;
		}
		case "消费验证付款人姓名": {
			Order o = orders.get(s(j, "@订单号"));
			Card c = o == null ? null : cards.get(o.payerCard);
			if (o == null) {
				fail(j, "订单不存在");
			} else if (c != null && !c.name.equals(s(j, "@付款人").trim())) {
				fail(j, "付款人姓名与卡不符");
			} else {
				o.payerNamed = true;
				ok(j, "成功");
			}
			break;
		}
		case "插件_实名认证": {
			Card c = cards.get(s(j, "@付款卡号"));
			if (c == null || !c.name.equals(s(j, "@持卡人姓名")) || s(j, "@身份证号").length() != 18) {
				fail(j, "姓名或身份证号有误");
			} else {
				c.realName = true;
				c.reader = s(j, "@小精灵编号");
				ok(j, "实名认证成功");
			}
			break;
		}
		case "插件_收单": {
			Order o = orders.get(s(j, "@订单号"));
			Card c = cards.get(s(j, "@付款卡号"));
			String error = o == null ? "订单不存在" : "1".equals(o.state) ? "订单已支付" : checkCard(c, s(j, "@密码密文"));
			if (error == null && asksPayerName(c) && !o.payerNamed) {
				error = "未验证付款人姓名";
			}
			if (error == null && c.balance.compareTo(new BigDecimal(o.amount)) < 0) {
				error = "余额不足";
			}
			if (error != null) {
				refuse(j, o, error);
				break;
			}
			pay(o, c, new BigDecimal(o.amount));
			ok(j, "交易成功");
			put(j, "@返回订单号", o.orderNo);
			put(j, "@订单状态", "1");
			put(j, "@返回银行卡号", c.cardNo);
			put(j, "@银行卡类型", c.type);
			put(j, "@开户行名称", c.bank);
			put(j, "@修改时间", o.modified);
			put(j, "@订单描述", "交易成功");
			put(j, "@返回消费金额", o.amount);
			break;
		}
		case "消费订单状态查询": {
			Order o = orders.get(s(j, "@订单号"));
			if (o == null) {
				fail(j, "订单不存在");
			} else {
				ok(j, "成功");
				put(j, "@订单状态", o.state);
				put(j, "@订单描述", "1".equals(o.state) ? "交易成功" : o.reason);
			}
			break;
		}
		case "插件_查询余额": {
			Card c = cards.get(s(j, "@银行卡号").isEmpty() ? s(j, "@付款卡号") : s(j, "@银行卡号"));
			String error = checkCard(c, s(j, "@密码密文"));
			if (error != null) {
				fail(j, error);
				break;
			}
			ok(j, "查询成功");
			put(j, "@返回银行卡号", c.cardNo);
			put(j, "@银行卡余额", c.balance.setScale(2).toPlainString());
			put(j, "@银行卡类型", c.type);
			put(j, "@查询时间", now());
			put(j, "@开户行名称", c.bank);
			break;
		}
		case "插件_卡信息与费率": {
			Card c = cards.get(s(j, "@银行卡号"));
			if (c == null) {
				fail(j, "不支持此卡");
				break;
			}
			ok(j, "成功");
			put(j, "@银行卡类型", c.type);
			put(j, "@开户行名称", c.bank);
			JsonArray rates = new JsonArray();
			JsonObject rate = new JsonObject();
			rate.addProperty("Gid", "1");
			rate.addProperty("费率", "0.005");
			rate.addProperty("到账时间", "T+1");
			rates.add(rate);
			j.add("@@结果集1", rates);
			break;
		}
		case "插件_转账生成订单":
		case "插件_还款生成订单": {
			boolean transfer = op.equals("插件_转账生成订单");
			Order o = newOrder(transfer ? "transfer" : "payments", transfer ? s(j, "@转账金额") : s(j, "@还款金额"), form);
			o.payeeCard = transfer ? s(j, "@收款方卡号") : s(j, "@信用卡卡号");
			o.payeeName = transfer ? s(j, "@收款方") : s(j, "@持卡人姓名");
			Card payee = cards.get(o.payeeCard);
			o.payeeBank = transfer ? s(j, "@收款人银行名称") : payee == null ? "" : payee.bank;
			o.fee = transfer && !s(j, "@手续费").isEmpty() ? s(j, "@手续费") : "0.00";
			o.payMoney = new BigDecimal(o.amount).add(new BigDecimal(o.fee)).setScale(2).toPlainString();
			ok(j, "成功");
			put(j, "@订单号", o.orderNo);
			put(j, "@开户行名称", o.payeeBank);
			put(j, "@手续费", o.fee);
			put(j, "@手续费减免金额", "0.00");
			put(j, "@付款总额", o.payMoney);
			put(j, "@预计到账时间", "T+1");
			break;
		}
		case "插件_转账还款": {
			Order o = orders.get(s(j, "@订单号"));
			Card c = cards.get(s(j, "@付款卡号"));
			String error = o == null ? "订单不存在" : "1".equals(o.state) ? "订单已支付" : checkCard(c, s(j, "@密码密文"));
			if (error == null && c.balance.compareTo(new BigDecimal(o.payMoney)) < 0) {
				error = "余额不足";
			}
			if (error != null) {
				refuse(j, o, error);
				break;
			}
			pay(o, c, new BigDecimal(o.payMoney));
			Card payee = cards.get(o.payeeCard);
			if (payee != null) {// a credit card's balance is what it can spend: a repayment raises it too
				payee.balance = payee.balance.add(new BigDecimal(o.amount));
			}
			ok(j, "transfer".equals(o.kind) ? "转账成功" : "还款成功");
			put(j, "@订单状态", o.state);
			put(j, "@订单描述", "transfer".equals(o.kind) ? "转账申请已受理" : "还款申请已受理");
			put(j, "@日剩余付款额度", "50000.00");
			put(j, "@月剩余付款额度", "200000.00");
			orderOutputs(j, o);
			break;
		}
		case "插件_转账还款订单状态查询": {
			Order o = orders.get(s(j, "@订单号"));
			if (o == null) {
				fail(j, "订单不存在");
				break;
			}
			ok(j, "-1".equals(o.state) ? o.reason : "成功");// the plug-in shows a failed order's 响应描述 as the cause
			put(j, "@订单状态", o.state);
			put(j, "@订单描述", "1".equals(o.state) ? "交易成功" : o.reason);
			orderOutputs(j, o);
			break;
		}
		case "query_交易记录查询_示例商户": {
			ok(j, "成功");
			JsonArray rows = new JsonArray();
			String from = s(j, "@开始日期"), to = s(j, "@结束日期");
			int size = s(j, "@每页条数").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(s(j, "@每页条数"));
			int skip = s(j, "@页码").isEmpty() ? 0 : (Integer.parseInt(s(j, "@页码")) - 1) * size;
			for (JsonObject r : records) {
				String day = r.get("时间").getAsString().substring(0, 10);
				if (s(r, "商户编号").equals(s(j, "@商户编号")) && (from.isEmpty() || day.compareTo(from) >= 0)
						&& (to.isEmpty() || day.compareTo(to) <= 0) && skip-- <= 0 && rows.size() < size) {
					rows.add(r);
				}
			}
			j.add("@@结果集", rows);
			break;
		}
		case "插件_消费签名":
		case "消费_签字": {
			Order o = orders.get(s(j, "@订单号"));
			if (o == null) {
				fail(j, "订单不存在");
			} else {
				o.signature = filesSent > 0 ? uploads.get(uploads.size() - 1).getName() : s(j, "@签名数据");
				ok(j, "签名已保存");
			}
			break;
		}
		case "uploadPhoto": {
			Order o = orders.get(form.get("orderId"));
			put(j, "@请求响应码", o == null || filesSent == 0 ? "-1" : "0000");
			put(j, "@请求响应描述", o == null ? "订单不存在" : filesSent == 0 ? "没有照片" : "上传成功");
			for (int i = uploads.size() - filesSent; o != null && i < uploads.size(); i++) {
				o.photos.add(uploads.get(i).getName());
			}
			break;
		}
		default:
			fail(j, "未知操作：" + op);
		}
	}

	/** null when the card is known and the PIN block is the card's PIN. */
	private String checkCard(Card c, String pinBlock) {
		if (c == null) {
			return "不支持此卡";
		}
		if (!PinBlock.hex(c.pin, c.cardNo).equalsIgnoreCase(pinBlock.length() > 16 ? pinBlock.substring(0, 16) : pinBlock)) {
			return "密码错误";
		}
		return null;
	}

	/** A refused payment: an unpaid order keeps the refusal (state "-1") that the state queries answer. */
	private static void refuse(JsonObject j, Order o, String error) {
		fail(j, error);
		put(j, "@订单状态", "-1");
		if (o != null && !"1".equals(o.state)) {
			o.state = "-1";
			o.reason = error;
		}
	}

	private static boolean asksPayerName(Card c) {
		return c.askPayerName || c.photos == -21;
	}

	private Order newOrder(String kind, String amount, Map<String, String> form) {
		Order o = new Order();
		o.merchant = form.get("merchantNo");
		o.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", nextOrder++);
		o.kind = kind;
		o.amount = new BigDecimal(amount).setScale(2).toPlainString();
		o.payMoney = o.amount;
		o.created = now();
		orders.put(o.orderNo, o);
		return o;
	}

	private void pay(Order o, Card c, BigDecimal money) {
		c.balance = c.balance.subtract(money);
		o.state = "1";
		o.payerCard = c.cardNo;
		o.payerBank = c.bank;
		o.modified = now();
		JsonObject r = new JsonObject();
		r.addProperty("订单号", o.orderNo);
		r.addProperty("商户编号", o.merchant);
		r.addProperty("类型", o.kind);
		r.addProperty("金额", o.amount);
		r.addProperty("卡号", c.cardNo);
		r.addProperty("时间", o.modified);
		records.add(r);
	}

	private void orderOutputs(JsonObject j, Order o) {
		Card payer = cards.get(o.payerCard);
		put(j, "@拍照类型", payer != null && payer.photos > 2000 && o.photos.isEmpty() ? "" + payer.photos : "0");
		put(j, "@订单号", o.orderNo);
		put(j, "@转账金额", o.amount);
		put(j, "@支付金额", o.payMoney);
		put(j, "@手续费", o.fee);
		put(j, "@收款方", o.payeeName);
		put(j, "@收款方卡号", o.payeeCard);
		put(j, "@收款人银行名称", o.payeeBank);
		put(j, "@付款卡号", o.payerCard);
		put(j, "@开户行名称", o.payerBank);
		put(j, "@修改时间", o.modified);
	}

	/** The two XML requests: bindcard stores the reader serial on the card, the balance pre-check knows the card. */
	private String xml(String req) {
		String type = attr(req, "type");
		Card c = cards.get(attr(req, "cardno"));
		if (c == null) {
			return "<response rescode='-1' resmsg='不支持此卡'/>";
		}
		if ("bindcard".equals(type)) {
			String error = checkCard(c, attr(req, "cardpassword"));
			if (error != null) {
				return "<response rescode='-1' resmsg='" + error + "'/>";
			}
			c.reader = attr(req, "eqno");
			return "<response rescode='1' resmsg='绑定成功'/>";
		}
		return "<response rescode='1' resmsg='验证通过'/>";
	}

	private static String attr(String xml, String name) {
		Matcher m = Pattern.compile("\\b" + name + "='([^']*)'").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private void parseMultipart(byte[] body, String boundary, Map<String, String> form) throws Exception {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			if (file.find()) {
				File f = new File(uploadDir, (uploads.size() + 1) + "-" + name.group(1) + "-" + file.group(1));
				Files.write(f.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
				uploads.add(f);
			} else {
				form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void ok(JsonObject j, String desc) {
		put(j, "@请求响应码", "1");
		put(j, "@请求响应描述", desc);
		put(j, "@请求类型", s(j, "type"));
	}

	/** Outputs that a failure leaves unanswered ("?") come back empty. */
	private static void fail(JsonObject j, String desc) {
		put(j, "@请求响应码", "-1");
		put(j, "@请求响应描述", desc);
		put(j, "@请求类型", s(j, "type"));
		for (Map.Entry<String, JsonElement> e : j.entrySet()) {
			if (e.getValue().isJsonPrimitive() && "?".equals(e.getValue().getAsString())) {
				e.setValue(new JsonPrimitive(""));
			}
		}
	}

	private static void put(JsonObject j, String key, String value) {
		j.addProperty(key, value);
	}

	private static String s(JsonObject j, String key) {
		JsonElement e = j.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String text) throws java.io.IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
