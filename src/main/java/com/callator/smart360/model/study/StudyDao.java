/*
 * Sends device-server requests on behalf of an account. Each method posts the caller's content
 * object to the same endpoint through HttpPostJsonSmartSocketRequest and reads the reply into that
 * object's class. The kind of request is set by the content, not by the URL. The calls block, and
 * StudyMgr runs them on worker threads.
 */
package com.callator.smart360.model.study;

import com.callator.smart360.base.BaseDao;
import com.callator.smart360.base.HttpPostJsonSmartSocketRequest;

public class StudyDao extends BaseDao {

	public StudyDao() {
	}

	public QueryRoomAndDevInfo queryRoomAndDevices(String account,
			int requestId, QueryRoomAndDevInfo content) throws Exception {
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest(
				"http://box.device.example:8680/DeviceServer/app", content, account,
				QueryRoomAndDevInfo.class,requestId);
		return (QueryRoomAndDevInfo) execute(request);
	}
	
	public DeviceAllKeysInfo getDeviceAllKeysInfo(String account,
			int requestId, DeviceAllKeysInfo content) throws Exception{
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest(
				"http://box.device.example:8680/DeviceServer/app", content, account,
				DeviceAllKeysInfo.class,requestId);
		return (DeviceAllKeysInfo) execute(request);
	}
	
	/**
	 * The reply is parsed into the same class as the content that was sent, as in the two methods
	 * above.
	 */
	public CallBoxStudyKeys callStudy(String account,
			int requestId, CallBoxStudyKeys content) throws Exception{
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest(
				"http://box.device.example:8680/DeviceServer/app", content, account,
				CallBoxStudyKeys.class,requestId);
		return (CallBoxStudyKeys) execute(request);
	}
}
