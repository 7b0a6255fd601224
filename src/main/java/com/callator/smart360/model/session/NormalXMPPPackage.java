package com.callator.smart360.model.session;

/**
 * A package whose content is one string: a text, a URL, an image URL, "text#@http://img#@text" for
 * a mix, or a file path / URL for speech.
 */
public class NormalXMPPPackage extends AbsXMPPPackage {
	private String content;

	public NormalXMPPPackage() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
