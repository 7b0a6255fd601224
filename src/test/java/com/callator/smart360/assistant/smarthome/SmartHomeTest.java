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
import org.robolectric.shadows.ShadowLooper;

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

	@Test
	public void roomsWithTheirDeviceGrids() throws Exception {
		SmartHomeActivity home = openHome();
		View row = row(home, 0);
		assertEquals("卧室", ((TextView) row.findViewById(R.id.room_name_txv)).getText().toString());
		GridView grid = row.findViewById(R.id.room_dev_gridview);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("添加", ((TextView) tile(grid, 0).findViewById(R.id.room_gridview_item_txv)).getText().toString());
	}
}
