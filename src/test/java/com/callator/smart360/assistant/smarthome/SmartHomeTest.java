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

	@After
	public void tearDown() {
		Engine.reset();
	}

	/** A default box (online) with its smart-home engine, as the box flow leaves it; then the smart-home tile's screen. */
	static SmartHomeActivity openHome() throws Exception {
		SBBoxInfo box = new SBBoxInfo();
		box.mSn = "SN" + System.nanoTime();
		box.mName = "小智";
		box.mIsOnline = true;
		box.mIsDefaultDevice = true;
		ArrayList<SBBoxInfo> boxes = new ArrayList<SBBoxInfo>();
		boxes.add(box);
		BoxEntity.getInstance().setBoxInfos(boxes);
		BoxEntity.getInstance().setSelBoxInfo(box.mSn, box.mName, true);
		AssistantServiceUtils.CreateModuleEngineByDefaultBox(box.mSn);
		final SmartHomeActivity home = Robolectric.buildActivity(SmartHomeActivity.class,
				new Intent().putExtra("isAddDev", false)).setup().get();
		Engine.await(() -> rooms(home).getCount() > 0);
		return home;
	}

	static ListAdapter rooms(Activity home) {
		ListAdapter a = ((ListView) home.findViewById(R.id.smart_home_listview)).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(Activity home, int room) {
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
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void clickRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, 0);
	}

	/** A user's pause between taps (the screens ignore a second tap within 500 ms). */
	static void pause() throws InterruptedException {
		Thread.sleep(550);
	}

	static boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Names of the devices in a room (the grid's tiles, without the add tile). */
	static String devices(Activity home, int room) {
		GridView grid = grid(home, room);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
			sb.append(((TextView) tile(grid, i).findViewById(R.id.room_gridview_item_txv)).getText()).append(';');
		}
		return sb.toString();
	}

	/** Taps a room's add tile and picks a button of the add-device dialog. */
	static void addDevice(SmartHomeActivity home, int room, int button) {
		GridView grid = grid(home, room);
		tile(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.room_gridview_item_parent).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** Wi-Fi device: brand 博联 (no account), then its remote control from the devices the box found. */
	static void addWifiRemote(SmartHomeActivity home) throws Exception {
		addDevice(home, 0, R.id.add_device_smart);
		SearchSmartDevActivity brands = next(home, SearchSmartDevActivity.class);
		ListView brandList = brands.findViewById(R.id.search_smart_dev_liv);
		Engine.await(() -> brandList.getAdapter().getCount() > 0);
		clickRow(brandList, 0);
		Engine.await(() -> shadowOf(brands).peekNextStartedActivity() != null);
		SmartDevListActivity found = next(brands, SmartDevListActivity.class);
		ListView devs = found.findViewById(R.id.smart_dev_list_liv);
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
		String first = ((TextView) free.getAdapter().getView(0, null, free).findViewById(R.id.item_title)).getText().toString();
		clickRow(free, 0);
		Engine.await(() -> rooms(home).getCount() == 2);

		row(home, 1).findViewById(R.id.room_name_txv).performClick();
		EditSmartRoomActivity edit = next(home, EditSmartRoomActivity.class);
		ListView names = edit.findViewById(R.id.edit_room_list);
		Engine.await(() -> names.getAdapter().getCount() > 0);
		String renamed = ((TextView) names.getAdapter().getView(0, null, names).findViewById(R.id.item_title)).getText().toString();
		clickRow(names, 0);
		Engine.await(() -> renamed.equals(((TextView) row(home, 1).findViewById(R.id.room_name_txv)).getText().toString()));
		edit.findViewById(R.id.edit_room_delete_btn).performClick();
		Engine.await(() -> rooms(home).getCount() == 1);
		assertTrue(!first.isEmpty());

		row(home, 0).findViewById(R.id.room_name_txv).performClick();
		EditSmartRoomActivity last = next(home, EditSmartRoomActivity.class);
		last.findViewById(R.id.edit_room_delete_btn).performClick();
		assertTrue(toasted("亲,最后一个房间不能删除哦!"));
		assertEquals(1, rooms(home).getCount());
	}

	@Test
	public void wifiDeviceMovedToAnotherRoomThenDeleted() throws Exception {
		SmartHomeActivity home = openHome();
		addWifiRemote(home);
		home.findViewById(R.id.smart_home_add_room).performClick();
		AddSmartRoomActivity add = next(home, AddSmartRoomActivity.class);
		ListView free = add.findViewById(R.id.add_smart_room_list);
		Engine.await(() -> free.getAdapter().getCount() > 0);
		clickRow(free, 0);
		Engine.await(() -> rooms(home).getCount() == 2);

		tile(grid(home, 0), 0).findViewById(R.id.room_gridview_item_parent).performClick();
		DevInfoDetailActivity detail = next(home, DevInfoDetailActivity.class);
		pause();
		detail.findViewById(R.id.dev_info_detail_room_parent).performClick();
		ModifyDeviceRoomActivity move = next(detail, ModifyDeviceRoomActivity.class);
		clickRow((ListView) move.findViewById(R.id.add_smart_room_list), 0);
		Engine.await(() -> devices(home, 0).isEmpty() && devices(home, 1).contains("博联智能遥控器"));

		pause();
		tile(grid(home, 1), 0).findViewById(R.id.room_gridview_item_parent).performClick();
		DevInfoDetailActivity again = next(home, DevInfoDetailActivity.class);
		pause();
		again.findViewById(R.id.dev_info_detail_delete).performClick();
		Engine.await(() -> devices(home, 1).isEmpty());
	}
}
