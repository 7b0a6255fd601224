/*
 * Builds command packages for smart socket registration, update, deletion and lookup, plus a
 * weather query. Each one is sent as a JSON POST to the same device server address through
 * BaseDao.execute. Each method sets a command name on SmartSocketSendPkg and attaches a
 * SmartSocketBean when the command concerns one device. It passes the class to parse the reply
 * into, or null when the reply is not read. Exceptions from execute are not caught here;
 * SmartSocketBiz turns them into exception callbacks.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.base.BaseDao;
import com.callator.smart360.base.HttpPostJsonSmartSocketRequest;
import com.callator.smart360.model.user.UserEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class SmartSocketDao extends BaseDao {
	/**
	 * 天气查询
	 * 
	 * @throws Exception
	 */
	public WeatherMgr queryWeather(String userId) throws Exception {
		String url = "http://box.example:8680/DeviceServer/app";
		// Joins hour, minute, second and millisecond with '#'. For example, 14:05:07.089 becomes
		// "14#05#7#89", because the single-letter fields are not zero-padded.
		SimpleDateFormat format = new SimpleDateFormat("HH#mm#s#S");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = format.format(curDate);
		WeatherContent content = new WeatherContent(str, "APPNLPCommand",
				"demo_user", UserEntity.getInstance().getUserPhone(), "App_Server",
				"205c2730-91e9-11e6-924a-90b11c260255",
				System.currentTimeMillis(),
				((TelephonyManager) Smart360Application.instance
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId(), "", UUID.randomUUID().toString(),
				"天气", UserEntity.getInstance().getUserId().intValue(), 0, 0,
				"1.0.0.0", "Request", "0",
				"service@chat.example/Smack", "0", "1",
				"[SESSION]TxtReq", "", "");
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest(
				url, content, userId, WeatherMgr.class);
		WeatherMgr weather = (WeatherMgr) execute(request);
		return weather;
	}

	/**
	 * 设备注册 / 更新设备
	 * 
	 * @param user_id
	 * @param bean
	 * @param isRegister
	 *            true 为注册, false 为更新
	 * @throws Exception
	 */
	public void addOrUpdateDev(String user_id, SmartSocketBean bean,
			boolean isRegister) throws Exception {
		SmartSocketSendPkg pkg = new SmartSocketSendPkg();
		// isRegister only picks the command. The whole bean, including the appConfig JSON, goes in
		// the Device field either way.
		if (isRegister)
			pkg.setCommandType("assistantRegisterSmallZhiSocketCmd");
		else
			pkg.setCommandType("assistantUpdateSmallZhiSocketCmd");
		pkg.Device = bean;
		String url = "http://box.example:8680/DeviceServer/app";
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest(
				url, pkg, user_id, null);
		execute(request);
	}

	/**
	 * 删除设备
	 * 
	 * @param deviceId
	 * @throws Exception
	 */
	public void deleteDev(String user_id, String deviceId) throws Exception {
		SmartSocketSendPkg pkg = new SmartSocketSendPkg(
				"assistantDeleteSmallZhiSocketCmd");
		// Only the device id is set, and it is all the delete command carries.
		SmartSocketBean bean = new SmartSocketBean();
		bean.setDeviceId(deviceId);
		pkg.Device = bean;
		String url = "http://box.example:8680/DeviceServer/app";
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest(
				url, pkg, user_id, null);
		execute(request);
	}

	/**
	 * 查询某个设备信息
	 * 
	 * @param deviceId
	 * @throws Exception
	 */
	public SmartSocketBean getDev(String user_id, String deviceId)
			throws Exception {
		SmartSocketSendPkg pkg = new SmartSocketSendPkg(
				"assistantGetSmallZhiSocketCmd");
		SmartSocketBean bean = new SmartSocketBean();
		bean.setDeviceId(deviceId);
		pkg.Device = bean;
		String url = "http://box.example:8680/DeviceServer/app";
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest(
				url, pkg, user_id, SmartSocketReceivePkg.class);
		SmartSocketReceivePkg mreceivePkg = (SmartSocketReceivePkg) execute(request);
		// Returns the device parsed from the reply.
		return mreceivePkg.getDeviceInfo();
	}

	/**
	 * 查询设备列表
	 * 
	 * @param user_id
	 * @throws Exception
	 */
	public ArrayList<SmartSocketBean> getDevList(String user_id)
			throws Exception {
		// No Device is attached, so the list is scoped only by user_id.
		SmartSocketSendPkg pkg = new SmartSocketSendPkg(
				"assistantShowSmallZhiSocketCmd");
		String url = "http://box.example:8680/DeviceServer/app";
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest(
				url, pkg, user_id, SmartSocketReceiveListPkg.class);
		SmartSocketReceiveListPkg mreceivePkg = (SmartSocketReceiveListPkg) execute(request);
		return mreceivePkg.getDeviceInfo();
	}
}
