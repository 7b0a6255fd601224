package com.callator.smart360.model.db4o;

import java.io.Serializable;

/**
 * A service card pattern (form template) as the service back end returns it, named by cardId and
 * version. Kept on the device by PatternSerializableManager.
 */
public class Pattern implements Serializable {
	private static final long serialVersionUID = 1L;

	private String cardId;
	private int version;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
