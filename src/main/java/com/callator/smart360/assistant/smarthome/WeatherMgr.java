/*
 * Holds a weather query reply as read-only fields: its command type and the text to be spoken.
 */
package com.callator.smart360.assistant.smarthome;

/**
 * 天气查询的应答内容：commandType及播报文本text
 */
public class WeatherMgr {
	private String commandType;
	private String text;

	public String getCommandType() {
		return commandType;
	}

	public String getText() {
		return text;
	}
}
