/*
 * Drives the box flows of the app end to end under Robolectric: each test logs a user in, fakes
 * the phone's Wi-Fi where the flow needs it, launches the app through AppStart so its engine
 * starts, and then opens the flow's activities and clicks their views. Boxes and their bindings
 * live in BoxRoutes and Accounts, which the assertions read back. Box hardware on the LAN is
 * played by LanBox, or in one test by a raw socket. The app answers on its own threads, so results
 * are polled with Engine.await; started() does the same for activity launches, and tearDown resets
 * Engine after each test.
 */
package com.callator.smart360;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.assistant.devicemanager.BoxAddActivity;
import com.callator.smart360.assistant.devicemanager.BoxAddWithApHotActivity;
import com.callator.smart360.assistant.devicemanager.BoxAssistantActivity;
import com.callator.smart360.assistant.devicemanager.BoxConfigAreaActivity;
import com.callator.smart360.assistant.devicemanager.BoxInfoDetailActivity;
import com.callator.smart360.assistant.devicemanager.BoxMgrUserActivity;
import com.callator.smart360.assistant.devicemanager.SBBoxInfo;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxEngine;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.standin.Accounts;
import com.callator.smart360.standin.BoxRoutes;
import com.callator.smart360.standin.LanBox;
import com.callator.smart360.standin.StandIns;
import com.callator.smart360.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BoxTest {

	/**
	 * Number part of the next login's phone; it only grows, so two logins in one test get two
	 * different users.
	 */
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
		// The first call gives "13900000100" and the next "13900000101"; %04d pads to four digits,
		// which keeps the number at eleven digits until nextPhone passes 9999.
		String phone = "1390000" + String.format("%04d", nextPhone++);
		// The account must exist in Accounts before the app acts as this user, since the app is
		// only told the phone and password locally.
		Accounts.register(phone, "secret1");
		// Stores phone, password and the MD5 of the password as the app's current user; calling it
		// again for a known phone switches users without registering.
		UserEntity.getInstance().saveUserInfo(phone, "secret1", Md5Util.getMD5Str("secret1"));
		return phone;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views and first
		// requests exist on return.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The phone on the home Wi-Fi, with this machine's address; the app holds its manifest's permissions. */
	static void homeWifi(String ssid) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Grants every permission the app's manifest requests, read back from the package info, so
		// Wi-Fi and network calls aren't refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager().getPackageInfo(
				app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
		// the app keeps the first WifiManager it met in a static; each test runs a new application
		java.lang.reflect.Field cached = com.callator.smart360.assistant.common.AssiUtils.Phone.class.getDeclaredField("wifi");
		cached.setAccessible(true);
		// Clearing the static makes the app fetch the WifiManager of this test's application,
		// whose shadow is set up below.
		cached.set(null, null);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// This SSID is what the add screens prefill as the home network name.
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("11:22:33:44:55:66");
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x00ffffff;
		shadowOf(wifi).setDhcpInfo(dhcp);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network, set both as the active one and as the TYPE_WIFI entry, so
		// either lookup sees the phone on Wi-Fi.
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(net);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
	}

	static Intent started(Activity from, Class<?> type) throws Exception {
		// A one-element array so the lambda can hand the match back out.
		Intent[] found = new Intent[1];
		Engine.await(() -> {
			// Each check first runs up to 100 ms of main-looper work, letting queued callbacks
			// start activities.
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Intent i;
			// Drains every launch recorded so far; the last one of the wanted class is kept and
			// the others are dropped.
			while ((i = shadowOf(from).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		// Holds the launch Intent of the wanted activity, ready to be passed to open().
		return found[0];
	}

	/** The add flow's last step: name and environment of the new box, saved on the DeviceServer. */
	static void nameIt(Intent config, String sn) throws Exception {
		// Opens the area screen with the Intent the add flow launched it with, which carries what
		// it needs about the new box.
		BoxConfigAreaActivity area = open(BoxConfigAreaActivity.class, config);
		((EditText) area.findViewById(R.id.config_box_name_edt)).setText("小米奇");
		area.findViewById(R.id.config_box_select_img).performClick();
		// The select image shows a dialog of environments; clicking its company entry chooses the
		// value checked below.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_area_company).performClick();
		area.findViewById(R.id.config_box_save_btn).performClick();
		// Both the server-side nick name and the screen finishing are awaited, since the save
		// answers asynchronously.
		Engine.await(() -> "小米奇".equals(BoxRoutes.find(sn).nickName) && area.isFinishing());
		assertEquals("公司", BoxRoutes.find(sn).environment);
		// The area screen ends with result code 2 after a successful save.
		assertEquals(2, shadowOf(area).getResultCode());
	}

	@Test
	public void addBoxByEspTouchBindsAndNamesIt() throws Exception {
		String phone = login();
		homeWifi("home");
		// A fake box on the LAN that answers both the EspTouch and the hotspot way of being
		// configured.
		LanBox box = new LanBox("DQDB3001").espTouchAndAp();
		try {
			// Launching the app starts its engine and services that the add flow depends on.
			AppStart.launch(null);
			BoxAddWithApHotActivity add = open(BoxAddWithApHotActivity.class, null);
			// The name field is prefilled with the SSID set by homeWifi.
			assertEquals("home", ((EditText) add.findViewById(R.id.add_box_wifi_name_edt)).getText().toString());
			((EditText) add.findViewById(R.id.add_box_wifi_psw_edt)).setText("wifipass");
			add.findViewById(R.id.add_box_save_btn).performClick();
			// Reaching the area screen means the box was configured and bound.
			Intent config = started(add, BoxConfigAreaActivity.class);
			// The user who adds a box is bound to it as ADMIN.
			assertEquals("ADMIN", BoxRoutes.find("DQDB3001").member(phone).role);
			assertEquals("wifipass", box.password);
			// The box learned the home password and the phone of the adding user from the app.
			assertEquals(phone, box.phone);
			nameIt(config, "DQDB3001");
		} finally {
			// Stops the fake box even when an assertion fails.
			box.stop();
		}
	}

	@Test
	public void addingABoxAlreadyBoundFailsToTheFailurePageWhichSwitchesToSmartLink() throws Exception {
		String phone = login();
		homeWifi("home");
		// The box is already bound to this user before the add flow starts, so binding it again
		// fails.
		BoxRoutes.bound("DQDB3004", phone);
		LanBox box = new LanBox("DQDB3004").espTouchAndAp();
		try {
			AppStart.launch(null);
			BoxAddWithApHotActivity add = open(BoxAddWithApHotActivity.class, null);
			((EditText) add.findViewById(R.id.add_box_wifi_psw_edt)).setText("wifipass");
			add.findViewById(R.id.add_box_save_btn).performClick();
			Intent failed = started(add, com.callator.smart360.assistant.devicemanager.BoxAddFailActivity.class);
			// The failure page is told which way of configuring was tried, here type 2.
			assertEquals(2, failed.getIntExtra("EXTRA_KEY_BOX_CONFIG_TYPE", 0));
			Activity fail = open(com.callator.smart360.assistant.devicemanager.BoxAddFailActivity.class, failed);
			// The switch button opens the guide for the other way, type 1, whose next step is
			// BoxAddActivity.
			fail.findViewById(R.id.box_add_fail_switch_type_btn).performClick();
			Intent guide = shadowOf(fail).getNextStartedActivity();
			assertEquals(1, guide.getIntExtra("EXTRA_KEY_BOX_CONFIG_TYPE", 0));
			Activity smartLinkGuide = open(com.callator.smart360.assistant.devicemanager.BoxAddGuideActivity.class, guide);
			smartLinkGuide.findViewById(R.id.box_add_guide_next_btn).performClick();
			assertEquals(BoxAddActivity.class.getName(),
					shadowOf(smartLinkGuide).getNextStartedActivity().getComponent().getClassName());
		} finally {
			box.stop();
		}
	}

	@Test
	public void addBoxThroughItsHotspotFromTheApGuide() throws Exception {
		String phone = login();
		homeWifi("home");
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo home = wifi.getConnectionInfo();
		android.net.wifi.WifiConfiguration saved = new android.net.wifi.WifiConfiguration();
		// Wi-Fi configurations quote their SSID; adding one gives the home network an id, set on
		// the connection info so the app can rejoin it.
		saved.SSID = "\"home\"";
		shadowOf(home).setNetworkId(wifi.addNetwork(saved));
		android.net.wifi.ScanResult hotspot = new android.net.wifi.ScanResult();
		hotspot.SSID = "alex-ap";
		hotspot.capabilities = "[WPA2-PSK-CCMP][ESS]";
		android.net.wifi.ScanResult homeAp = new android.net.wifi.ScanResult();
		homeAp.SSID = "home";
		homeAp.capabilities = "[WPA2-PSK-CCMP][ESS]";
		// The scan lists the home network and the box's hotspot, both WPA2.
		shadowOf(wifi).setScanResults(java.util.Arrays.asList(homeAp, hotspot));
		LanBox box = new LanBox("DQMQ3003").espTouchAndAp();
		try {
			AppStart.launch(null);
			Activity guide = open(com.callator.smart360.assistant.devicemanager.BoxAddGuideActivity.class,
					new Intent().putExtra("EXTRA_KEY_BOX_CONFIG_TYPE", 2));
			guide.findViewById(R.id.box_add_guide_next_btn).performClick();
			BoxAddWithApHotActivity add = open(BoxAddWithApHotActivity.class,
					shadowOf(guide).getNextStartedActivity());
			((EditText) add.findViewById(R.id.add_box_wifi_psw_edt)).setText("wifipass");
			add.findViewById(R.id.add_box_save_btn).performClick();
			// the platform joins the box's hotspot, then the home Wi-Fi again
			Engine.await(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
			WifiInfo ap = ShadowWifiInfo.newInstance();
			shadowOf(ap).setSSID("alex-ap");
			shadowOf(wifi).setConnectionInfo(ap);
			// The box records the SSID it was told to join; seeing "home" means the app sent the
			// network details over the hotspot.
			Engine.await(() -> "home".equals(box.ssid));
			// Switching back to the home network lets the app finish the bind through the server.
			shadowOf(wifi).setConnectionInfo(home);
			Intent config = started(add, BoxConfigAreaActivity.class);
			// The box must also have received the app's confirmation step.
			assertTrue(box.confirmed);
			assertEquals("wifipass", box.password);
			assertEquals("ADMIN", BoxRoutes.find("DQMQ3003").member(phone).role);
		} finally {
			box.stop();
		}
	}

	@Test
	public void addBoxBySmartLinkBindsThroughTheEngine() throws Exception {
		String phone = login();
		homeWifi("home");
		// A fake box that answers only the Cooee (SmartLink) way.
		LanBox box = new LanBox("DQSP3002").cooee();
		try {
			AppStart.launch(null);
			Bundle b = new Bundle();
			b.putBoolean("isModify", false);
			// isModify false makes BoxAddActivity add a new box; the network type tells it the
			// phone is on Wi-Fi.
			b.putInt("KEY_NETWORK_TYPE", ConnectivityManager.TYPE_WIFI);
			BoxAddActivity add = open(BoxAddActivity.class, new Intent().putExtra("KEY_BUNDLE", b));
			assertEquals("home", ((EditText) add.findViewById(R.id.add_box_wifi_name_edt)).getText().toString());
			((EditText) add.findViewById(R.id.add_box_wifi_psw_edt)).setText("wifipass");
			add.findViewById(R.id.add_box_save_btn).performClick();
			started(add, BoxConfigAreaActivity.class);
			// Only membership is checked here, not the role.
			assertTrue(BoxRoutes.find("DQSP3002").member(phone) != null);
			assertEquals("wifipass", box.password);
			assertEquals(phone, box.phone);
		} finally {
			box.stop();
		}
	}

	@Test
	public void aBoxReplyThatArrivesInTwoPiecesIsReadWhole() throws Exception {
		String phone = login();
		homeWifi("home");
		// The box exists online on the server, but no LanBox runs; the test plays the box itself
		// over sockets.
		BoxRoutes.online("DQSP3009", "home");
		// The port is 0, so the system picks a free port; it plays the endpoint the app is told to
		// contact after the box's reply.
		try (java.net.ServerSocket user = new java.net.ServerSocket(0)) {
			AppStart.launch(null);
			Bundle b = new Bundle();
			b.putBoolean("isModify", false);
			b.putInt("KEY_NETWORK_TYPE", ConnectivityManager.TYPE_WIFI);
			BoxAddActivity add = open(BoxAddActivity.class, new Intent().putExtra("KEY_BUNDLE", b));
			((EditText) add.findViewById(R.id.add_box_wifi_psw_edt)).setText("wifipass");
			add.findViewById(R.id.add_box_save_btn).performClick();
			java.net.Socket box = null;
			// The app opens port 8300 after the save click; up to 50 tries 100 ms apart give it
			// about 5 s.
			for (int i = 0; box == null && i < 50; i++) {
				try {
					box = new java.net.Socket("127.0.0.1", 8300);
				} catch (java.io.IOException notYet) {
					Thread.sleep(100);
				}
			}
			try (java.net.Socket s = box) {
				// The reply is sent in two writes with a pause, so the app's first read may see
				// only part of it and must wait for the rest.
				s.getOutputStream().write("connect wifi success#_@#!DQSP3009".getBytes("UTF-8"));
				s.getOutputStream().flush();
				Thread.sleep(300);
				// The second part carries the address and port of the user socket opened above.
				s.getOutputStream().write(("#_@#!127.0.0.1#_@#!" + user.getLocalPort()).getBytes("UTF-8"));
				s.getOutputStream().flush();
				// Ten seconds for the app to connect; accept() throws on timeout and fails the
				// test.
				user.setSoTimeout(10000);
				try (java.net.Socket u = user.accept()) {
					String line = new java.io.BufferedReader(new java.io.InputStreamReader(u.getInputStream())).readLine();
					// The app's first line to that endpoint carries the logged-in phone.
					assertTrue(line, line.contains(phone));
				}
			}
			started(add, BoxConfigAreaActivity.class);
			assertTrue(BoxRoutes.find("DQSP3009").member(phone) != null);
		}
	}

	@Test
	public void engineStartsAtLoginPicksOnlineDefaultFollowsPushesAndStopsAtLogout() throws Exception {
		String phone = login();
		// Two boxes bound, the first marked offline, so the engine must pick the online one as the
		// selected and default box.
		BoxRoutes.bound("DQMQ1001", phone).online = false;
		BoxRoutes.bound("DQMQ1002", phone);

		AppStart.launch(null);
		Engine.await(() -> "DQMQ1002".equals(BoxEntity.getInstance().getSelBoxSN())
				&& "DQMQ1002".equals(BoxRoutes.defaultBox(phone)));
		// Both bound boxes are listed, including the offline one.
		assertEquals(2, BoxEntity.getInstance().getBoxInfos().size());

		// A push as the engine receives it, reporting the selected box offline.
		SmartBoxEngine.XMPP_OnReceive("{\"pkgType\":\"[VOICESTREAM]\",\"sn\":\"DQMQ1002\","
				+ "\"content\":{\"boxState\":\"Offline\"}}");
		Engine.await(() -> !BoxEntity.getInstance().isSelBoxIsOnline());

		// Stopping the engine returns true; afterwards the selected box is cleared, as at logout.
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
		// The first bound box becomes the default here once the engine has started.
		Engine.await(() -> "DQMN2001".equals(BoxRoutes.defaultBox(phone)));
		BoxAssistantActivity list = open(BoxAssistantActivity.class, null);
		ListView rows = list.findViewById(R.id.assi_box_SwipeMenu_list);
		// Both the adapter count and the laid-out rows are awaited, since the rows are read by
		// index next.
		Engine.await(() -> rows.getAdapter().getCount() == 2 && rows.getChildCount() == 2);
		assertEquals("卧室米奇", ((TextView) rows.getChildAt(1).findViewById(R.id.assi_box_list_item_name)).getText().toString());

		// Clicking the second row makes its box the default on the server.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Engine.await(() -> "DQMN2002".equals(BoxRoutes.defaultBox(phone)));

		// swipe menu "删除" of the default box's row, then confirm: the other box becomes the default
		((ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
		// The confirmation must name the box about to be deleted.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.dialog_normal_content)).getText().toString().contains("卧室米奇"));
		confirm.findViewById(R.id.dialog_normal_btnSave).performClick();
		// Deleting unbinds this user on the server and drops the row; the remaining box then
		// becomes selected and default.
		Engine.await(() -> BoxRoutes.find("DQMN2002").member(phone) == null && rows.getAdapter().getCount() == 1);
		Engine.await(() -> "DQMN2001".equals(BoxEntity.getInstance().getSelBoxSN())
				&& "DQMN2001".equals(BoxRoutes.defaultBox(phone)));

		list.findViewById(R.id.titl_right_img).performClick();
		// The title's right image opens a popup whose scan button leads to the scan guide.
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.assi_box_scan_btn).performClick();
		assertEquals(com.callator.smart360.assistant.devicemanager.BoxScanGuideActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openBoxListShowsABoxGoingOffline() throws Exception {
		String phone = login();
		BoxRoutes.bound("DQMN2101", phone);
		AppStart.launch(null);
		Engine.await(() -> "DQMN2101".equals(BoxEntity.getInstance().getSelBoxSN()));
		BoxAssistantActivity list = open(BoxAssistantActivity.class, null);
		ListView rows = list.findViewById(R.id.assi_box_SwipeMenu_list);
		// One row must be laid out before the push, so the update has to reach an open list.
		Engine.await(() -> rows.getChildCount() == 1);
		SmartBoxEngine.XMPP_OnReceive("{\"pkgType\":\"[VOICESTREAM]\",\"sn\":\"DQMN2101\",\"content\":{\"boxState\":\"Offline\"}}");
		// The row's on/off label changes to the offline text without reopening the list.
		Engine.await(() -> "离线".equals(((TextView) rows.getChildAt(0).findViewById(R.id.assi_box_list_item_onoff)).getText().toString()));
	}

	/** A box of the user, once the engine has set the default box; the detail screen of it. */
	static BoxInfoDetailActivity detailOf(String sn) throws Exception {
		// Launching and waiting until the engine's selected box equals the server's default makes
		// the box list in BoxEntity current.
		AppStart.launch(null);
		String phone = UserEntity.getInstance().getUserPhone();
		Engine.await(() -> BoxRoutes.defaultBox(phone) != null
				&& BoxRoutes.defaultBox(phone).equals(BoxEntity.getInstance().getSelBoxSN()));
		SBBoxInfo info = null;
		// Keeps the last matching entry; with no match info stays null and the detail screen gets
		// no box.
		for (SBBoxInfo i : BoxEntity.getInstance().getBoxInfos()) {
			info = sn.equals(i.mSn) ? i : info;
		}
		Bundle b = new Bundle();
		b.putSerializable("KEY_BOX_INFO", info);
		BoxInfoDetailActivity detail = open(BoxInfoDetailActivity.class, new Intent().putExtra("KEY_BUNDLE", b));
		// The detail screen shows the serial it was opened with.
		assertEquals(sn, ((TextView) detail.findViewById(R.id.sn_txt)).getText().toString());
		return detail;
	}

	@Test
	public void boxDetailChangesTheBoxWifiAndRemovesAUser() throws Exception {
		String phone = login();
		// A second account bound to DQMQ4002 gives that box two members for the user list below.
		Accounts.register("13911114001", "secret1");
		BoxRoutes.bound("DQMQ4001", phone);
		BoxRoutes.bound("DQMQ4002", phone);
		BoxRoutes.bound("DQMQ4002", "13911114001");
		// the detail of the box that is not the default one
		BoxInfoDetailActivity detail = detailOf("DQMQ4002");

		detail.findViewById(R.id.box_info_detail_net_btn).performClick();
		BoxAddActivity modify = open(BoxAddActivity.class, shadowOf(detail).getNextStartedActivity());
		// Saving before a network is picked shows an error toast instead of changing anything.
		modify.findViewById(R.id.add_box_save_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("选择的WiFi信息有误，请重新选择", ShadowToast.getTextOfLatestToast());
		modify.findViewById(R.id.add_box_wifi_select_img).performClick();
		// The select image opens a dialog listing SSIDs, loaded asynchronously, hence the wait for
		// one entry.
		ListView ssids = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lis);
		Engine.await(() -> ssids.getAdapter().getCount() == 1);
		ssids.performItemClick(null, 0, 0);
		assertEquals("home", ((EditText) modify.findViewById(R.id.add_box_wifi_name_edt)).getText().toString());
		((EditText) modify.findViewById(R.id.add_box_wifi_name_edt)).setText("office");
		((EditText) modify.findViewById(R.id.add_box_wifi_psw_edt)).setText("officepass");
		modify.findViewById(R.id.add_box_save_btn).performClick();
		Engine.await(modify::isFinishing);
		// Only the box being edited changes; the other box keeps the home SSID.
		assertEquals("officepass", BoxRoutes.find("DQMQ4002").password);
		assertEquals("home", BoxRoutes.find("DQMQ4001").ssid);
		// reopened from the box list, the detail shows the new network
		BoxAssistantActivity list = open(BoxAssistantActivity.class, null);
		ListView boxes = list.findViewById(R.id.assi_box_SwipeMenu_list);
		Engine.await(() -> boxes.getChildCount() == 2);
		// The right part of the second row opens that box's detail.
		boxes.getChildAt(1).findViewById(R.id.assi_box_list_right_layout).performClick();
		Activity again = open(BoxInfoDetailActivity.class, shadowOf(list).getNextStartedActivity());
		// The freshly opened detail reads the new network, not the value held when the first
		// detail opened.
		assertEquals("office", ((TextView) again.findViewById(R.id.network_txt)).getText().toString());

		detail.findViewById(R.id.box_info_detail_users_btn).performClick();
		BoxMgrUserActivity users = open(BoxMgrUserActivity.class, shadowOf(detail).getNextStartedActivity());
		ListView rows = users.findViewById(R.id.assi_box_SwipeMenu_list);
		// Two members: this user and the second account.
		Engine.await(() -> rows.getChildCount() == 2);
		((ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_btnSave).performClick();
		Engine.await(() -> BoxRoutes.find("DQMQ4002").member("13911114001") == null && rows.getAdapter().getCount() == 1);
		// Removing one user keeps the current user bound.
		assertTrue(BoxRoutes.find("DQMQ4002").member(phone) != null);
	}

	@Test
	public void boxQrCodeShownByOneUserBindsTheScanningUser() throws Exception {
		login();
		BoxRoutes.bound("DQMQ5001", UserEntity.getInstance().getUserPhone());
		BoxInfoDetailActivity detail = detailOf("DQMQ5001");
		detail.findViewById(R.id.qrcode_layout).performClick();
		Activity qr = open(com.callator.smart360.assistant.devicemanager.BoxQRCodeShowActivity.class,
				shadowOf(detail).getNextStartedActivity());
		// The code the detail page draws, read back to be shown to the camera later.
		android.graphics.Bitmap code = ((android.graphics.drawable.BitmapDrawable)
				((android.widget.ImageView) qr.findViewById(R.id.assi_qrcode_img)).getDrawable()).getBitmap();

		// the first user logs out, another one logs in on this phone
		AssistantServiceUtils.BoxEngineOffline();
		Engine.await(() -> TextUtils.isEmpty(BoxEntity.getInstance().getSelBoxSN()));
		String other = login();
		// The engine is started again for the new user, as at login.
		AssistantServiceUtils.BoxEngineCreate();
		Activity guide = open(com.callator.smart360.assistant.devicemanager.BoxScanGuideActivity.class, null);
		guide.findViewById(R.id.scan_guid_btn_next).performClick();
		com.callator.smart360.assistant.scan.CaptureActivity capture = open(
				com.callator.smart360.assistant.scan.CaptureActivity.class, shadowOf(guide).getNextStartedActivity());
		// the camera hands over a preview frame (NV21) showing the code
		int w = code.getWidth(), h = code.getHeight();
		// NV21 holds w*h luma bytes then w*h/2 chroma bytes; for 200x200 that is 40000 + 20000 =
		// 60000. Chroma 128 is neutral, so only luma carries the image.
		byte[] frame = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = code.getPixel(x, y);
				// Luma is the mean of red, green and blue: a black pixel gives 0, a white one
				// (255+255+255)/3 = 255.
				frame[y * w + x] = (byte) ((((p >> 16) & 0xff) + ((p >> 8) & 0xff) + (p & 0xff)) / 3);
			}
		}
		android.hardware.Camera camera = android.hardware.Camera.open();
		android.hardware.Camera.Parameters params = camera.getParameters();
		// The preview size must match the frame, or the capture screen would read the bytes with
		// the wrong width.
		params.setPreviewSize(w, h);
		camera.setParameters(params);
		// The frame is handed straight to the capture screen as if its camera produced it.
		capture.onPreviewFrame(frame, camera);
		Engine.await(() -> BoxRoutes.find("DQMQ5001").member(other) != null && capture.isFinishing());
		// A user who scans another's box code joins it as COMMON, not ADMIN.
		assertEquals("COMMON", BoxRoutes.find("DQMQ5001").member(other).role);
	}

	@Test
	public void aBoxDetailReturnedToShowsItsOwnBox() throws Exception {
		String phone = login();
		BoxRoutes.bound("DQMQ4101", phone);
		BoxRoutes.bound("DQMQ4102", phone);
		BoxInfoDetailActivity first = detailOf("DQMQ4101");
		// The first detail is paused while a second detail of another box opens, then resumed.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
		detailOf("DQMQ4102");
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(first);
		// On resume the first detail still shows its own box, not the one opened after it.
		assertEquals("DQMQ4101", ((TextView) first.findViewById(R.id.sn_txt)).getText().toString());
	}

	/** A preview frame (NV21) of the camera, showing the QR code of text. */
	static byte[] qrFrame(String text, android.hardware.Camera camera) throws Exception {
		com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
				com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
		byte[] frame = new byte[200 * 200 * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int i = 0; i < 200 * 200; i++) {
			// Index i is row i / 200 and column i % 200; dark modules become luma 0 and light ones
			// 255.
			frame[i] = code.get(i % 200, i / 200) ? 0 : (byte) 255;
		}
		android.hardware.Camera.Parameters params = camera.getParameters();
		// The frame size is written into the camera's parameters so the decoder reads 200x200.
		params.setPreviewSize(200, 200);
		camera.setParameters(params);
		return frame;
	}

	@Test
	public void aBoxCodeThatFailsToBindLeavesTheCameraScanning() throws Exception {
		String phone = login();
		// DQMQ5102 already has another user; the logged-in user scans it afterwards.
		BoxRoutes.bound("DQMQ5102", "13911115102");
		AppStart.launch(null);
		com.callator.smart360.assistant.scan.CaptureActivity capture = open(com.callator.smart360.assistant.scan.CaptureActivity.class,
				new Intent().putExtra("KEY_SCAN_TAG", "KEY_SCAN_BOX"));
		// The capture screen's own camera, read from its private field, so frames go through its
		// registered preview callback.
		java.lang.reflect.Field field = capture.getClass().getDeclaredField("mCamera");
		field.setAccessible(true);
		android.hardware.Camera camera = (android.hardware.Camera) field.get(capture);
		// DQMQ5199 is a serial the server does not know, so binding fails.
		shadowOf(camera).invokePreviewCallback(qrFrame("DQMQ5199", camera));
		// String.valueOf turns a null toast text, before any toast, into "null", so the wait keeps
		// going instead of throwing.
		Engine.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("绑定失败"));
		// A second frame on the same camera is still decoded, so the failed bind left scanning on.
		shadowOf(camera).invokePreviewCallback(qrFrame("DQMQ5102", camera));
		Engine.await(() -> BoxRoutes.find("DQMQ5102").member(phone) != null && capture.isFinishing());
	}

	@Test
	public void membersBindBySnWithARelationThenTheAdminRemovesOne() throws Exception {
		String admin = login();
		BoxRoutes.bound("DQMQ6001", admin);
		// A second login makes the member the current user for the SN bind.
		String member = login();
		Activity snBind = open(com.callator.smart360.view.SnBindActivity.class, null);
		((EditText) snBind.findViewById(R.id.sn_edit)).setText("DQMQ6001");
		snBind.findViewById(R.id.btn_next).performClick();
		Activity edit = open(com.callator.smart360.view.ChatMemberEditActivity.class, shadowOf(snBind).getNextStartedActivity());
		// Editing a not yet bound member has no delete button.
		assertEquals(View.GONE, edit.findViewById(R.id.delete_member).getVisibility());
		edit.findViewById(R.id.identify_layout).performClick();
		Intent toIdentify = shadowOf(edit).getNextStartedActivity();
		Activity identify = open(com.callator.smart360.view.ChatIdentifyActivity.class, toIdentify);
		identify.findViewById(R.id.father).performClick();
		identify.findViewById(R.id.next).performClick();
		// Robolectric does not deliver results between activities, so the identify screen's result
		// is handed to the edit screen here.
		shadowOf(edit).receiveResult(toIdentify, shadowOf(identify).getResultCode(), shadowOf(identify).getResultIntent());
		edit.findViewById(R.id.save).performClick();
		Engine.await(() -> BoxRoutes.find("DQMQ6001").member(member) != null && edit.isFinishing());
		// The relation comes from the father button chosen on the identify screen.
		assertEquals("爸爸", BoxRoutes.find("DQMQ6001").member(member).relation);
		assertEquals("COMMON", BoxRoutes.find("DQMQ6001").member(member).role);

		// Switches back to the admin as the current user; the account already exists.
		UserEntity.getInstance().saveUserInfo(admin, "secret1", Md5Util.getMD5Str("secret1"));
		Activity list = open(com.callator.smart360.view.ChatMemberListActivity.class, new Intent().putExtra("sn", "DQMQ6001"));
		ListView rows = list.findViewById(R.id.list_view);
		Engine.await(() -> rows.getChildCount() == 2);
		// Row order is not fixed, so the member's row is found by its phone.
		View memberRow = ((TextView) rows.getChildAt(0).findViewById(R.id.mobile)).getText().toString().equals(member)
				? rows.getChildAt(0) : rows.getChildAt(1);
		memberRow.findViewById(R.id.item_layout).performClick();
		Activity memberEdit = open(com.callator.smart360.view.ChatMemberEditActivity.class, shadowOf(list).getNextStartedActivity());
		// The admin sees a delete button for the member.
		assertEquals(View.VISIBLE, memberEdit.findViewById(R.id.delete_member).getVisibility());
		memberEdit.findViewById(R.id.delete_member).performClick();
		Engine.await(() -> BoxRoutes.find("DQMQ6001").member(member) == null);
		assertTrue(BoxRoutes.find("DQMQ6001").member(admin) != null);
	}

	@Test
	public void memberListResumedBeforeItsAnswerListsEachMemberOnce() throws Exception {
		String admin = login();
		BoxRoutes.bound("DQMQ6002", admin);
		org.robolectric.android.controller.ActivityController<com.callator.smart360.view.ChatMemberListActivity> list;
		// Holding the lock while the list starts and resumes puts a second load in flight before
		// the first is answered.
		synchronized (BoxRoutes.class) { // the member list answers once both requests are in
			list = Robolectric.buildActivity(com.callator.smart360.view.ChatMemberListActivity.class,
					new Intent().putExtra("sn", "DQMQ6002")).setup();
			list.pause().resume();
		}
		ListView rows = list.get().findViewById(R.id.list_view);
		Engine.await(() -> rows.getChildCount() == 1);
		// After one row shows, a second of waiting and a looper run let any late answer land; the
		// count must stay 1.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void remindersSaidToTheBoxAreListedMarkedAndDeleted() throws Exception {
		String phone = login();
		BoxRoutes.bound("DQMQ7001", phone);
		AppStart.launch(null);
		Engine.await(() -> "DQMQ7001".equals(BoxEntity.getInstance().getSelBoxSN()));
		// Two reminders as pushed by the box: r1 already executed, r2 not.
		for (String[] r : new String[][]{{"r1", "吃药", "true"}, {"r2", "开会", "false"}}) {
			SmartBoxEngine.XMPP_OnReceive("{\"pkgType\":\"[VOICESTREAM]\",\"sn\":\"DQMQ7001\",\"content\":{\"Remind\":"
					+ "{\"eventId\":\"" + r[0] + "\",\"eventType\":\"remind\",\"eventContent\":\"" + r[1] + "\","
					+ "\"executeTime\":\"*,*,*,08,30,00,Mon-Fri,0*1\",\"isExecute\":" + r[2] + "}}}");
		}
		Intent open = new Intent().putExtra("KEY_BOX_INFO_SN", "DQMQ7001");
		Activity reminds = open(com.callator.smart360.assistant.devicemanager.BoxRemindActivity.class, open);
		ListView rows = reminds.findViewById(R.id.assi_mrd_list);
		Engine.await(() -> rows.getChildCount() == 2);
		// The second row, r2, shows the not-executed icon.
		assertEquals(R.drawable.list_item_select_off, shadowOf(((android.widget.ImageView)
				rows.getChildAt(1).findViewById(R.id.mrd_item_event_execute)).getDrawable()).getCreatedFromResId());
		java.util.concurrent.atomic.AtomicBoolean updated = new java.util.concurrent.atomic.AtomicBoolean();
		// A one-shot observer of the update-remind answer records whether it reported success; it
		// is tied to the remind screen through a weak reference.
		com.callator.smart360.assistant.model.observer.ObserverFactory.objectSubject().registerObserverOnce(
				new com.callator.smart360.assistant.model.observer.IEngineObserver(new java.lang.ref.WeakReference<Object>(reminds)) {
					@Override
					protected void onChanged(Object data) {
						updated.set("KEY_RESULT_SUCC".equals(((Intent) data).getStringExtra("KEY_RESULT")));
					}
				}, java.util.Collections.singletonList(com.callator.smart360.assistant.common.AssiContacts.BoxAction.RET_ASK_UPDATE_REMIND));
		// Toggling the first row's execute mark sends an update for r1.
		rows.getChildAt(0).findViewById(R.id.mrd_item_event_execute).performClick();
		Engine.await(updated::get);
		// The title's right button enters edit mode, where rows can be selected and deleted.
		reminds.findViewById(R.id.title_right_tv_btn).performClick();
		rows.getChildAt(1).findViewById(R.id.mrd_item_event_select).performClick();
		reminds.findViewById(R.id.assi_mrd_delete).performClick();
		Engine.await(() -> rows.getAdapter().getCount() == 1);

		// Reopening the screen loads the list again rather than reusing the first screen's rows.
		Activity again = open(com.callator.smart360.assistant.devicemanager.BoxRemindActivity.class, open);
		ListView left = again.findViewById(R.id.assi_mrd_list);
		Engine.await(() -> left.getChildCount() == 1);
		assertEquals("吃药", ((TextView) left.getChildAt(0).findViewById(R.id.mrd_item_event_content)).getText().toString());
		// r1 began as executed, so after the toggle it shows the not-executed icon.
		assertEquals(R.drawable.list_item_select_off, shadowOf(((android.widget.ImageView)
				left.getChildAt(0).findViewById(R.id.mrd_item_event_execute)).getDrawable()).getCreatedFromResId());
	}
}
