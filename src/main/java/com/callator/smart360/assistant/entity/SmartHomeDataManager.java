/*
 * Keeps one shared list of added rooms and answers lookups over it: a room by id, the controller a
 * room uses, whether any room has a pro controller, and a room name by pro id. getAddedRoom hands
 * out copies, but setAddedRoom stores the given list by reference, so later changes made by the
 * caller show up in lookups. Two methods work on a list passed in rather than the cached one.
 */
package com.callator.smart360.assistant.entity;

import com.callator.smart360.assistant.smarthome.SBRoom;
import com.callator.smart360.util.LogMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 *         智能家居数据类。
 *         <p>
 *         辅助类说明:这个类的功能是和智能家居相关的数据在这里进行交互
 */
public class SmartHomeDataManager {

	/** 类对象实例 */
	public static volatile SmartHomeDataManager manager = null;
	private final String TAG = SmartHomeDataManager.class.getSimpleName();
	/** 已添加的房间列表 */
	private ArrayList<SBRoom> addedRoom = null;

	private SmartHomeDataManager() {
	}

	/** 获取类实例对象 */
	public static SmartHomeDataManager getInstance() {
		if (manager == null) {
			synchronized (SmartHomeDataManager.class) {
				if (manager == null) {
					manager = new SmartHomeDataManager();
				}
			}
		}
		return manager;
	}

	/** 获取已添加的房间数据 */
	public ArrayList<SBRoom> getAddedRoom() {
		// Never returns null. The copy is shallow, so callers can change the list freely but still
		// share the SBRoom objects.
		if (addedRoom == null) {
			return new ArrayList<SBRoom>();
		}
		return new ArrayList<SBRoom>(addedRoom);
	}

	/** 设置已添加的房间数据 */
	public void setAddedRoom(ArrayList<SBRoom> addedRoom) {
		this.addedRoom = addedRoom;
	}

	/**
	 * 根据房间号获取该房间的全部属性值。
	 * 
	 * @param roomId
	 *            房间id.
	 * @return 房间房间全部信息。
	 */
	public SBRoom getRoomById(String roomId) {
		// Returns the first room whose id equals exactly; returns null for a null id, an empty
		// cache, or no match.
		if (roomId == null) {
			return null;
		}
		if (addedRoom == null || addedRoom.size() <= 0) {
			return null;
		}
		for (SBRoom sbRoom : addedRoom) {
			if (roomId.equals(sbRoom.mRoomId)) {
				return sbRoom;
			}
		}
		return null;
	}

	/**
	 * 根据房间id获取该房间的控制器类型和id
	 * 
	 * @param roomId
	 *            房间id.
	 * @return 控制器类型和id
	 */
	public Map<String, String> getControllerTypeAndIdByRoomId(String roomId) {
		// Always returns a map, which is empty when nothing matches. For a matching room, a
		// redstar id wins over a pro id. Example: a room with redstar r1 and pro p1 gives DEV_TYPE
		// redstar and CONTROLLER_ID r1. A matching room with neither id lets the search continue.
		Map<String, String> controllerMap = new HashMap<String, String>();
		if (roomId == null || addedRoom == null || addedRoom.size() <= 0) {
			return controllerMap;
		}
		for (SBRoom sbRoom : addedRoom) {
			if (roomId.equals(sbRoom.mRoomId)) {
				String controller = sbRoom.mRedstarId;
				if (controller != null && controller.length() > 0) {
					controllerMap.put("DEV_TYPE", "redstar");
					controllerMap.put("CONTROLLER_ID", controller);
					break;
				}
				controller = sbRoom.mProId;
				if (controller != null && controller.length() > 0) {
					controllerMap.put("DEV_TYPE", "pro");
					controllerMap.put("CONTROLLER_ID", controller);
					break;
				}
			}
		}
		return controllerMap;
	}

	/**
	 * 是否包含有红外控制器。
	 */
	public boolean isContainRFController() {
		// Stops at the first cached room with a non-empty pro id.
		boolean isContain = false;
		if (addedRoom != null && addedRoom.size() > 0) {
			for (SBRoom sbRoom : addedRoom) {
				if (sbRoom.mProId != null && sbRoom.mProId.length() > 0) {
					String proSN = sbRoom.mProId;
					LogMgr.getInstance().i(TAG,
							"isContainRFController :: proSN = " + proSN);
					isContain = true;
					break;
				}
			}
		}
		return isContain;
	}
	
	public String getProByRoomId(String roomId, ArrayList<SBRoom> tempRoom){
		String proSN = null;
		if (tempRoom != null && tempRoom.size() > 0) {
			for (SBRoom sbRoom : tempRoom) {
				// The id comparison ignores case, unlike getRoomById. roomId must be non-null
				// whenever the list has rooms. A matching room without a pro id does not end the
				// search.
				if(roomId.equalsIgnoreCase(sbRoom.mRoomId)){
					if (sbRoom.mProId != null && sbRoom.mProId.length() > 0) {
						proSN = sbRoom.mProId;
						LogMgr.getInstance().i(TAG,
								"isContainRFController :: proSN = " + proSN);
						break;
					}
				}
			}
		}
		return proSN;
	}
	/**获取包含有红外控制器房间列表*/
	public ArrayList<SBRoom> getContainRmProRoom(ArrayList<SBRoom> tempRoom) {

		// A null or empty input returns null, but a non-empty input with no pro rooms returns an
		// empty list.
		if (tempRoom != null && tempRoom.size() > 0) {

			ArrayList<SBRoom> rooms = new ArrayList<SBRoom>();
			for (SBRoom sbRoom : tempRoom) {
				if (sbRoom.mProId != null && sbRoom.mProId.length() > 0) {
					String proSN = sbRoom.mProId;
					LogMgr.getInstance().i(TAG,
							"isContainRFController :: proSN = " + proSN);
					rooms.add(sbRoom);
				}
			}
			return rooms;
		}

		return null;
	}
	
	public String getRoomNameByProId(String proID) {
		// Returns "" rather than null for an empty cache, an empty pro id, or no match; a matching
		// room with a null name also yields "".
		String mName = "";
        if (addedRoom == null || addedRoom.size() <= 0 || proID == null ||
                proID.length() <= 0) {
            return mName;
        }
        for (SBRoom sbRoom : addedRoom) {
            if (sbRoom.mProId == null || sbRoom.mProId.length() <= 0) {
                continue;
            }
            String proSN = sbRoom.mProId;
            if (proID.equals(proSN)) {
                mName = sbRoom.mRoomName == null ? "" : sbRoom.mRoomName;
                break;
            }
        }
        return mName;
    }

}
