/*
 * Stand-in back end routes (the vendor's servers are not rebuilt): see StandIns. Stands in for the "smart" REST
 * back end's wallet and order services (service.example/api/appWallet/*, api.backend.example/smart/appUserOrder/*
 * and /smart/appWallet/*): wallets, bills, coupons, pay passwords (set with the ID card they bind), orders and
 * their evaluations, held in memory.
 * Payment is a billing service: orderPay answers unpaid.
 */
package com.callator.smart360.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class WalletRoutes {

	/** Per user: balance, pay password, bills, coupons. */
	private static final Map<Integer, Map<String, Object>> WALLETS = new ConcurrentHashMap<Integer, Map<String, Object>>();
	/** Order id → order (userId, merchant, amount, status, evaluation). */
	private static final Map<String, Map<String, Object>> ORDERS = new ConcurrentHashMap<String, Map<String, Object>>();
	private static final AtomicInteger NEXT_ORDER = new AtomicInteger(5000);

	private WalletRoutes() {
	}

	static void register() {
		JsonServer s = StandIns.SMART_SERVER;
		s.route("/api/appWallet/findWallet", r -> {
			Map<String, Object> w = wallet(r);
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("userId", w.get("userId"));
			out.put("balance", w.get("balance"));
			out.put("couponCount", coupons(w).size());
			return out;
		});
		s.route("/api/appWallet/findBillListByCondition", r -> page(r, bills(wallet(r))));
		s.route("/api/appWallet/findCouponRelate", r -> {
			String status = r.str("status");
			List<Map<String, Object>> matching = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : coupons(wallet(r))) {
				boolean expired = ((Long) c.get("deadTime")) < System.currentTimeMillis() || "1".equals(c.get("status"));
				if (("1".equals(status)) == expired) {
					matching.add(c);
				}
			}
			return page(r, matching);
		});
		s.route("/api/appWallet/isSetPayPwd", r -> {
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("userId", wallet(r).get("userId"));
			out.put("payPassword", wallet(r).get("payPassword") == null ? "0" : "1");
			return out;
		});
		s.route("/api/appWallet/setPassword", r -> {
			String pwd = r.str("payPassword");
			if (pwd == null || !pwd.matches("\\d{6}")) {
				throw new JsonServer.Failure("2002", "支付密码须为6位数字");
			}
			Map<String, Object> w = wallet(r);
			if (w.get("payPassword") != null) {
				throw new JsonServer.Failure("2002", "支付密码已设置");
			}
			String card = r.str("authentication");
			if (card == null || card.isEmpty()) {
				throw new JsonServer.Failure("2002", "请输入身份证号");
			}
			w.put("card", card);
			w.put("payPassword", pwd);
			return null;
		});
		s.route("/api/appWallet/verifyAuthentication", r -> {
			Map<String, Object> w = wallet(r);
			if (w.get("payPassword") == null || !w.get("payPassword").equals(r.str("authentication"))) {
				throw new JsonServer.Failure("0007", "支付密码错误");
			}
			return r.content();
		});
		s.route("/api/appWallet/verifyPassword", r -> {
			Map<String, Object> w = wallet(r);
			if (w.get("payPassword") == null || !w.get("payPassword").equals(r.str("payPassword"))) {
				throw new JsonServer.Failure("0007", "支付密码错误");
			}
			return r.content();
		});
		s.route("/api/appWallet/modifyAuthentication", r -> {
			Map<String, Object> w = wallet(r);
			String pwd = r.str("newPayPassword");
			// authentication: the old pay password (modify) or the bound ID card (recovery)
			String auth = r.str("authentication");
			if (w.get("payPassword") == null || auth == null || !(auth.equals(w.get("payPassword")) || auth.equals(w.get("card")))) {
				throw new JsonServer.Failure("0007", "支付密码错误");
			}
			if (pwd == null || !pwd.matches("\\d{6}")) {
				throw new JsonServer.Failure("2002", "支付密码须为6位数字");
			}
			w.put("payPassword", pwd);
			return null;
		});

		s.route("/smart/appUserOrder/findUserOrderByUserId", r -> {
			int userId = r.content().get("userId").getAsInt();
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : ORDERS.values()) {
				if (o.get("userId").equals(userId)) {
					mine.add(o);
				}
			}
			return page(r, mine);
		});
		s.route("/smart/appUserOrder/findUserOrderByOrderId", r -> order(r.str("orderId")));
		s.route("/smart/appUserOrder/addEvaluate", r -> {
			Map<String, Object> o = order(r.str("orderId"));
			int score = r.content().has("evaluateScore") ? r.content().get("evaluateScore").getAsInt() : 0;
			String text = r.str("evaluateContent");
			if (score < 1 || score > 5 || (text != null && text.length() > 300)) {
				throw new JsonServer.Failure("2002", "评价内容不合法");
			}
			if (o.containsKey("evaluateScore")) {
				throw new JsonServer.Failure("0603", "订单已评价");
			}
			o.put("evaluateScore", score);
			o.put("evaluateContent", text == null ? "" : text);
			return null;
		});
		s.route("/smart/appUserOrder/updateUserOrderByOrderId", r -> {
			Map<String, Object> o = order(r.str("orderId"));
			o.put("payType", r.str("payType"));
			if (r.content().has("couponId") && !r.content().get("couponId").isJsonNull()) {
				o.put("couponId", r.content().get("couponId").getAsInt());
			}
			o.put("status", "confirmed");
			return o;
		});
		s.route("/smart/appWallet/addUserRecharge", r -> {
			double amount = r.content().get("rechargeAmount").getAsDouble();
			if (amount <= 0 || amount > 5000) {
				throw new JsonServer.Failure("2002", "充值金额不合法");
			}
			Map<String, Object> o = newOrder(r.content().get("userId").getAsInt(), 0, "充值", amount);
			o.put("type", "recharge");
			return o;
		});
		s.route("/smart/appWallet/orderPay", r -> {
			order(r.str("orderId"));
			throw new JsonServer.Failure("0601", "订单未支付");
		});
	}

	/** An order the service side placed for a user (what the chat's order form ends in). Returns its id. */
	public static String placeOrder(int userId, int merchantId, String merchantName, double amount) {
		return (String) newOrder(userId, merchantId, merchantName, amount).get("orderId");
	}

	public static Map<String, Object> orderState(String orderId) {
		return ORDERS.get(orderId);
	}

	/** A coupon the back end grants a user (status "0" unused, "1" used). */
	public static void grantCoupon(int userId, double amount, String merchant, String range, long deadTime) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("couponAccount", amount);
		c.put("deadTime", deadTime);
		c.put("status", "0");
		c.put("serviceProviderMerchantName", merchant);
		c.put("couponUsableRange", range);
		coupons(wallet(userId)).add(c);
	}

	/** A recharge the billing service completed (the app's own payments stay unpaid). */
	public static void topUp(int userId, double amount) {
		wallet(userId).put("balance", (Double) wallet(userId).get("balance") + amount);
	}

	public static String payPassword(int userId) {
		return (String) wallet(userId).get("payPassword");
	}

	private static Map<String, Object> newOrder(int userId, int merchantId, String merchantName, double amount) {
		Map<String, Object> o = new ConcurrentHashMap<String, Object>();
		o.put("orderId", "O" + NEXT_ORDER.incrementAndGet());
		o.put("userId", userId);
		o.put("serviceProviderMerchantId", merchantId);
		o.put("serviceProviderMerchantName", merchantName);
		o.put("amount", amount);
		o.put("status", "unpaid");
		ORDERS.put((String) o.get("orderId"), o);
		return o;
	}

	private static Map<String, Object> order(String orderId) throws JsonServer.Failure {
		Map<String, Object> o = orderId == null ? null : ORDERS.get(orderId);
		if (o == null) {
			throw new JsonServer.Failure("0602", "订单不存在");
		}
		return o;
	}

	private static Map<String, Object> wallet(JsonServer.Request r) throws JsonServer.Failure {
		if (!r.content().has("userId") || r.content().get("userId").isJsonNull()) {
			throw new JsonServer.Failure("0002", "userId is null");
		}
		return wallet(r.content().get("userId").getAsInt());
	}

	private static Map<String, Object> wallet(int userId) {
		return WALLETS.computeIfAbsent(userId, id -> {
			Map<String, Object> w = new ConcurrentHashMap<String, Object>();
			w.put("userId", id);
			w.put("balance", 0.0);
			w.put("bills", java.util.Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
			w.put("coupons", java.util.Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
			return w;
		});
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> bills(Map<String, Object> w) {
		return (List<Map<String, Object>>) w.get("bills");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> coupons(Map<String, Object> w) {
		return (List<Map<String, Object>>) w.get("coupons");
	}

	private static Map<String, Object> page(JsonServer.Request r, List<Map<String, Object>> all) {
		int size = r.content().has("pageSize") ? r.content().get("pageSize").getAsInt() : 10;
		int page = r.content().has("currentPage") ? r.content().get("currentPage").getAsInt() : 1;
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		synchronized (all) {
			int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
			out.put("totalCount", all.size());
			out.put("data", new ArrayList<Map<String, Object>>(all.subList(from, Math.min(all.size(), from + size))));
		}
		return out;
	}
}
