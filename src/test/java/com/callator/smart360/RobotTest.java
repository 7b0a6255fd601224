/*
 * Drives the robot tab's remote control, robot pushes arriving through SmackPostMan, the
 * ControlMgr and StudyMgr command calls, and infrared key learning. Each is checked against the
 * robot state that RobotRoutes keeps per serial. openRobotTab and openLearning register and log in
 * a user, start the routes and open a screen. Results are read from RobotRoutes.Robot fields such
 * as volume, mode, moveAngle, boundTo and keys, from callbacks or from toasts. All of these arrive
 * asynchronously, so each check waits with Engine.await. tearDown resets Engine so the next test
 * builds a new AssistantService.
 */
package com.callator.smart360;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.devicemanager.BoxRemindActivity;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.model.control.ControlMgr;
import com.callator.smart360.model.control.RobotBindContent;
import com.callator.smart360.model.control.RobotBindInfo;
import com.callator.smart360.model.control.RobotDevParam;
import com.callator.smart360.model.control.RobotDevStateInfo;
import com.callator.smart360.model.control.RobotOnlineStatusContent;
import com.callator.smart360.model.control.RobotOnlineStatusPkg;
import com.callator.smart360.model.control.SwitchControl;
import com.callator.smart360.model.control.SwitchControlData;
import com.callator.smart360.model.study.Appliances;
import com.callator.smart360.model.study.QueryRoomAndDevInfo;
import com.callator.smart360.model.study.StudyMgr;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.o2o.talker.SmackPostMan;
import com.callator.smart360.standin.Accounts;
import com.callator.smart360.standin.RobotRoutes;
import com.callator.smart360.standin.StandIns;
import com.callator.smart360.util.GlobalConst;
import com.callator.smart360.util.Md5Util;
import com.callator.smart360.view.DeviceInfraredlearnActivity;
import com.callator.smart360.view.HomeActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Robot tab (remote control), robot pushes over XMPP, ControlMgr commands and IR key learning. */
@RunWith(RobolectricTestRunner.class)
public class RobotTest {

	/**
	 * Set by startHome and kept so tests can pause and resume the same activity.
	 */
	private ActivityController<HomeActivity> home;

	@After
	public void tearDown() {
		Engine.reset();
	}

	/** Registers and logs in a user, opens the app, selects the box and shows the robot tab. */
	private HomeActivity openRobotTab(String phone, String sn) throws Exception {
		StandIns.start();
		Accounts.register(phone, "secret1");
		UserEntity.getInstance().saveUserInfo(phone, "secret1", Md5Util.getMD5Str("secret1"));
		// The box is selected only after startHome returns. Otherwise the box list answer would
		// overwrite it.
		startHome();
		BoxEntity.getInstance().setSelBoxSN(sn);
		home.get().findViewById(R.id.tabs_sel_b).performClick();
		ShadowLooper.idleMainLooper();
		// Waits until RobotRoutes knows a robot for sn, which the tab's requests bring about.
		// Tests then read that robot's fields.
		Engine.await(() -> RobotRoutes.robot(sn) != null);
		return home.get();
	}

	/** Starts the app and waits for the box engine's box list, which resets the selected box. */
	private void startHome() throws Exception {
		final AtomicBoolean listed = new AtomicBoolean();
		// Tied weakly to the application object, so the observer has a referent for the whole
		// test.
		IEngineObserver observer = new IEngineObserver(new WeakReference<Object>(Smart360Application.getInstance())) {
			@Override
			protected void onChanged(Object data) {
				listed.set(true);
			}
		};
		// Registered before the activity is built, so the box list answer cannot come before
		// anyone listens.
		ObserverFactory.objectSubject().registerObserver(observer,
				Collections.singletonList(AssiContacts.BoxAction.RET_ASK_GET_BOX_LIST));
		try {
			home = Robolectric.buildActivity(HomeActivity.class).setup();
			Engine.await(listed::get);
		} finally {
			// Removed in finally, so a timed-out wait does not leave the observer on the
			// process-wide subject.
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
	}

	private static void click(HomeActivity a, int id, String toast) throws Exception {
		// Cleared so an earlier identical toast cannot satisfy the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		Engine.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void robotTabSendsVolumeDanceAndMoves() throws Exception {
		HomeActivity a = openRobotTab("13900000601", "RB0601");
		RobotRoutes.Robot robot = RobotRoutes.robot("RB0601");
		click(a, R.id.voice_up, "命令发送成功");
		// The robot starts at volume 8 (see the last check of the next test): one up gives 9, two
		// downs give 7.
		assertEquals(9, robot.volume);
		click(a, R.id.voice_down, "命令发送成功");
		click(a, R.id.voice_down, "命令发送成功");
		assertEquals(7, robot.volume);
		// The centre button switches the robot to DANCE mode.
		click(a, R.id.direction_cen_btn, "命令发送成功");
		assertEquals("DANCE", robot.mode);
		int[] buttons = { R.id.direction_up_btn, R.id.direction_down_btn, R.id.direction_left_btn, R.id.direction_right_btn };
		// The expected moveAngle for up, down, left and right, in button order.
		String[] angles = { "90", "270", "0", "180" };
		for (int i = 0; i < buttons.length; i++) {
			click(a, buttons[i], "命令发送成功");
			assertEquals(angles[i], robot.moveAngle);
		}
	}

	@Test
	public void statusCheckOnShowBlocksAnOfflineOrUnboundRobot() throws Exception {
		HomeActivity a = openRobotTab("13900000602", "RB0602");
		RobotRoutes.Robot robot = RobotRoutes.robot("RB0602");
		robot.online = false;
		ShadowToast.reset();
		// Resuming runs the status check again, which now reports the robot offline.
		home.pause().resume();
		Engine.await(() -> "机器人不在线，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		click(a, R.id.direction_cen_btn, "机器人不在线，请稍后再试");
		// The refused dance command leaves the mode at STANDBY.
		assertEquals("STANDBY", robot.mode);

		robot.online = true;
		robot.boundTo = null;
		home.pause().resume();
		ShadowToast.reset();
		// the bind reply comes back UNBIND: the next tap shows the bind message and sends nothing
		Engine.await(() -> {
			// Each retry taps again until the bind reply has come back. Every tap is refused, so
			// the volume stays at 8.
			a.findViewById(R.id.voice_up).performClick();
			return "机器人未绑定，请先做绑定操作".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(8, robot.volume);
	}

	@Test
	public void robotTabShownAgainChecksTheRobotAgain() throws Exception {
		HomeActivity a = openRobotTab("13900000609", "RB0609");
		click(a, R.id.voice_up, "命令发送成功");
		RobotRoutes.robot("RB0609").online = false;
		// Switching to tabs_sel_e and back to tabs_sel_b must check the robot again, without any
		// pause or resume.
		a.findViewById(R.id.tabs_sel_e).performClick();
		ShadowToast.reset();
		a.findViewById(R.id.tabs_sel_b).performClick();
		Engine.await(() -> "机器人不在线，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		click(a, R.id.direction_cen_btn, "机器人不在线，请稍后再试");
		assertEquals("STANDBY", RobotRoutes.robot("RB0609").mode);
	}

	@Test
	public void noSelectedBoxShowsTheNoDeviceMessage() throws Exception {
		StandIns.start();
		Accounts.register("13900000603", "secret1");
		UserEntity.getInstance().saveUserInfo("13900000603", "secret1", Md5Util.getMD5Str("secret1"));
		startHome();
		// Cleared after startHome so the robot tab finds no selected box and shows the no-device
		// toast.
		BoxEntity.getInstance().setSelBoxSN("");
		ShadowToast.reset();
		home.get().findViewById(R.id.tabs_sel_b).performClick();
		Engine.await(() -> "当前账号未绑定设备".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void remindersOpenForTheSelectedBoxAndVoiceMessageModeToggles() throws Exception {
		HomeActivity a = openRobotTab("13900000604", "RB0604");
		a.findViewById(R.id.beiwanglu).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(BoxRemindActivity.class.getName(), started.getComponent().getClassName());
		// The reminder screen receives the selected box serial as KEY_BOX_INFO_SN.
		assertEquals("RB0604", started.getStringExtra("KEY_BOX_INFO_SN"));

		// ROBOT_SPEECH_STATE_MESSAGE is process-wide. Each tap on liuyan flips it, so two taps
		// bring it back to false.
		assertFalse(GlobalConst.ROBOT_SPEECH_STATE_MESSAGE);
		a.findViewById(R.id.liuyan).performClick();
		assertTrue(GlobalConst.ROBOT_SPEECH_STATE_MESSAGE);
		a.findViewById(R.id.liuyan).performClick();
		assertFalse(GlobalConst.ROBOT_SPEECH_STATE_MESSAGE);
	}

	@Test
	public void robotPushesReachTheRobotHandler() throws Exception {
		openRobotTab("13900000605", "RB0605");
		// Header fields shared by both pushes. pkgType [ROBOTCTLMSG] routes them to the robot
		// handler.
		String header = "\"protocolType\":\"Robot_App\",\"reserved1\":\"\",\"reserved2\":\"\",\"appId\":\"a\",\"rootId\":\"r\","
				+ "\"devSN\":\"RB0605\",\"sendTime\":1,\"sendId\":2,\"sendName\":\"robot\",\"receiveTime\":3,\"receiveId\":4,"
				+ "\"receiveName\":\"13900000605\",\"errorCode\":\"0\",\"errorMsg\":\"\",\"pkgDirection\":\"Request\","
				+ "\"pkgType\":\"[ROBOTCTLMSG]\",";
		org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message();
		// two devices in one push: one Message per device
		m.setBody("{" + header + "\"pkgSeqId\":\"p1\",\"content\":{\"command\":\"cmdDevStatusUpdate\",\"cmdData\":["
				+ "{\"devType\":\"CAMERA\",\"switch\":\"ON\",\"contentURL\":\"rtsp://cam\"},"
				+ "{\"devType\":\"MICROPHONE\",\"switch\":\"OFF\"}]}}");
		SmackPostMan.getInstance().onMessage(m);
		// The handler's work is posted to the main looper, so it is pending until idled.
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		ShadowLooper.idleMainLooper();

		// The same Message is reused with a new body and pkgSeqId.
		m.setBody("{" + header + "\"pkgSeqId\":\"p2\",\"content\":{\"command\":\"cmdSetRunMode\","
				+ "\"cmdData\":{\"mode\":\"DANCE\",\"energyLeft\":70}}}");
		SmackPostMan.getInstance().onMessage(m);
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void controlMgrBindsAndSwitchesTheRobot() throws Exception {
		openRobotTab("13900000606", "RB0606");
		RobotRoutes.Robot robot = RobotRoutes.robot("RB0606");
		final List<Integer> events = new ArrayList<Integer>();
		RobotBindInfo info = new RobotBindInfo("RB0606", "13900000606");
		// Callback type 3 is taken as a completed bind or unbind. The first unbind must clear
		// boundTo.
		ControlMgr.getInstance().setRobortBindOrUnBind(false, new RobotBindContent(null, info), (type, data) -> events.add(type));
		Engine.await(() -> events.contains(3));
		assertNull(robot.boundTo);
		// a second unbind is refused: the robot is no longer bound to this user
		ControlMgr.getInstance().setRobortBindOrUnBind(false, new RobotBindContent(null, info), (type, data) -> events.add(type));
		Engine.await(() -> events.contains(4));
		ControlMgr.getInstance().setRobortBindOrUnBind(true, new RobotBindContent(null, info), (type, data) -> events.add(type));
		// lastIndexOf(3) > indexOf(4) holds only once a 3 arrives after the refusal, which is the
		// bind's answer.
		Engine.await(() -> events.lastIndexOf(3) > events.indexOf(4));
		assertEquals("13900000606", robot.boundTo);
		// the bind info names the robot: another robot of this user
		ControlMgr.getInstance().setRobortBindOrUnBind(true, new RobotBindContent(null, new RobotBindInfo("RB0616", "13900000606")),
				(type, data) -> events.add(type));
		// The route creates RB0616 if needed and binds it to the same user.
		Engine.await(() -> RobotRoutes.robot("RB0616") != null && "13900000606".equals(RobotRoutes.robot("RB0616").boundTo));

		SwitchControlData camera = new Gson().fromJson("{\"devType\":\"CAMERA\",\"switch\":\"ON\",\"contentURL\":\"\"}",
				SwitchControlData.class);
		ControlMgr.getInstance().setRobotDeviceSwitchControl(
				new SwitchControl("RobotControlCmd", "cmdSetDevSwitch", camera), (type, data) -> events.add(type));
		// Type 17 answers the device switch. The robot must then record CAMERA as ON.
		Engine.await(() -> events.contains(17));
		assertEquals("ON", robot.devices.get("CAMERA").get("switch"));
		// the device's state comes back to the caller
		RobotDevParam param = new RobotDevParam();
		param.setDevType("CAMERA");
		List<Object> state = new ArrayList<Object>();
		ControlMgr.getInstance().getRobotDevState(new RobotDevStateInfo("RobotControlCmd", "cmdGetDevStatus", param),
				(type, data) -> state.add(data));
		Engine.await(() -> !state.isEmpty());
		// The state callback's data, as text, must carry the switch value just set.
		assertTrue(String.valueOf(state.get(0)).contains("\"switch\":\"ON\""));
		// the robot published offline
		ControlMgr.getInstance().setRobotOnlineOrUnOnline(false,
				new RobotOnlineStatusContent(null, new RobotOnlineStatusPkg("RB0606", "13900000606")), (type, data) -> events.add(type));
		// Publishing offline clears the robot's online flag.
		Engine.await(() -> !robot.online);
	}

	@Test
	public void queryWeatherReportsAFailureWithTheExceptionCode() throws Exception {
		final List<Object> events = new ArrayList<Object>();
		// nobody logged in: the request cannot be built
		UserEntity.getInstance().unInitialize();
		// The user is torn down and set up again, so no one is logged in when the query is built.
		UserEntity.getInstance().initialize();
		ControlMgr.getInstance().queryWeather((type, data) -> {
			events.add(type);
			events.add(data);
		});
		Engine.await(() -> !events.isEmpty());
		// The first event is the callback type and the second is the data, which must be the
		// exception.
		assertEquals(ControlMgr.IControlCallBack.CALLBACK_TYPE_GET_MODELLIST_EXCEPTION, events.get(0));
		assertTrue(events.get(1) instanceof Exception);
	}

	/** The host starts the learning screen for a TV of the selected box; returns once its keys are listed. */
	private ActivityController<DeviceInfraredlearnActivity> openLearning(String phone, String sn) throws Exception {
		StandIns.start();
		Accounts.register(phone, "secret1");
		UserEntity.getInstance().saveUserInfo(phone, "secret1", Md5Util.getMD5Str("secret1"));
		BoxEntity.getInstance().setSelBoxSN(sn);
		// A TV appliance with id tv1. Learned keys are stored under that id in the robot's keys
		// map.
		Appliances tv = new Gson().fromJson("{\"id\":\"tv1\",\"name\":\"电视\",\"brand\":\"B\",\"brandId\":\"7\","
				+ "\"proApplianceId\":\"TV\",\"type\":\"1\"}", Appliances.class);
		Intent intent = new Intent().putExtra("device", tv);
		ActivityController<DeviceInfraredlearnActivity> c = Robolectric.buildActivity(DeviceInfraredlearnActivity.class, intent).setup();
		GridView grid = (GridView) c.get().findViewById(R.id.device_button_gridview);
		// Waits for all 6 keys and for at least one laid-out child, because tests tap children by
		// index.
		Engine.await(() -> grid.getAdapter().getCount() == 6 && grid.getChildCount() > 0);
		return c;
	}

	@Test
	public void irLearningListsKeysLearnsOneAndShowsItLearned() throws Exception {
		ActivityController<DeviceInfraredlearnActivity> c = openLearning("13900000607", "RB0607");
		GridView grid = (GridView) c.get().findViewById(R.id.device_button_gridview);

		View key = grid.getChildAt(0);
		assertEquals("电源", ((TextView) key.findViewById(R.id.text_name)).getText().toString());
		// text_gone stays hidden until the key has been learned.
		assertEquals(View.GONE, key.findViewById(R.id.text_gone).getVisibility());
		key.findViewById(R.id.text_background).performClick();
		// Tapping swaps the key's name for the learning label until the robot answers.
		assertEquals("学习中", ((TextView) key.findViewById(R.id.text_name)).getText().toString());
		Engine.await(() -> RobotRoutes.robot("RB0607").keys.get("tv1").get("电源"));

		// another key while one is learning: refused with the learning key's name
		ShadowToast.reset();
		grid.getChildAt(1).findViewById(R.id.text_background).performClick();
		// While one key is learning, another tap is refused with a toast naming the learning key.
		assertEquals("电源学习中,请稍后", ShadowToast.getTextOfLatestToast());

		// Pause and resume reload the learned state, which makes text_gone visible on the first
		// key.
		c.pause().resume();
		Engine.await(() -> grid.getChildAt(0).findViewById(R.id.text_gone).getVisibility() == View.VISIBLE);
		grid.getChildAt(0).findViewById(R.id.text_background).performClick();
		// A learned key asks before learning it again.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("该按键已学习，是否要重新学习？", shadowOf(confirm).getMessage().toString());

		// the box lists the appliance it learned keys of
		List<Object> found = new ArrayList<Object>();
		QueryRoomAndDevInfo query = new QueryRoomAndDevInfo();
		query.setCommandType("queryRoomAndDevices");
		// StudyMgr's room and device query must list the TV whose key was learned.
		StudyMgr.getInstance().queryRoomAndDevices(query, (type, data) -> found.add(data));
		Engine.await(() -> !found.isEmpty());
		assertEquals("电视", ((QueryRoomAndDevInfo) found.get(0)).getAppliance().get(0).getName());
	}

	@Test
	public void learningOnAnOfflineBoxFailsAndTheKeyReturns() throws Exception {
		ActivityController<DeviceInfraredlearnActivity> c = openLearning("13900000608", "RB0608");
		GridView grid = (GridView) c.get().findViewById(R.id.device_button_gridview);
		RobotRoutes.robot("RB0608").online = false;
		ShadowToast.reset();
		// Key 2 is the key whose label must come back after the failure.
		grid.getChildAt(2).findViewById(R.id.text_background).performClick();
		String fail = c.get().getString(R.string.common_operate_fail);
		Engine.await(() -> fail.equals(ShadowToast.getTextOfLatestToast())
				&& "音量-".equals(((TextView) grid.getChildAt(2).findViewById(R.id.text_name)).getText().toString()));
		// After the failure the process-wide learning flag is off and the key is not stored as
		// learned.
		assertFalse(GlobalConst.current_has_study);
		assertFalse(RobotRoutes.robot("RB0608").keys.get("tv1").get("音量-"));
	}
}
