/*
 * Serializable content type that declares no fields, only a serialVersionUID.
 */
package com.callator.smart360.model.msg;

import java.io.Serializable;

/**
 * 其他消息内容
 */
public class OtherMessageContentPkg implements Serializable {
	private static final long serialVersionUID = 1L;

}
