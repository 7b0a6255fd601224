/*
 * A header plus a content object that holds one data string. When content is absent, getContent()
 * returns null, so check it before calling getData().
 */
package com.callator.smart360.model.session;

/**
 * [SESSION]Smallblock: content is an object {"data": "..."}.
 */
public class BlockXMPPPackage extends AbsXMPPPackage {
	private Content content;

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public static class Content {
		private String data;

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}
}
