/*
 * Robolectric tests drive the smart-home screens the way a user would, from the room list through
 * adding, moving and deleting devices, IR and RF setup, channels and scenes. openHome registers
 * one online default box with BoxEntity, creates its module engine, then builds the home screen
 * and waits for its first room. The screen flows are walked by taking each intent a screen
 * started, checking its target class and building that activity with it, so extras carry over.
 * Every built activity is kept in STARTED and torn down after each test, and the Engine is reset
 * as well. Rows and tiles are made fresh from the adapters, so each read sees the data the adapter
 * holds at that moment.
 */
package com.callator.smart360.assistant.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.Engine;
import com.callator.smart360.assistant.devicemanager.SBBoxInfo;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartHomeTest {

	/**
	 * Controllers from every build call, in start order; static and shared by the helpers, and
	 * emptied after each test so a later test never tears down activities it did not start.
	 */
	private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> STARTED =
			new java.util.ArrayList<org.robolectric.android.controller.ActivityController<?>>();

	/** Starts an activity as the platform does; the test's activities are destroyed after it, as leaving them does. */
	static <T extends Activity> T build(Class<T> type, Intent intent) {
		// Robolectric's setup() runs create, start, postCreate, resume and visible, so the
		// returned activity is already resumed with its views laid out.
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		STARTED.add(c);
		return c.get();
	}

	@After
	public void destroyActivities() {
		// Torn down newest first, the way a back stack unwinds, so a screen is gone before the
		// screen that started it.
		for (int i = STARTED.size() - 1; i >= 0; i--) {
			try {
				STARTED.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished and destroyed
			}
		}
		STARTED.clear();
	}

	@After
	public void tearDown() {
		Engine.reset();
	}

	/** A default box (online) with its smart-home engine, as the box flow leaves it; then the smart-home tile's screen. */
	static SmartHomeActivity openHome() throws Exception {
		SBBoxInfo box = new SBBoxInfo();
		// The nanosecond suffix gives each test's box its own serial number.
		box.mSn = "SN" + System.nanoTime();
		box.mName = "小智";
		box.mIsOnline = true;
		box.mIsDefaultDevice = true;
		ArrayList<SBBoxInfo> boxes = new ArrayList<SBBoxInfo>();
		boxes.add(box);
		BoxEntity.getInstance().setBoxInfos(boxes);
		// The box list and the selected box are set before the engine is created from that serial,
		// so the home screen opens on this box.
		BoxEntity.getInstance().setSelBoxInfo(box.mSn, box.mName, true);
		AssistantServiceUtils.CreateModuleEngineByDefaultBox(box.mSn);
		final SmartHomeActivity home = build(SmartHomeActivity.class,
				new Intent().putExtra("isAddDev", false));
		// The tests rely on room 0 existing, so the home screen is not handed back until its list
		// holds at least one room.
		Engine.await(() -> rooms(home).getCount() > 0);
		return home;
	}

	static ListAdapter rooms(Activity home) {
		ListAdapter a = ((ListView) home.findViewById(R.id.smart_home_listview)).getAdapter();
		// A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter;
		// unwrapping it makes position 0 the first room and not a header row.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(Activity home, int room) {
		// With a null convertView the adapter builds a new row from its current data, so clicks on
		// the returned views go through the listeners the adapter attaches.
		return rooms(home).getView(room, null, (ListView) home.findViewById(R.id.smart_home_listview));
	}

	/** The device grid of a room row. */
	static GridView grid(Activity home, int room) {
		return row(home, room).findViewById(R.id.room_dev_gridview);
	}

	static View tile(GridView grid, int i) {
		return grid.getAdapter().getView(i, null, grid);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call moves
		// one step along the started screens; the class check fails the test if a different screen
		// was opened.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return build(type, intent);
	}

	static void clickRow(android.widget.AbsListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The id passed is 0; the list's OnItemClickListener gets the fresh row and the position.
		list.performItemClick(row, position, 0);
	}

	/** A user's pause between taps (the screens ignore a second tap within 500 ms). */
	static void pause() throws InterruptedException {
		// 550 ms clears the 500 ms double-tap window with 50 ms to spare.
		Thread.sleep(550);
	}

	static boolean toasted(String text) {
		// Only the most recent toast is compared, so an earlier toast with the same text does not
		// count.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Names of the devices in a room (the grid's tiles, without the add tile). */
	static String devices(Activity home, int room) {
		GridView grid = grid(home, room);
		StringBuilder sb = new StringBuilder();
		// The last tile is the add tile and is skipped: a grid holding only it (count 1) gives "",
		// and two devices plus it give "a;b;".
		for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
			sb.append(((TextView) tile(grid, i).findViewById(R.id.room_gridview_item_txv)).getText()).append(';');
		}
		return sb.toString();
	}

	/** Taps a room's add tile and picks a button of the add-device dialog. */
	static void addDevice(SmartHomeActivity home, int room, int button) throws InterruptedException {
		pause();
		GridView grid = grid(home, room);
		// The add tile is always the last position of the grid; the click goes to its parent view,
		// where the tap is handled.
		tile(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.room_gridview_item_parent).performClick();
		// The dialog the add tile just opened is the latest one, and button is the view id of the
		// kind of device to add.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** Wi-Fi device: brand 博联 (no account), then its remote control from the devices the box found. */
	static void addWifiRemote(SmartHomeActivity home) throws Exception {
		addDevice(home, 0, R.id.add_device_smart);
		SearchSmartDevActivity brands = next(home, SearchSmartDevActivity.class);
		ListView brandList = brands.findViewById(R.id.search_smart_dev_liv);
		// The brand list fills in later, so row 0 is clicked only once it exists.
		Engine.await(() -> brandList.getAdapter().getCount() > 0);
		clickRow(brandList, 0);
		// peekNextStartedActivity leaves the intent queued, so next can still take it afterwards.
		Engine.await(() -> shadowOf(brands).peekNextStartedActivity() != null);
		SmartDevListActivity found = next(brands, SmartDevListActivity.class);
		ListView devs = found.findViewById(R.id.smart_dev_list_liv);
		// remote ends as the last row whose title starts with the remote's name.
		int remote = -1;
		for (int i = 0; i < devs.getAdapter().getCount(); i++) {
			if (((TextView) devs.getAdapter().getView(i, null, devs).findViewById(R.id.item_title)).getText().toString().startsWith("博联智能遥控器")) {
				remote = i;
			}
		}
		clickRow(devs, remote);
		Engine.await(() -> devices(home, 0).contains("博联智能遥控器"));
	}

	@Test
	public void roomsWithTheirDeviceGrids() throws Exception {
		SmartHomeActivity home = openHome();
		View row = row(home, 0);
		// A fresh box's home holds the room 卧室 with an empty grid: its only tile is the add tile,
		// labelled 添加.
		assertEquals("卧室", ((TextView) row.findViewById(R.id.room_name_txv)).getText().toString());
		GridView grid = row.findViewById(R.id.room_dev_gridview);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("添加", ((TextView) tile(grid, 0).findViewById(R.id.room_gridview_item_txv)).getText().toString());
	}

	@Test
	public void addRenameAndDeleteARoomButNotTheLast() throws Exception {
		SmartHomeActivity home = openHome();
		home.findViewById(R.id.smart_home_add_room).performClick();
		AddSmartRoomActivity add = next(home, AddSmartRoomActivity.class);
		ListView free = add.findViewById(R.id.add_smart_room_list);
		Engine.await(() -> free.getAdapter().getCount() > 0);
		// The first free room name is kept so the test can check that the list offered a non-empty
		// name.
		String first = ((TextView) free.getAdapter().getView(0, null, free).findViewById(R.id.item_title)).getText().toString();
		clickRow(free, 0);
		Engine.await(() -> rooms(home).getCount() == 2);

		// Tapping the room name of a row opens that room's edit screen.
		row(home, 1).findViewById(R.id.room_name_txv).performClick();
		EditSmartRoomActivity edit = next(home, EditSmartRoomActivity.class);
		ListView names = edit.findViewById(R.id.edit_room_list);
		Engine.await(() -> names.getAdapter().getCount() > 0);
		String renamed = ((TextView) names.getAdapter().getView(0, null, names).findViewById(R.id.item_title)).getText().toString();
		clickRow(names, 0);
		// The rename is done once row 1 shows the name picked from the edit list.
		Engine.await(() -> renamed.equals(((TextView) row(home, 1).findViewById(R.id.room_name_txv)).getText().toString()));
		edit.findViewById(R.id.edit_room_delete_btn).performClick();
		Engine.await(() -> rooms(home).getCount() == 1);
		assertTrue(!first.isEmpty());

		row(home, 0).findViewById(R.id.room_name_txv).performClick();
		EditSmartRoomActivity last = next(home, EditSmartRoomActivity.class);
		// With one room left, delete is refused with a toast and the room count stays 1.
		last.findViewById(R.id.edit_room_delete_btn).performClick();
		assertTrue(toasted("亲,最后一个房间不能删除哦!"));
		assertEquals(1, rooms(home).getCount());
	}

	@Test
	public void wifiDeviceMovedToAnotherRoomThenDeleted() throws Exception {
		SmartHomeActivity home = openHome();
		addWifiRemote(home);
		// A second room is added so the device has somewhere to move to.
		home.findViewById(R.id.smart_home_add_room).performClick();
		AddSmartRoomActivity add = next(home, AddSmartRoomActivity.class);
		ListView free = add.findViewById(R.id.add_smart_room_list);
		Engine.await(() -> free.getAdapter().getCount() > 0);
		clickRow(free, 0);
		Engine.await(() -> rooms(home).getCount() == 2);

		pause();
		// Tile 0 of room 0 is the remote added above; tapping it opens its detail screen.
		tile(grid(home, 0), 0).findViewById(R.id.room_gridview_item_parent).performClick();
		DevInfoDetailActivity detail = next(home, DevInfoDetailActivity.class);
		pause();
		detail.findViewById(R.id.dev_info_detail_room_parent).performClick();
		ModifyDeviceRoomActivity move = next(detail, ModifyDeviceRoomActivity.class);
		// The wait below expects row 0 of this list to be the second room, since the device must
		// leave room 0 and show up in room 1.
		clickRow((ListView) move.findViewById(R.id.add_smart_room_list), 0);
		Engine.await(() -> devices(home, 0).isEmpty() && devices(home, 1).contains("博联智能遥控器"));

		pause();
		tile(grid(home, 1), 0).findViewById(R.id.room_gridview_item_parent).performClick();
		DevInfoDetailActivity again = next(home, DevInfoDetailActivity.class);
		pause();
		again.findViewById(R.id.dev_info_detail_delete).performClick();
		// After delete, room 1's grid is back to just its add tile.
		Engine.await(() -> devices(home, 1).isEmpty());
	}

	/** The red satellite (IR hub): guide, scan (the code typed into the scan screen), confirm. */
	static void addRedSatellite(SmartHomeActivity home) throws Exception {
		addDevice(home, 0, R.id.add_device_infrared);
		AddRedSatelliteGuideActivity guide = next(home, AddRedSatelliteGuideActivity.class);
		guide.findViewById(R.id.add_red_satellite_guide_next).performClick();
		AddRedSatelliteActivity add = next(guide, AddRedSatelliteActivity.class);
		add.findViewById(R.id.add_red_satellite_sure_btn).performClick();
		// Robolectric records a start for result in two queues; the result queue gives the scan
		// intent, and the next line drains the plain queue so later next calls do not see it.
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).getNextStartedActivity();
		com.callator.smart360.assistant.scan.CaptureActivity capture = build(
				com.callator.smart360.assistant.scan.CaptureActivity.class, scan);
		((android.widget.EditText) capture.findViewById(R.id.capture_code_edt)).setText("RS20001");
		capture.findViewById(R.id.capture_confirm_btn).performClick();
		// The capture screen's result is handed back to the add screen as its onActivityResult,
		// with the intent it was started with.
		shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// A second press on the same button, now that a code is set, adds the hub.
		add.findViewById(R.id.add_red_satellite_sure_btn).performClick();
		Engine.await(() -> devices(home, 0).contains("红卫星"));
	}

	/** From the add tile: the IR device types of the room's red satellite, then the type's brands. */
	static ChooseInfraredBrandActivity chooseTvBrands(SmartHomeActivity home) throws Exception {
		addDevice(home, 0, R.id.add_device_infrared);
		ChooseInfraredDevActivity types = next(home, ChooseInfraredDevActivity.class);
		ListView typeList = types.findViewById(R.id.choose_infrared_dev_liv);
		// The adapter can still be null before the types load, so it is checked before its count.
		Engine.await(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() > 0);
		int tv = -1;
		// The loop stops at the first row titled 电视, because tv is no longer negative.
		for (int i = 0; i < typeList.getAdapter().getCount() && tv < 0; i++) {
			if ("电视".equals(((TextView) typeList.getAdapter().getView(i, null, typeList).findViewById(R.id.item_title)).getText().toString())) {
				tv = i;
			}
		}
		clickRow(typeList, tv);
		Engine.await(() -> shadowOf(types).peekNextStartedActivity() != null);
		return next(types, ChooseInfraredBrandActivity.class);
	}

	@Test
	public void irHubThenTvByBrandAndModelSearch() throws Exception {
		SmartHomeActivity home = openHome();
		addRedSatellite(home);
		ChooseInfraredBrandActivity brands = chooseTvBrands(home);
		ListView brandList = brands.findViewById(R.id.choose_dev_brand_liv);
		// Sorted by pinyin: 创维 (chuangwei) before 海信 (haixin) and the rest.
		String first = ((TextView) brandList.getAdapter().getView(0, null, brandList).findViewById(R.id.item_title)).getText().toString();
		// Brands are sorted by pinyin, so 创维 comes first.
		assertEquals("创维", first);
		clickRow(brandList, 0);
		ChooseInfraredModelActivity models = next(brands, ChooseInfraredModelActivity.class);
		((android.widget.EditText) models.findViewById(R.id.dev_model_serial)).setText("");
		models.findViewById(R.id.search_model_dart).performClick();
		ListView modelList = models.findViewById(R.id.device_model_list);
		Engine.await(() -> modelList.getAdapter().getCount() > 1);
		clickRow(modelList, 0);
		Engine.await(() -> devices(home, 0).contains("电视"));
	}

	@Test
	public void codeMatchingThenFavouriteChannels() throws Exception {
		SmartHomeActivity home = openHome();
		addRedSatellite(home);
		ChooseInfraredBrandActivity brands = chooseTvBrands(home);
		clickRow((ListView) brands.findViewById(R.id.choose_dev_brand_liv), 0);
		ChooseInfraredModelActivity models = next(brands, ChooseInfraredModelActivity.class);
		ListView modelList = models.findViewById(R.id.device_model_list);
		// The last row of the model list carries a bottom button that opens the code-matching
		// screen.
		modelList.getAdapter().getView(modelList.getAdapter().getCount() - 1, null, modelList)
				.findViewById(R.id.bottom_btn).performClick();
		Engine.await(() -> shadowOf(models).peekNextStartedActivity() != null);
		MatchInfraredCodeActivity match = next(models, MatchInfraredCodeActivity.class);
		// The screen names the code set and the key it tries.
		String key = ((TextView) match.findViewById(R.id.send_cmd_btn)).getText().toString();
		assertTrue(((TextView) match.findViewById(R.id.send_cmd_index_txv)).getText().toString().startsWith("正在尝试第1套码"));
		assertTrue(((TextView) match.findViewById(R.id.send_cmd_total_txv)).getText().toString().contains("“" + key + "”"));
		View answer = match.findViewById(R.id.res_result_parent);
		View right = match.findViewById(R.id.res_right_btn);
		// Each pass sends the key and answers right; the loop ends once matching has started the
		// channel screen.
		while (shadowOf(match).peekNextStartedActivity() == null) {
			// Send the key, the appliance reacts: "right", until the codes are matched and downloaded.
			// The answer buttons show only once a code set was sent.
			assertTrue(!right.isShown() && !match.findViewById(R.id.res_wrong_btn).isShown());
			match.findViewById(R.id.send_cmd_btn).performClick();
			Engine.await(() -> answer.isShown() && right.isShown());
			right.performClick();
			// The answer panel hiding means a further code set is to be tried; a started screen
			// means matching is done.
			Engine.await(() -> !answer.isShown() || shadowOf(match).peekNextStartedActivity() != null);
		}
		SetChannelActvity channels = next(match, SetChannelActvity.class);
		// The grid lists the hub and then the matched TV, each name followed by ';'.
		assertEquals("红卫星;电视;", devices(home, 0));
		// Back asks first: the screen stays until the question is answered.
		channels.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		channels.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(!channels.isFinishing() && ShadowDialog.getLatestDialog().isShowing());
		// Cancelling the question keeps the channel screen open for editing.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_btnCancel).performClick();
		channels.findViewById(R.id.channel_name1).performClick();
		// The first channel slot opens the channel picker for a result; its intent is then used to
		// build the picker.
		Intent pick = shadowOf(channels).getNextStartedActivityForResult().intent;
		SelectNormalChannelActivity select = build(SelectNormalChannelActivity.class, pick);
		ListView names = select.findViewById(R.id.layout_list);
		String name = ((TextView) names.getAdapter().getView(0, null, names).findViewById(R.id.item_title)).getText().toString();
		clickRow(names, 0);
		// The picker's result is handed back to the channel screen so the picked name fills the
		// slot.
		shadowOf(channels).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		((android.widget.EditText) channels.findViewById(R.id.channel_num1)).setText("5");
		channels.findViewById(R.id.title_right_tv_btn).performClick();
		// Saving with number 5 closes the channel screen.
		Engine.await(() -> channels.isFinishing());
		pause();
		// Tile 1 is the TV, since tile 0 is the hub.
		tile(grid(home, 0), 1).findViewById(R.id.room_gridview_item_parent).performClick();
		DevInfoDetailActivity detail = next(home, DevInfoDetailActivity.class);
		TextView voice = detail.findViewById(R.id.dev_info_detail_control);
		// The TV's detail screen is expected to name the saved channel in its voice-control text.
		Engine.await(() -> voice.getText().toString().contains(name));
	}

	@Test
	public void sceneWizardOpensFromTheSceneList() throws Exception {
		// The scene list is built on its own, with no box or home screen set up.
		SceneModelActivity scenes = build(SceneModelActivity.class, new Intent());
		scenes.findViewById(R.id.scene_model_create_new).performClick();
		AddSceneModelActivity wizard = next(scenes, AddSceneModelActivity.class);
		assertEquals("模式选择", ((TextView) wizard.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void learnRemoteKeysOfAnRfDevice() throws Exception {
		SmartHomeActivity home = openHome();
		addWifiRemote(home);
		pause();
		// RF: the rooms with a remote control, at the bottom of the screen.
		addDevice(home, 0, R.id.add_device_rf);
		// The RF option shows a dialog listing remote controls, so a Wi-Fi remote is added first;
		// its row title starts with 博联遥控器(.
		ListView remotes = ShadowDialog.getLatestDialog().findViewById(R.id.assi_dialog_mymusic_bottom_listview);
		assertTrue(((TextView) remotes.getAdapter().getView(0, null, remotes).findViewById(R.id.item_title)).getText()
				.toString().startsWith("博联遥控器("));
		clickRow(remotes, 0);
		ChooseInfraredDevActivity types = next(home, ChooseInfraredDevActivity.class);
		ListView typeList = types.findViewById(R.id.choose_infrared_dev_liv);
		Engine.await(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() > 0);
		clickRow(typeList, 0);
		Engine.await(() -> shadowOf(types).peekNextStartedActivity() != null);
		MatchRemoteCodeActivity learn = next(types, MatchRemoteCodeActivity.class);
		android.widget.GridView keys = learn.findViewById(R.id.match_remote_gv);
		Engine.await(() -> keys.getAdapter() != null && keys.getAdapter().getCount() > 0);
		clickRow(keys, 0);
		// A learned key is shown by its tile background turning INVISIBLE.
		Engine.await(() -> keys.getAdapter().getView(0, null, keys).findViewById(R.id.match_remote_item_bg)
				.getVisibility() == View.INVISIBLE);
		learn.findViewById(R.id.title_right_tv).performClick();
		Engine.await(() -> toasted("保存成功"));
	}

	@Test
	public void learnScreenOpenedWithACodeSavesNothing() throws Exception {
		// The device carries only a name, and the intent adds the extra "code"; with no key
		// learned, save is refused with a toast.
		com.callator.smart360.assistant.devicemanager.SBDevice dev = new com.callator.smart360.assistant.devicemanager.SBDevice();
		dev.mDevInfo = new com.callator.smart360.assistant.devicemanager.SBDeviceInfo();
		dev.mDevInfo.mDevName = "空调";
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putParcelable("KEY_APP_DEV", dev);
		MatchRemoteCodeActivity learn = build(MatchRemoteCodeActivity.class,
				new Intent().putExtra("KEY_BUNDLE", bundle).putExtra("code", "1"));
		learn.findViewById(R.id.title_right_tv).performClick();
		assertTrue(toasted("您还未学习任何按键"));
	}

	@Test
	public void weekdaysPickedForASceneWithoutDays() throws Exception {
		SetSceneWeekActivity week = build(SetSceneWeekActivity.class, new Intent());
		// Monday is picked and the back button of the title bar hands back the days; the test
		// expects "1".
		week.findViewById(R.id.scene_execute_week_mon_btn).performClick();
		week.findViewById(R.id.title_left_btn).performClick();
		assertEquals("1", shadowOf(week).getResultIntent().getStringExtra("WEEK_VALUE"));
	}

	@Test
	public void wifiBrandAccountThenSocketSavedInThePickedRoom() throws Exception {
		SmartHomeActivity home = openHome();
		home.findViewById(R.id.smart_home_add_room).performClick();
		AddSmartRoomActivity add = next(home, AddSmartRoomActivity.class);
		ListView free = add.findViewById(R.id.add_smart_room_list);
		Engine.await(() -> free.getAdapter().getCount() > 0);
		clickRow(free, 0);
		Engine.await(() -> rooms(home).getCount() == 2);
		String picked = ((TextView) row(home, 1).findViewById(R.id.room_name_txv)).getText().toString();

		addDevice(home, 0, R.id.add_device_smart);
		SearchSmartDevActivity brands = next(home, SearchSmartDevActivity.class);
		ListView brandList = brands.findViewById(R.id.search_smart_dev_liv);
		// Row 1 is clicked here, so the list must hold at least two brands.
		Engine.await(() -> brandList.getAdapter().getCount() > 1);
		clickRow(brandList, 1);
		SetSmartDevAccountActivity account = next(brands, SetSmartDevAccountActivity.class);
		((android.widget.EditText) account.findViewById(R.id.smart_dev_account_name_tex)).setText("orvibo-user");
		((android.widget.EditText) account.findViewById(R.id.smart_dev_account_password_txv)).setText("pw");
		account.findViewById(R.id.smart_dev_account_next_btn).performClick();
		Engine.await(() -> shadowOf(account).peekNextStartedActivity() != null);
		SmartDevListActivity found = next(account, SmartDevListActivity.class);
		clickRow((ListView) found.findViewById(R.id.smart_dev_list_liv), 0);
		SetSmartDevParamActivity param = next(found, SetSmartDevParamActivity.class);
		param.findViewById(R.id.select_room_parent).performClick();
		Intent pick = shadowOf(param).getNextStartedActivityForResult().intent;
		// As with the scan intent, the plain queue is drained so the room picker's intent is not
		// taken again.
		shadowOf(param).getNextStartedActivity();
		AddSmartRoomActivity rooms = build(AddSmartRoomActivity.class, pick);
		// Row 1 of the picker is expected to be the room added above, as the check on
		// select_room_txv shows.
		clickRow((ListView) rooms.findViewById(R.id.add_smart_room_list), 1);
		shadowOf(param).receiveResult(pick, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
		assertEquals(picked, ((TextView) param.findViewById(R.id.select_room_txv)).getText().toString());
		param.findViewById(R.id.title_right_tv_btn).performClick();
		Engine.await(() -> devices(home, 1).contains("欧瑞博插座"));
		// Room 0's grid holds only its add tile, so the socket was saved in the picked room.
		assertEquals("", devices(home, 0));

		// The socket's plugged-in appliance: saving needs a change; the tile then shows the appliance.
		pause();
		tile(grid(home, 1), 0).findViewById(R.id.room_gridview_item_parent).performClick();
		DevInfoDetailActivity detail = next(home, DevInfoDetailActivity.class);
		pause();
		detail.findViewById(R.id.dev_info_detail_plug_parent).performClick();
		AddParamDeviceActivity plugs = next(detail, AddParamDeviceActivity.class);
		ListView kinds = plugs.findViewById(R.id.search_smart_dev_liv);
		Engine.await(() -> kinds.getAdapter().getCount() > 0);
		plugs.findViewById(R.id.title_right_tv_btn).performClick();
		// Saving before any kind is picked is refused with a toast.
		assertTrue(toasted("请修改完再进行保存."));
		String kind = ((TextView) kinds.getAdapter().getView(0, null, kinds).findViewById(R.id.item_title)).getText().toString();
		clickRow(kinds, 0);
		plugs.findViewById(R.id.title_right_tv_btn).performClick();
		// Once saved, the screen closes and the socket's tile shows the picked appliance kind as
		// its only name.
		Engine.await(() -> plugs.isFinishing() && devices(home, 1).equals(kind + ";"));
	}
}
