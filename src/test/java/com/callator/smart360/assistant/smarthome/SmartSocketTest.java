/*
 * Robolectric tests that drive the smart-socket screens end to end. Each test starts activities
 * through build, clicks their views, follows the intents they launch with next, and polls with
 * await. The polling runs until the SDK's device manager, the SocketRoutes records for the test's
 * phone, or the latest toast reach the expected state. setUp logs in a fresh user and fakes a
 * connected Wi-Fi network whose connection info and only scan result share one SSID. Most tests
 * first register a socket with addSocket and then open its switch panel with openPanel, and every
 * started activity is torn down after each test.
 */
package com.callator.smart360.assistant.smarthome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.standin.SocketRoutes;
import com.callator.smart360.standin.StandIns;
import com.google.gson.JsonObject;
import com.ws.sdk.WsSdk;
import com.ws.sdk.api.TimerConfiguration;
import com.ws.up.frame.UniId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartSocketTest {

	/**
	 * Unique per test, so SocketRoutes.of(phone) holds only the sockets this test registered.
	 */
	private String phone;
	/**
	 * Derived from phone, so a socket left over from an earlier test can still report a network
	 * starting with "home".
	 */
	private String ssid;

	/**
	 * Static but emptied by destroyActivities after every test, so it only ever holds the current
	 * test's controllers.
	 */
	private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> STARTED =
			new java.util.ArrayList<org.robolectric.android.controller.ActivityController<?>>();

	/** Starts an activity as the platform does; the test's activities are destroyed after it, as leaving them does. */
	static <T extends Activity> T build(Class<T> type, Intent intent) {
		// setup() runs the activity through create, start and resume, so its views are laid out
		// and clickable as soon as this returns.
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		STARTED.add(c);
		return c.get();
	}

	@After
	public void destroyActivities() {
		// Walks newest first, so an activity opened from another is destroyed before the one that
		// opened it.
		for (int i = STARTED.size() - 1; i >= 0; i--) {
			// A failure on one controller is swallowed so the loop still reaches the rest, and the
			// list is always cleared.
			try {
				STARTED.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished and destroyed
			}
		}
		STARTED.clear();
	}

	@Before
	public void setUp() {
		StandIns.start();
		// The remainder keeps at most eight digits. For example, a nanoTime ending in 12345678
		// gives "13912345678". A remainder with leading zeros gives a shorter number.
		phone = "139" + (System.nanoTime() % 100000000L);
		ssid = "home" + phone;
		// The user must be logged in before any socket screen starts, because registration and
		// listing go through SocketRoutes under this phone.
		UserEntity.getInstance().saveUserInfo(phone, "secret1", "md5");
		Context app = RuntimeEnvironment.getApplication();
		// A connected Wi-Fi network as the active one, so the screens see the phone on Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The Wi-Fi set-up screen pre-fills this SSID, which addSocket checks.
		shadowOf(info).setSSID(ssid);
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
		ScanResult home = new ScanResult();
		home.SSID = ssid;
		// The matching scan entry carries WPA2-PSK capabilities. On a timeout, await prints
		// WifiSecurity.getCurrentWifiSecurity's answer next to the last toast.
		home.capabilities = "[WPA2-PSK-CCMP][ESS]";
		shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(home));
	}

	/**
	 * Polls for up to 15 s of wall time. Each round advances the main looper by 50 ms of
	 * Robolectric time so posted and delayed work runs, then sleeps 20 ms so background threads
	 * move on. A condition that is already true returns before any idling.
	 */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; last toast " + ShadowToast.getTextOfLatestToast() + " security "
						+ com.braverix.wifiapconnection.util.WifiSecurity.getCurrentWifiSecurity(RuntimeEnvironment.getApplication()));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return build(type, intent);
	}

	/**
	 * Takes the last intent the activity started, asserts it targets type, then starts it. If
	 * nothing was started, the intent is null and this throws.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/**
	 * Only the latest toast is compared, so an earlier toast that was replaced no longer matches.
	 */
	static boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** The add-socket guide, then the Wi-Fi set-up: the new strip is found and registered. */
	private UniId addSocket() throws Exception {
		Activity guide = start(SmartSocketAddGuideActivity.class, new Intent());
		guide.findViewById(R.id.box_socket_guide_next_btn).performClick();
		SmartSocketWifiCfgActivity cfg = next(guide, SmartSocketWifiCfgActivity.class);
		// The SSID field is filled from the faked connection info, not typed.
		assertEquals(ssid, ((TextView) cfg.findViewById(R.id.add_box_wifi_name_edt)).getText().toString());
		((EditText) cfg.findViewById(R.id.add_box_wifi_psw_edt)).setText("wifi-pass");
		cfg.findViewById(R.id.add_box_save_btn).performClick();
		// Waits until the server holds exactly one record for this phone and the set-up screen has
		// finished. This relies on the phone being fresh from setUp.
		await(() -> SocketRoutes.of(phone).size() == 1 && cfg.isFinishing());
		// The key of that single record is the socket's id string.
		return UniId.parse(SocketRoutes.of(phone).keySet().iterator().next());
	}

	/** The socket list connects the socket; its row opens the switch panel. */
	private SmartSocketListActivity openPanel(UniId id) throws Exception {
		SmartSocketDevListActivity list = start(SmartSocketDevListActivity.class, new Intent());
		ListView rows = list.findViewById(R.id.smart_socket_dev_list_lv);
		// The row alone is not enough: the manager must also report connection status 4 for this
		// id before the row is clicked.
		await(() -> rows.getAdapter().getCount() == 1 && WsSdk.getDevManager().getDeviceConnectionStatus(id) == 4);
		rows.performItemClick(null, 0, 0);
		SmartSocketListActivity panel = next(list, SmartSocketListActivity.class);
		// A negative on/off status means the panel has not read the socket's state yet.
		await(() -> panel.getOnOffStatus() >= 0);
		return panel;
	}

	@Test
	public void addSocketAfterAMissingPassword() throws Exception {
		Activity guide = start(SmartSocketAddGuideActivity.class, new Intent());
		guide.findViewById(R.id.box_socket_guide_next_btn).performClick();
		SmartSocketWifiCfgActivity cfg = next(guide, SmartSocketWifiCfgActivity.class);
		((EditText) cfg.findViewById(R.id.add_box_wifi_psw_edt)).setText("");
		cfg.findViewById(R.id.add_box_save_btn).performClick();
		await(() -> toasted("请输入wifi密码"));
		assertTrue(SocketRoutes.of(phone).isEmpty());

		UniId id = addSocket();
		JsonObject bean = SocketRoutes.of(phone).get(id.toString());
		assertEquals("米奇Colorful智能插线板", bean.get("name").getAsString());
		// The server record carries the slot names in appConfig.
		assertTrue(bean.get("appConfig").getAsString().contains("红色插孔"));
		assertTrue(toasted("添加成功"));
	}

	@Test
	public void listRestoresAndDeletesSockets() throws Exception {
		SmartSocketDevListActivity list = start(SmartSocketDevListActivity.class, new Intent());
		// With no sockets registered for this fresh phone, the list reports it by toast.
		await(() -> toasted("您没有绑定插排设备"));

		UniId id = addSocket();
		// The slot is renamed only in the manager before the device is dropped from it, so the
		// restored name below can only come from the server's record.
		WsSdk.getDevManager().getDevice(id).setSocketName("台灯", 0);
		WsSdk.getDevManager().delete(id);
		// A new list screen has to rebuild the socket from SocketRoutes because the manager no
		// longer holds it.
		list = start(SmartSocketDevListActivity.class, new Intent());
		ListView rows = list.findViewById(R.id.smart_socket_dev_list_lv);
		await(() -> rows.getAdapter().getCount() == 1);
		// Restored from the server's record, with the slot names registered there.
		assertEquals("蓝色插孔", WsSdk.getDevManager().getDevice(id).getSocketNames()[0]);

		// The row's second child is a group whose first child is the delete control. After the
		// click, both the server record and the list row must go.
		View row = rows.getAdapter().getView(0, null, rows);
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
		await(() -> SocketRoutes.of(phone).isEmpty() && rows.getAdapter().getCount() == 0);
	}

	@Test
	public void switchPanelTurnsEachSlotOnAndReadsItBack() throws Exception {
		UniId id = addSocket();
		SmartSocketListActivity panel = openPanel(id);
		// XOR with 2 flips bit 1 only. For example, status 7 becomes 5 and status 0 becomes 2. The
		// row at header + 1 is the second slot, whose switch should toggle that bit.
		int after = panel.getOnOffStatus() ^ 2;
		ListView rows = panel.findViewById(R.id.smart_socket_listview);
		int header = rows.getHeaderViewsCount();
		assertEquals("红色插孔", ((TextView) rows.getAdapter().getView(header + 1, null, rows)
				.findViewById(R.id.smart_socket_list_item_socket_name_tv)).getText().toString());
		rows.getAdapter().getView(header + 1, null, rows).findViewById(R.id.smart_socket_list_item_switch_btn_tv)
				.performClick();
		// The controller's plug status changes as soon as the switch is clicked, while the panel
		// only catches up later, hence the await.
		assertEquals(after, WsSdk.getDevManager().getDeviceController(id).getPlugStatus());
		await(() -> panel.getOnOffStatus() == after);
	}

	@Test
	public void infoAndRenameWaitForTheServer() throws Exception {
		UniId id = addSocket();
		// The socket id is passed as its long form.
		Activity info = start(SmartSocketInfoActivity.class, new Intent().putExtra("EXTRA_KEY_SMART_SOCKET_ID", id.toLong()));
		assertEquals("米奇Colorful智能插线板",
				((TextView) info.findViewById(R.id.smart_socket_info_name_tv)).getText().toString());
		// The network the socket joined (a socket set up by an earlier test may answer first).
		assertTrue(((TextView) info.findViewById(R.id.smart_socket_info_cur_net_tv)).getText().toString().startsWith("home"));
		info.findViewById(R.id.smart_socket_info_name_btn).performClick();
		SmartSocketRenameActivity rename = next(info, SmartSocketRenameActivity.class);
		((EditText) rename.findViewById(R.id.smart_socket_rename_name_et)).setText("客厅插排");
		rename.findViewById(R.id.smart_socket_rename_save_btn).performClick();
		// Saving does not finish the rename screen at once. It finishes only after the server has
		// answered, and the record then holds the new name.
		assertTrue(!rename.isFinishing());
		await(() -> rename.isFinishing());
		assertEquals("客厅插排", SocketRoutes.of(phone).get(id.toString()).get("name").getAsString());
	}

	@Test
	public void panelAndInfoOfASocketTheManagerNoLongerHolds() throws Exception {
		// nanoTime is an id no device holds. The test passes if the panel still opens the info
		// screen for it.
		SmartSocketListActivity panel = start(SmartSocketListActivity.class,
				new Intent().putExtra("EXTRA_KEY_SMART_SOCKET_ID", System.nanoTime()));
		panel.findViewById(R.id.title_right_btn).performClick();
		next(panel, SmartSocketInfoActivity.class);
	}

	@Test
	public void timerAddedEditedThenDeleted() throws Exception {
		UniId id = addSocket();
		SmartSocketListActivity panel = openPanel(id);
		ListView slots = panel.findViewById(R.id.smart_socket_listview);
		// The first slot row, at the header count, opens that slot's configuration.
		slots.getAdapter().getView(slots.getHeaderViewsCount(), null, slots)
				.findViewById(R.id.smart_socket_list_item_layout).performClick();
		// Kept so the configuration screen can be restarted with the same intent, which reloads
		// the timer list.
		Intent open = shadowOf(panel).getNextStartedActivity();
		SingleSocketCfgActivity cfg = start(SingleSocketCfgActivity.class, open);
		ListView list = cfg.findViewById(R.id.single_socket_timing_lv);
		// The adapter's last item is the footer holding the add-timer button.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.single_socket_cfg_add_timing_btn).performClick();
		// Counted before saving, so the new timer is the one at index before.
		int before = WsSdk.getDevManager().getTimerController().getTimerTasks(id).size();
		Activity set = next(cfg, SingleSocketTimingSetActivity.class);
		set.findViewById(R.id.title_right_tv_btn).performClick();
		await(() -> set.isFinishing());
		List<TimerConfiguration> timers = WsSdk.getDevManager().getTimerController().getTimerTasks(id);
		assertEquals(before + 1, timers.size());
		// A newly saved timer has bit 16 of timerTask set.
		assertEquals(1 << 16, timers.get(before).timerTask & (1 << 16));

		cfg = start(SingleSocketCfgActivity.class, open);
		list = cfg.findViewById(R.id.single_socket_timing_lv);
		// Bit 0 of timerTask is the on/off action. For example, when was is 1, the off button is
		// clicked and bit 0 must read 0 afterwards.
		int was = timers.get(before).timerTask & 1;
		// List positions run one past the timer index, so the timer at index before sits at
		// position before + 1.
		list.performItemClick(null, before + 1, 0);
		Activity edit = next(cfg, SingleSocketTimingSetActivity.class);
		edit.findViewById(was == 1 ? R.id.single_socket_timing_off_btn : R.id.single_socket_timing_on_btn).performClick();
		edit.findViewById(R.id.title_right_tv_btn).performClick();
		await(() -> edit.isFinishing() && toasted("任务修改成功"));
		assertEquals(1 - was, WsSdk.getDevManager().getTimerController().getTimerTasks(id).get(before).timerTask & 1);

		// The long-press listener is called directly, and the confirm button of the dialog it
		// shows deletes the timer.
		list.getOnItemLongClickListener().onItemLongClick(list, null, before + 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_confirm_btn).performClick();
		await(() -> WsSdk.getDevManager().getTimerController().getTimerTasks(id).size() == before && toasted("删除成功"));
	}

	@Test
	public void lightingSocketListSwitchesAndOpensTheTimerListThatDeletesById() throws Exception {
		UniId id = addSocket();
		openPanel(id);
		TimerConfiguration countdown = new TimerConfiguration();
		countdown.devId = id;
		// A 300 countdown whose action sets bit 16 and bit 0.
		countdown.setCountDown(300, (1 << 16) | 1);
		WsSdk.getDevManager().getTimerController().createNewTimerTask(countdown, null);
		await(() -> WsSdk.getDevManager().getTimerController().getTimerTasks(id).size() == 1);
		// A timer of another socket, which this socket's timer list leaves out.
		com.ws.up.frame.devices.slaves.TimerController.TimerNode other = new com.ws.up.frame.devices.slaves.TimerController.TimerNode();
		other.id = com.ws.up.frame.devices.slaves.TimerController.newId();
		other.devId = new UniId(id.toLong() + 1);
		com.ws.up.frame.CoreData.timers.nodes.put(other.id, other);

		com.ws.up.socket.DeviceListActivity plugs = start(com.ws.up.socket.DeviceListActivity.class, new Intent());
		ListView plugRows = plugs.findViewById(com.ws.up.R.id.lvDevices);
		// Finds the row whose item id is the socket's long id. If none matches, mine stays -1.
		int mine = -1;
		for (int i = 0; i < plugRows.getAdapter().getCount(); i++) {
			if (plugRows.getAdapter().getItemId(i) == id.toLong()) {
				mine = i;
			}
		}
		View row = plugRows.getAdapter().getView(mine, null, plugRows);
		// The row's switch turns the whole strip on.
		row.findViewById(com.ws.up.R.id.csOnOff).performClick();
		// 7 has the low three bits set, one per slot.
		await(() -> WsSdk.getDevManager().getDeviceController(id).getPlugStatus() == 7);
		row.performClick();
		row.findViewById(com.ws.up.R.id.rlEdit).performClick();
		com.ws.up.socket.SocketTimerListActivity timers = next(plugs, com.ws.up.socket.SocketTimerListActivity.class);
		ListView timerRows = timers.findViewById(com.ws.up.R.id.lvTimerList);
		int entry = -1;
		for (int i = 0; i < timerRows.getAdapter().getCount(); i++) {
			// Picks the entry whose devId is this socket. The count check below shows that the
			// other device's timer was left out.
			if (((com.ws.up.frame.devices.slaves.TimerController.TimerItem) timerRows.getAdapter().getItem(i)).devId == id.toLong()) {
				entry = i;
			}
		}
		assertTrue(entry >= 0);
		assertEquals(1, timerRows.getAdapter().getCount());
		timerRows.getAdapter().getView(entry, null, timerRows).findViewById(com.ws.up.R.id.iv_del).performClick();
		await(() -> WsSdk.getDevManager().getTimerController().getTimerTasks(id).isEmpty()
				&& timerRows.getAdapter().getCount() == 0);

		// A new alarm: the editor's day buttons, then save.
		timers.findViewById(com.ws.up.R.id.tvAdd).performClick();
		// Clicks the dialog's first item, which leads to the alarm editor.
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		com.ws.up.socket.EditAlarmActivity alarm = next(timers, com.ws.up.socket.EditAlarmActivity.class);
		alarm.findViewById(com.ws.up.R.id.bt1).performClick();
		alarm.findViewById(com.ws.up.R.id.btnSave).performClick();
		await(() -> WsSdk.getDevManager().getTimerController().getTimerTasks(id).size() == 1);
		// Only the lowest of the seven repeat bits may be set after clicking bt1 alone.
		assertEquals(1, WsSdk.getDevManager().getTimerController().getTimerTasks(id).get(0).getClockLocalTZ().repeatPattern & 0x7F);
	}

	@Test
	public void weatherForACaller() throws Exception {
		// queryWeather is only run with the phone-state permission granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		// A one-slot array, because the callback lambda cannot assign a local variable.
		final Object[] answer = new Object[1];
		com.callator.smart360.model.control.ControlMgr.getInstance().queryWeather((type, obj) -> answer[0] = obj);
		await(() -> answer[0] != null);
		// The failure message shows what actually came back.
		assertTrue(String.valueOf(answer[0]), answer[0] instanceof WeatherMgr);
		assertTrue(((WeatherMgr) answer[0]).getText().startsWith("天气："));
	}
}
