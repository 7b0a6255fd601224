package com.callator.smart360.view.talk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.AppStart;
import com.callator.smart360.Smart360Service;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.o2o.talker.SmackHelper;
import com.callator.smart360.standin.Accounts;
import com.callator.smart360.standin.StandIns;
import com.callator.smart360.standin.TalkService;
import com.callator.smart360.standin.XmppAccounts;
import com.callator.smart360.util.Md5Util;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat tab against the message API stand-in, the service's XMPP client and prosody (stubs/prosody/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {

	static final String PHONE = "13900000080";
	static final String PASSWORD = "talk80";

	private ServiceController<Smart360Service> service;

	@BeforeClass
	public static void backEnds() {
		StandIns.start();
		Accounts.register(PHONE, Md5Util.getMD5Str(PASSWORD));
		assertTrue("prosody is not running: stubs/prosody/start.sh", XmppAccounts.create(PHONE, PASSWORD));
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			service.destroy();
		}
		UserEntity.getInstance().saveUserInfo(null, null, null);
		await(() -> !TalkService.online(PHONE));
	}

	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Logged in, HomeActivity started; the service it starts runs as the platform would run it. */
	private Activity openChat() throws Exception {
		UserEntity.getInstance().saveUserInfo(PHONE, PASSWORD, Md5Util.getMD5Str(PASSWORD));
		Activity home = AppStart.launch(null);
		service = Robolectric.buildService(Smart360Service.class).create();
		await(() -> TalkService.online(PHONE));
		return home;
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void xmppSessionLogsInAndOut() throws Exception {
		openChat();
		assertTrue(SmackHelper.getHelper().isConnectionWoring());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("BROADCAST_ACTION_LOGIN_STATUS_CHANGE")
				.putExtra("EXTRA_KEY_LOGIN_STATUS_ISLOGIN_BOOLEAN", false));
		await(() -> !TalkService.online(PHONE));
	}

	@Test
	public void sentTextIsDeliveredAndAnswered() throws Exception {
		Activity home = openChat();
		EditText edit = home.findViewById(R.id.activity_talk_bottom_edit);
		edit.setText("你好");
		home.findViewById(R.id.activity_talk_bottom_send).performClick();
		View messages = home.findViewById(R.id.activity_talk_messages);
		await(() -> texts(messages).contains("收到：你好"));
		assertEquals("", edit.getText().toString());
		assertEquals("你好", TalkService.SENT.get(PHONE).get(0).get("data").getAsString());
	}
}
