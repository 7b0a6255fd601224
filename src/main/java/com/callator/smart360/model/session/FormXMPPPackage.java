package com.callator.smart360.model.session;

import java.util.ArrayList;

/**
 * [SESSION]NormalFormRes / [SESSION]NormalFormConfirm: a service card form. content names the
 * card pattern (cardId, version) and carries the filled widgets.
 */
public class FormXMPPPackage extends AbsXMPPPackage {
	private Content content;

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public static class Content {
		private String cardId;
		private int version;
		private ArrayList<Data> data;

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

		public ArrayList<Data> getData() {
			return data;
		}

		public void setData(ArrayList<Data> data) {
			this.data = data;
		}

		/**
		 * The value of one widget of one component of the form, as the widget pickers report it.
		 */
		public static class Data {
			private int componentId;
			private int widgetId;
			private String value;

			public int getComponentId() {
				return componentId;
			}

			public void setComponentId(int componentId) {
				this.componentId = componentId;
			}

			public int getWidgetId() {
				return widgetId;
			}

			public void setWidgetId(int widgetId) {
				this.widgetId = widgetId;
			}

			public String getValue() {
				return value;
			}

			public void setValue(String value) {
				this.value = value;
			}
		}
	}
}
