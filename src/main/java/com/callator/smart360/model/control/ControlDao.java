/*
 * Sends each robot-control request from ControlMgr to one device server endpoint as a JSON POST
 * through the inherited execute method. Each method wraps four things in an
 * HttpPostJsonSmartSocketRequest: the caller's content object, the user id, the class the reply is
 * read as, and the request id. It then hands the request to execute. Exceptions from execute are
 * not caught here and reach ControlMgr's worker threads. The same request id is what ControlMgr
 * uses to match callbacks and to cancel.
 */
package com.callator.smart360.model.control;

import android.util.Log;

import com.callator.smart360.base.BaseDao;
import com.callator.smart360.base.HttpPostJsonSmartSocketRequest;

public class ControlDao extends BaseDao {

	/**
	 * Unlike the typed queries, this asks for String.class and returns the raw reply text, logging
	 * it first under the BaseDao tag.
	 */
	public String getRobotDevState(String userId, int requestId,RobotDevStateInfo content) throws Exception {
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest("http://device-server.example:8680/DeviceServer/app", content, userId, String.class,requestId);
		String result = (String) execute(request);
		Log.i("[BaseDao]", "ControlDao" + result);
		return result;
	}
	

	public RobotBindStatusContent getRobotBindState(String userId, int requestId,RobotBindStatusContent content) throws Exception {
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest("http://device-server.example:8680/DeviceServer/app", content, userId, RobotBindStatusContent.class,requestId);
		// The reply is cast to the same type as the request content. A reply of any other runtime
		// type throws ClassCastException here, and ControlMgr reports that as the exception code.
		return (RobotBindStatusContent) execute(request);
	}

	
	/**
	 * Overwrites the command type on the caller's content object before sending: true gives
	 * deviceBindCmd, false gives deviceUnbindCmd, whatever value the object was built with. No
	 * reply class is given and execute's result is discarded, so only a thrown exception signals
	 * failure.
	 */
	public void setRobotBind(String userId, int requestId,boolean isBind,RobotBindContent content) throws Exception {
		if(isBind){
			content.setCommandType("deviceBindCmd");
		}else{
			content.setCommandType("deviceUnbindCmd");
		}
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest("http://device-server.example:8680/DeviceServer/app", content, userId, null,requestId);
		execute(request);
	}
	
	
	
	public RobotOnlineContent getRobotOnlineStatus(String userId, int requestId,RobotOnlineContent content) throws Exception {
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest("http://device-server.example:8680/DeviceServer/app", content, userId, RobotOnlineContent.class,requestId);
		return (RobotOnlineContent) execute(request);
	}
	
	/**
	 * Same pattern as setRobotBind, on the caller's content object: isOnline true sets
	 * boxOnlineCmd, false sets boxUnOnlineCmd. The reply is dropped.
	 */
	public void setRootOnlineOrUnOnline(String userId, int requestId,boolean isOnline,RobotOnlineStatusContent content) throws Exception {
		if(isOnline){
			content.setCommandType("boxOnlineCmd");
		}else{
			content.setCommandType("boxUnOnlineCmd");
		}
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest("http://device-server.example:8680/DeviceServer/app", content, userId, null,requestId);
		execute(request);
	}

	public RobotModelStatusContent getRobotModelState(String userId, int requestId,RobotModelStatusContent content) throws Exception {
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest("http://device-server.example:8680/DeviceServer/app", content, userId, RobotModelStatusContent.class,requestId);
		return (RobotModelStatusContent) execute(request);
	}
	
	/**
	 * Builds exactly the same request as getRobotModelState; the two differ only in the content
	 * the caller fills in.
	 */
	public RobotModelStatusContent setRobotModelState(String userId, int requestId,RobotModelStatusContent content) throws Exception {
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest("http://device-server.example:8680/DeviceServer/app", content, userId, RobotModelStatusContent.class,requestId);
		return (RobotModelStatusContent) execute(request);
	}
	
	public  RobotMove setRobotMoveing(String userId, int requestId, RobotMove content) throws Exception {
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest("http://device-server.example:8680/DeviceServer/app", content, userId, RobotMove.class,requestId);
		return (RobotMove) execute(request);
	}
	
	public RobotVoice setRobotVoiceChange(String userId, int requestId, RobotVoice content) throws Exception {
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest("http://device-server.example:8680/DeviceServer/app", content, userId, RobotVoice.class,requestId);
		return (RobotVoice) execute(request);
	}

	/**
	 * Built the same way as setRobotMoveing; only the RobotMove content passed in tells the two
	 * apart.
	 */
	public RobotMove setRobotStopMove(String userId, int requestId,RobotMove content) throws Exception{
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest("http://device-server.example:8680/DeviceServer/app", content, userId, RobotMove.class,requestId);
		return (RobotMove) execute(request);
	}


	public SwitchControl setRobotDeviceStatus(String userId, int requestId,SwitchControl content) throws Exception{
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest("http://device-server.example:8680/DeviceServer/app", content, userId, SwitchControl.class,requestId);
		return (SwitchControl) execute(request);
	}

	public CameraParam setCameraParam(String userId, int requestId,CameraParam content) throws Exception{
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest("http://device-server.example:8680/DeviceServer/app", content, userId, CameraParam.class,requestId);
		return (CameraParam) execute(request);
	}

	public Resolution setResolution(String userId, int requestId,Resolution content) throws Exception{
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest("http://device-server.example:8680/DeviceServer/app", content, userId, Resolution.class,requestId);
		return (Resolution) execute(request);
	}
	
	/**
	 * Sends a message package and reads the reply back as the same RobotMsgPkg type.
	 */
	public RobotMsgPkg sendMessageOrLeave(String userId, int requestId,RobotMsgPkg content) throws Exception {
		HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest("http://device-server.example:8680/DeviceServer/app", content, userId, RobotMsgPkg.class,requestId);
		return (RobotMsgPkg) execute(request);
	}
}
