/*
 * Serializable request package for socket commands, holding a command type and a SmartSocketBean
 * in the public Device field. The string constants give the command names a caller can pass to the
 * one-argument constructor.
 */
package com.callator.smart360.assistant.smarthome;

import java.io.Serializable;

public class SmartSocketSendPkg implements Serializable{
	
	/**
	 * Null after the no-argument constructor until setCommandType is called.
	 */
	private String commandType;
	
	public static final String TYPE_COMMEND = "assistantProDevStudyStartCmd";
	public static final String ADD_COMMAND = "assistantRegisterSmallZhiSocketCmd";
	public static final String DELETE_COMMAND = "assistantDeleteSmallZhiSocketCmd";
	public static final String UPDATE_COMMAND = "assistantUpdateSmallZhiSocketCmd";
	public static final String GET_LIST_COMMAND = "assistantShowSmallZhiSocketCmd";
	public static final String GET_ONE_COMMAND = "assistantGetSmallZhiSocketCmd";
	
	/**
	 * Public and set directly by callers; it stays null until assigned.
	 */
	public SmartSocketBean Device;
	
	
	

	
	public SmartSocketSendPkg() {
		super();
	}

	public SmartSocketSendPkg(String commandType) {
		super();
		setCommandType(commandType);
	}

	public String getCommandType() {
		return commandType;
	}

	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}
	
	

}
