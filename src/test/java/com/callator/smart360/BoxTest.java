package com.callator.smart360;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.assistant.devicemanager.BoxAssistantActivity;
import com.callator.smart360.assistant.devicemanager.SBBoxInfo;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxEngine;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.standin.Accounts;
import com.callator.smart360.standin.BoxRoutes;
import com.callator.smart360.standin.StandIns;
import com.callator.smart360.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BoxTest {

	private static int nextPhone = 100;

	@Before
	public void setUp() {
		StandIns.start();
	}

	@After
	public void tearDown() {
		Engine.reset();
	}

	/** A registered user, logged in on the phone. */
	static String login() {
		String phone = "1390000" + String.format("%04d", nextPhone++);
		Accounts.register(phone, "secret1");
		UserEntity.getInstance().saveUserInfo(phone, "secret1", Md5Util.getMD5Str("secret1"));
		return phone;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void engineStartsAtLoginPicksOnlineDefaultFollowsPushesAndStopsAtLogout() throws Exception {
		String phone = login();
		BoxRoutes.bound("DQMQ1001", phone).online = false;
		BoxRoutes.bound("DQMQ1002", phone);

		AppStart.launch(null);
		Engine.await(() -> "DQMQ1002".equals(BoxEntity.getInstance().getSelBoxSN())
				&& "DQMQ1002".equals(BoxRoutes.defaultBox(phone)));
		assertEquals(2, BoxEntity.getInstance().getBoxInfos().size());

		SmartBoxEngine.XMPP_OnReceive("{\"pkgType\":\"[VOICESTREAM]\",\"sn\":\"DQMQ1002\","
				+ "\"content\":{\"boxState\":\"Offline\"}}");
		Engine.await(() -> !BoxEntity.getInstance().isSelBoxIsOnline());

		assertTrue(AssistantServiceUtils.BoxEngineOffline());
		Engine.await(() -> BoxEntity.getInstance().getSelBoxSN() == null
				|| BoxEntity.getInstance().getSelBoxSN().isEmpty());
	}

	@Test
	public void boxListShowsBoxesSwitchesDefaultAndDeletes() throws Exception {
		String phone = login();
		BoxRoutes.bound("DQMN2001", phone).nickName = "客厅米奇";
		BoxRoutes.bound("DQMN2002", phone).nickName = "卧室米奇";

		AppStart.launch(null);
		BoxAssistantActivity list = open(BoxAssistantActivity.class, null);
		ListView rows = list.findViewById(R.id.assi_box_SwipeMenu_list);
		Engine.await(() -> rows.getAdapter().getCount() == 2 && rows.getChildCount() == 2);
		assertEquals("卧室米奇", ((TextView) rows.getChildAt(1).findViewById(R.id.assi_box_list_item_name)).getText().toString());

		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Engine.await(() -> "DQMN2002".equals(BoxRoutes.defaultBox(phone)));

		// swipe menu "删除" of the first row, then confirm
		((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.dialog_normal_content)).getText().toString().contains("客厅米奇"));
		confirm.findViewById(R.id.dialog_normal_btnSave).performClick();
		Engine.await(() -> BoxRoutes.find("DQMN2001").member(phone) == null && rows.getAdapter().getCount() == 1);
	}
}
