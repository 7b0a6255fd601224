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
import com.callator.smart360.view.EvaluateServiceActivity;
import com.callator.smart360.view.FreePaymentActivity;
import com.callator.smart360.view.PayPasswordActivity;
import com.callator.smart360.view.PayPasswordInputActivity;
import com.callator.smart360.view.PersonCardInputActivity;
import com.callator.smart360.view.RechargeAmountsInputActivity;
import com.callator.smart360.view.adapter.CashCouponAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	private static final int USER = 4711;

	@Before
	public void setUp() {
		StandIns.start();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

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
		pay.findViewById(R.id.pay_password_find_pwd_btn).performClick();
		Intent verify = shadowOf(pay).getNextStartedActivity();
		assertEquals(PersonCardInputActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals("verify", verify.getStringExtra("type"));

		PersonCardInputActivity card = start(PersonCardInputActivity.class, verify);
		((EditText) card.findViewById(R.id.person_card_input_value_et)).setText("110101199001011234");
		card.findViewById(R.id.person_card_input_next_btn).performClick();
		Intent input = shadowOf(card).getNextStartedActivity();
		assertEquals(PayPasswordInputActivity.class.getName(), input.getComponent().getClassName());

		PayPasswordInputActivity pwd = start(PayPasswordInputActivity.class, input);
		pwd.findViewById(R.id.pay_password_confirm_btn).performClick();
		assertEquals("confirm", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rechargeAmountMustBeAboveZeroAndAtMost5000AndFreePaymentToggles() {
		RechargeAmountsInputActivity recharge = start(RechargeAmountsInputActivity.class, null);
		EditText amount = (EditText) recharge.findViewById(R.id.recharge_amounts_input_et);
		amount.setText("0");
		recharge.findViewById(R.id.recharge_amounts_input_confirm_btn).performClick();
		assertEquals("充值金额不能为0", ShadowToast.getTextOfLatestToast());
		amount.setText("5000.01");
		recharge.findViewById(R.id.recharge_amounts_input_confirm_btn).performClick();
		assertEquals("单次充值金额不能高于5000元", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		amount.setText("5000");
		recharge.findViewById(R.id.recharge_amounts_input_confirm_btn).performClick();
		assertEquals(0, ShadowToast.shownToastCount());

		FreePaymentActivity free = start(FreePaymentActivity.class, null);
		((ToggleButton) free.findViewById(R.id.free_payment_wx_free_tg_btn)).setChecked(true);
		assertEquals("微信免密支付：开", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ratingAnOrderReachesTheServerOnceAndReturnsItsPosition() throws Exception {
		String orderId = WalletRoutes.placeOrder(USER, 11, "家政保洁", 70.0);
		Intent rate = new Intent().putExtra("EXTRA_KEY_ORDER_ID_STRING", orderId)
				.putExtra("EXTRA_KEY_MERCHANTID_INT", 11).putExtra("EXTRA_KEY_MERCHANTNAME_STRING", "家政保洁")
				.putExtra("EXTRA_KEY_ORDER_LIST_POSITION_INT", 3);
		EvaluateServiceActivity first = start(EvaluateServiceActivity.class, rate);
		first.findViewById(R.id.evaluate_service_3_score_iv).performClick();
		assertEquals("一般", ((TextView) first.findViewById(R.id.evaluate_service_score_desc_tv)).getText().toString());
		((EditText) first.findViewById(R.id.evaluate_service_text_et)).setText("准时，干净");
		first.findViewById(R.id.evaluate_service_send_btn).performClick();
		Engine.await(first::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		assertEquals(3, shadowOf(first).getResultIntent().getIntExtra("EXTRA_KEY_ORDER_LIST_POSITION_INT", -1));
		assertEquals(3, WalletRoutes.orderState(orderId).get("evaluateScore"));

		EvaluateServiceActivity again = start(EvaluateServiceActivity.class, rate);
		((EditText) again.findViewById(R.id.evaluate_service_text_et)).setText(new String(new char[301]).replace('\0', '好'));
		again.findViewById(R.id.evaluate_service_send_btn).performClick();
		assertEquals("输入不能大于300个字符", ShadowToast.getTextOfLatestToast());
		((EditText) again.findViewById(R.id.evaluate_service_text_et)).setText("再评一次");
		again.findViewById(R.id.evaluate_service_send_btn).performClick();
		Engine.await(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertEquals("准时，干净", WalletRoutes.orderState(orderId).get("evaluateContent"));
	}

	@Test
	public void walletAndOrderCallsAndCouponRows() throws Exception {
		WalletDao wallet = new WalletDao();
		wallet.setPassword(USER, "123456", null);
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
		CashCouponAdapter adapter = new CashCouponAdapter(host, coupons.getData(), CashCouponAdapter.TYPE_NOT_USED);
		String row = texts(adapter.getView(0, null, new ListView(host)));
		assertTrue(row, row.contains("家政保洁") && row.contains("全部服务"));
		assertEquals(0, wallet.findUselessCouponList(USER, 10, 1).getData().size());

		OrderDao orders = new OrderDao();
		orders.confirmRechargeOrder(USER, 100);
		String orderId = WalletRoutes.placeOrder(USER, 12, "洗衣洗鞋", 30.0);
		orders.findUserOrderByOrderId(orderId, USER);
		orders.confirmOrder(orderId, "wallet", null, null);
		assertEquals("confirmed", WalletRoutes.orderState(orderId).get("status"));
		assertEquals("wallet", WalletRoutes.orderState(orderId).get("payType"));
		try {
			orders.confirmRechargeOrder(USER, 0);
			fail("a recharge of 0 was accepted");
		} catch (Exception expected) {
			assertFalse(expected instanceof OrderException);
		}
	}
}
