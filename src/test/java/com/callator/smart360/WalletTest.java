/*
 * Robolectric tests of the wallet and order screens and of the WalletDao and OrderDao calls behind
 * them. StandIns.start() runs before each test. WalletRoutes seeds data (top-ups, coupons, orders)
 * and reads back the stored pay password and order fields after a screen or DAO call acts, so each
 * test compares what is shown or sent against that store. Screens are reached by clicking through
 * from the home screen (fromRightMenu, then next) or started directly with start(). Engine.await
 * is used wherever a result arrives asynchronously.
 */
package com.callator.smart360;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.briroto.R;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.exception.OrderException;
import com.callator.smart360.model.order.OrderDao;
import com.callator.smart360.model.wallet.CouponListPkg;
import com.callator.smart360.model.wallet.WalletDao;
import com.callator.smart360.standin.StandIns;
import com.callator.smart360.standin.WalletRoutes;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.Md5Util;
import com.callator.smart360.view.EvaluateServiceActivity;
import com.callator.smart360.view.FreePaymentActivity;
import com.callator.smart360.view.OrderListActivity;
import com.callator.smart360.view.PayPasswordActivity;
import com.callator.smart360.view.PayPasswordInputActivity;
import com.callator.smart360.view.PersonCardInputActivity;
import com.callator.smart360.view.PointsRuleActivity;
import com.callator.smart360.view.RechargeAmountsInputActivity;
import com.callator.smart360.view.WalletActivity;
import com.callator.smart360.view.adapter.CashCouponAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * User id for tests that call the DAOs or open screens without logging in; the log test uses
	 * 4712 instead, so its single coupon is not mixed with coupons granted to this id.
	 */
	private static final int USER = 4711;

	@Before
	public void setUp() {
		StandIns.start();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the create, start and resume callbacks; idling the main looper then runs
		// work posted during them, so views are filled before the test reads them.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/**
	 * Depth-first join of every TextView's text, each followed by "\n". The TextView check comes
	 * first, so a Button or EditText ends the descent, and views that are neither TextView nor
	 * ViewGroup add "". For example, an order row gives "家电维修\n88.00元  待支付\n评价服务\n".
	 */
	private static String texts(android.view.View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void payPasswordFlowGoesThroughVerifyToInput() {
		PayPasswordActivity pay = start(PayPasswordActivity.class, null);
		// The find-password button is expected to open card verification, marked by the "type"
		// extra "verify".
		pay.findViewById(R.id.pay_password_find_pwd_btn).performClick();
		Intent verify = shadowOf(pay).getNextStartedActivity();
		assertEquals(PersonCardInputActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals("verify", verify.getStringExtra("type"));

		// The captured intent is passed on, so the card screen starts with the same extras it
		// would get in the app.
		PersonCardInputActivity card = start(PersonCardInputActivity.class, verify);
		((EditText) card.findViewById(R.id.person_card_input_value_et)).setText("110101199001011234");
		card.findViewById(R.id.person_card_input_next_btn).performClick();
		Intent input = shadowOf(card).getNextStartedActivity();
		assertEquals(PayPasswordInputActivity.class.getName(), input.getComponent().getClassName());

		PayPasswordInputActivity pwd = start(PayPasswordInputActivity.class, input);
		// Confirming with no digits entered raises the six-digit prompt at once, so no wait is
		// needed before reading the toast.
		pwd.findViewById(R.id.pay_password_confirm_btn).performClick();
		assertEquals("请输入6位支付密码", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Takes the next started intent from the shadow, which removes it from the queue, checks its
	 * target class, then starts that activity with the same intent. If nothing was started, the
	 * intent is null and getComponent() throws.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	private static void clickRow(ListView list, int position) {
		// performItemClick needs a row view, so a fresh one is built from the adapter; the
		// position also serves as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Logged in, the right menu's 我的钱包 or 我的订单 row. */
	private static Activity fromRightMenu(int row) throws Exception {
		// The login is saved before the home screen launches, so the right menu rows act for a
		// logged-in user.
		UserEntity.getInstance().saveUserInfo("13900000019", "secret19", Md5Util.getMD5Str("secret19"));
		Activity home = AppStart.launch(null);
		home.findViewById(row).performClick();
		return home;
	}

	@Test
	public void walletFromTheRightMenuShowsBalanceAndCouponsAndOpensItsScreens() throws Exception {
		Activity home = fromRightMenu(R.id.main_right_menu_my_wallet_btn);
		// Balance and coupon are seeded before the wallet opens, so its first load sees them; the
		// coupon expires 86400000 ms (24 h) from now.
		WalletRoutes.topUp(UserEntity.getInstance().getUserId(), 12.5);
		WalletRoutes.grantCoupon(UserEntity.getInstance().getUserId(), 30, "洗衣洗鞋", "满100可用", System.currentTimeMillis() + 86400000L);
		WalletActivity wallet = next(home, WalletActivity.class);
		TextView balance = (TextView) wallet.findViewById(R.id.wallet_balance_tv);
		// 12.5 is expected back with two decimals, as "余额：12.50元".
		Engine.await(() -> "余额：12.50元".equals(balance.getText().toString()));
		ListView menu = (ListView) wallet.findViewById(R.id.list_view);
		// Row 1 opens a dialog listing the coupons, not an activity, so the dialog's list is read
		// instead of a started intent.
		clickRow(menu, 1);
		ListView coupons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.cash_coupon_listview);
		String row = texts(coupons.getAdapter().getView(0, null, coupons));
		assertTrue(row, row.contains("洗衣洗鞋") && row.contains("满100可用"));
		// Row 2 (支付密码): see payPasswordSetFromTheWalletThenChanged.
		Class<?>[] screens = {RechargeAmountsInputActivity.class, null, null, FreePaymentActivity.class, PointsRuleActivity.class};
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				clickRow(menu, i);
				// Reading the next started intent consumes it, so each pass checks only the screen
				// its own click opened.
				assertEquals(screens[i].getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void payPasswordSetFromTheWalletThenChanged() throws Exception {
		WalletActivity wallet = next(fromRightMenu(R.id.main_right_menu_my_wallet_btn), WalletActivity.class);
		int user = UserEntity.getInstance().getUserId();
		// The balance ending in 元 marks the wallet's load as done before the menu is used.
		Engine.await(() -> ((TextView) wallet.findViewById(R.id.wallet_balance_tv)).getText().toString().endsWith("元"));
		clickRow((ListView) wallet.findViewById(R.id.list_view), 2);
		// With no pay password set yet, row 2 goes to ID card verification first.
		PersonCardInputActivity card = next(wallet, PersonCardInputActivity.class);
		((EditText) card.findViewById(R.id.person_card_input_value_et)).setText("110101199001011234");
		card.findViewById(R.id.person_card_input_next_btn).performClick();
		PayPasswordInputActivity set = next(card, PayPasswordInputActivity.class);
		((EditText) set.findViewById(R.id.pay_password_input_et)).setText("123456");
		// Entering six digits stores the password without a confirm click; the stored value is
		// read back from WalletRoutes.
		Engine.await(() -> "123456".equals(WalletRoutes.payPassword(user)));

		// A new WalletActivity now finds a password set, so row 2 opens PayPasswordActivity
		// instead of card verification.
		WalletActivity again = start(WalletActivity.class, null);
		Engine.await(() -> ((TextView) again.findViewById(R.id.wallet_balance_tv)).getText().toString().endsWith("元"));
		clickRow((ListView) again.findViewById(R.id.list_view), 2);
		PayPasswordActivity menu = next(again, PayPasswordActivity.class);
		menu.findViewById(R.id.pay_password_modify_pwd_btn).performClick();
		PayPasswordInputActivity modify = next(menu, PayPasswordInputActivity.class);
		EditText digits = (EditText) modify.findViewById(R.id.pay_password_input_et);
		digits.setText("000000");
		modify.findViewById(R.id.pay_password_confirm_btn).performClick();
		// A wrong old password is refused with the error toast, and the field stays in use.
		Engine.await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		digits.setText("123456");
		modify.findViewById(R.id.pay_password_confirm_btn).performClick();
		// The right old password is accepted, and the cleared field signals that the new password
		// is wanted next.
		Engine.await(() -> digits.getText().length() == 0);
		digits.setText("654321");
		modify.findViewById(R.id.pay_password_confirm_btn).performClick();
		// The new password must be stored and the input screen must finish.
		Engine.await(() -> "654321".equals(WalletRoutes.payPassword(user)) && modify.isFinishing());

		// Forgotten: the bound card, then a new password.
		menu.findViewById(R.id.pay_password_find_pwd_btn).performClick();
		PersonCardInputActivity verify = next(menu, PersonCardInputActivity.class);
		((EditText) verify.findViewById(R.id.person_card_input_value_et)).setText("110101199001011234");
		verify.findViewById(R.id.person_card_input_next_btn).performClick();
		PayPasswordInputActivity recover = next(verify, PayPasswordInputActivity.class);
		((EditText) recover.findViewById(R.id.pay_password_input_et)).setText("112233");
		recover.findViewById(R.id.pay_password_confirm_btn).performClick();
		Engine.await(() -> "112233".equals(WalletRoutes.payPassword(user)) && recover.isFinishing());
	}

	@Test
	public void ordersFromTheRightMenuAreRated() throws Exception {
		Activity home = fromRightMenu(R.id.main_right_menu_my_order_btn);
		String orderId = WalletRoutes.placeOrder(UserEntity.getInstance().getUserId(), 13, "家电维修", 88.0);
		OrderListActivity orders = next(home, OrderListActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.list_view);
		Engine.await(() -> list.getAdapter() != null);
		// Row text is the service name, then price with status, then the rate button's label, in
		// view order.
		assertEquals("家电维修\n88.00元  待支付\n评价服务\n", texts(list.getAdapter().getView(0, null, list)));
		clickRow(list, 0);
		EvaluateServiceActivity rate = next(orders, EvaluateServiceActivity.class);
		rate.findViewById(R.id.evaluate_service_send_btn).performClick();
		// Sending without choosing a score is expected to store a score of 5.
		Engine.await(() -> Integer.valueOf(5).equals(WalletRoutes.orderState(orderId).get("evaluateScore")));
	}

	@Test
	public void rechargeAmountMustBeAboveZeroAndAtMost5000ThenPlacesARechargeOrderAndFreePaymentToggles() throws Exception {
		RechargeAmountsInputActivity recharge = start(RechargeAmountsInputActivity.class, null);
		EditText amount = (EditText) recharge.findViewById(R.id.recharge_amounts_input_et);
		amount.setText("0");
		recharge.findViewById(R.id.recharge_amounts_input_confirm_btn).performClick();
		// "0" is refused before any order is placed.
		assertEquals("充值金额不能为0", ShadowToast.getTextOfLatestToast());
		amount.setText("5000.01");
		recharge.findViewById(R.id.recharge_amounts_input_confirm_btn).performClick();
		assertEquals("单次充值金额不能高于5000元", ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		// After waiting 500 ms and idling the looper, the latest toast is still the limit message,
		// so the refused amount led to no later toast.
		assertEquals("单次充值金额不能高于5000元", ShadowToast.getTextOfLatestToast());
		// 5000 itself is accepted: the upper bound is inclusive.
		amount.setText("5000");
		recharge.findViewById(R.id.recharge_amounts_input_confirm_btn).performClick();
		Engine.await(() -> ShadowToast.getTextOfLatestToast().startsWith("充值订单已提交：O"));
		// The toast carries the new order id, which starts with "O"; cutting off the fixed prefix
		// leaves the id.
		String orderId = ShadowToast.getTextOfLatestToast().substring("充值订单已提交：".length());
		assertEquals("recharge", WalletRoutes.orderState(orderId).get("type"));
		// The amount is stored as a double, 5000.0.
		assertEquals(5000.0, WalletRoutes.orderState(orderId).get("amount"));

		FreePaymentActivity free = start(FreePaymentActivity.class, null);
		((ToggleButton) free.findViewById(R.id.free_payment_wx_free_tg_btn)).setChecked(true);
		assertEquals("微信免密支付：开", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ratingAnOrderReachesTheServerOnceAndReturnsItsPosition() throws Exception {
		String orderId = WalletRoutes.placeOrder(USER, 11, "家政保洁", 70.0);
		// The extras that the order list would pass: order id, merchant id 11, merchant name, and
		// list position 3.
		Intent rate = new Intent().putExtra("EXTRA_KEY_ORDER_ID_STRING", orderId)
				.putExtra("EXTRA_KEY_MERCHANTID_INT", 11).putExtra("EXTRA_KEY_MERCHANTNAME_STRING", "家政保洁")
				.putExtra("EXTRA_KEY_ORDER_LIST_POSITION_INT", 3);
		EvaluateServiceActivity first = start(EvaluateServiceActivity.class, rate);
		// The third star sets score 3 and its description "一般".
		first.findViewById(R.id.evaluate_service_3_score_iv).performClick();
		assertEquals("一般", ((TextView) first.findViewById(R.id.evaluate_service_score_desc_tv)).getText().toString());
		((EditText) first.findViewById(R.id.evaluate_service_text_et)).setText("准时，干净");
		first.findViewById(R.id.evaluate_service_send_btn).performClick();
		Engine.await(first::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		// The result hands back list position 3, so the caller can update that row.
		assertEquals(3, shadowOf(first).getResultIntent().getIntExtra("EXTRA_KEY_ORDER_LIST_POSITION_INT", -1));
		assertEquals(3, WalletRoutes.orderState(orderId).get("evaluateScore"));

		EvaluateServiceActivity again = start(EvaluateServiceActivity.class, rate);
		((EditText) again.findViewById(R.id.evaluate_service_text_et)).setText(new String(new char[301]).replace('\0', '好'));
		again.findViewById(R.id.evaluate_service_send_btn).performClick();
		assertEquals("输入不能大于300个字符", ShadowToast.getTextOfLatestToast());
		((EditText) again.findViewById(R.id.evaluate_service_text_et)).setText("再评一次");
		again.findViewById(R.id.evaluate_service_send_btn).performClick();
		// A second rating of the same order fails with "操作失败"; the screen stays open and the first
		// rating's content is kept.
		Engine.await(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertEquals("准时，干净", WalletRoutes.orderState(orderId).get("evaluateContent"));
	}

	@Test
	public void walletAnswersAreNotWrittenToTheLocalLog() throws Exception {
		// The coupon goes to user 4712, so exactly one unused coupon comes back.
		WalletRoutes.grantCoupon(4712, 30, "上门维修", "全部服务", System.currentTimeMillis() + 86400000L);
		assertEquals(1, new WalletDao().findNotUsedCouponList(4712, 10, 1, null).getData().size());
		File log = new File(Smart360Application.instance.getFilesDir(), "smart360_log.txt");
		// The log file is read whole and must not contain the coupon's text; readAllBytes throws
		// if the file does not exist, so the file must exist too.
		assertFalse(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("上门维修"));
	}

	@Test
	public void walletAndOrderCallsAndCouponRows() throws Exception {
		WalletDao wallet = new WalletDao();
		// The DAO sends the password with the ID card number; the stored password is checked
		// through WalletRoutes.
		wallet.setPassword(USER, "123456", "110101199001011234");
		assertEquals("123456", WalletRoutes.payPassword(USER));
		wallet.verifyPassword(USER, "123456", null);
		try {
			wallet.verifyPassword(USER, "654321", null);
			fail("wrong pay password accepted");
		} catch (Exception expected) {
			assertEquals("com.callator.smart360.exception.PasswordNotOKException", expected.getClass().getName());
		}

		WalletRoutes.grantCoupon(USER, 20, "家政保洁", "全部服务", System.currentTimeMillis() + 86400000L);
		CouponListPkg coupons = wallet.findNotUsedCouponList(USER, 10, 1, null);
		BaseActivity host = start(PayPasswordActivity.class, null);
		// A real activity is used as the adapter's context, so getView can inflate its row layout.
		CashCouponAdapter adapter = new CashCouponAdapter(host, coupons.getData(), CashCouponAdapter.TYPE_NOT_USED);
		String row = texts(adapter.getView(0, null, new ListView(host)));
		assertTrue(row, row.contains("家政保洁") && row.contains("全部服务"));
		// The only coupon is unused and unexpired, so the list of unusable coupons is empty.
		assertEquals(0, wallet.findUselessCouponList(USER, 10, 1).getData().size());

		OrderDao orders = new OrderDao();
		// A recharge of 100 goes first, before an order is placed.
		orders.confirmRechargeOrder(USER, 100);
		String orderId = WalletRoutes.placeOrder(USER, 12, "洗衣洗鞋", 30.0);
		orders.findUserOrderByOrderId(orderId, USER);
		// Confirming with pay type "wallet" should store status "confirmed" and that pay type.
		orders.confirmOrder(orderId, "wallet", null, null);
		assertEquals("confirmed", WalletRoutes.orderState(orderId).get("status"));
		assertEquals("wallet", WalletRoutes.orderState(orderId).get("payType"));
		try {
			// A recharge of 0 must fail, but with an exception other than OrderException.
			orders.confirmRechargeOrder(USER, 0);
			fail("a recharge of 0 was accepted");
		} catch (Exception expected) {
			assertFalse(expected instanceof OrderException);
		}
	}
}
