package com.callator.smart360.model.db4o;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A service card pattern (form template) as the service back end returns it, named by cardId and
 * version. Kept on the device by PatternSerializableManager. The form bubble shows cardName and one
 * row per widget of its components; the values come from the form package's Content.Data.
 */
public class Pattern implements Serializable {
	private static final long serialVersionUID = 1L;

	private String cardId;
	private int version;
	private String cardName;
	private ArrayList<Component> components;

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

	public String getCardName() {
		return cardName;
	}

	public ArrayList<Component> getComponents() {
		return components;
	}

	public static class Component implements Serializable {
		private static final long serialVersionUID = 1L;

		private int componentId;
		private ArrayList<Widget> widgets;

		public int getComponentId() {
			return componentId;
		}

		public ArrayList<Widget> getWidgets() {
			return widgets;
		}
	}

	/**
	 * One field of a component: type "single" or "multiple" picks from buttons ("a#@b#@c") in the
	 * select pickers; other widgets only show their value.
	 */
	public static class Widget implements Serializable {
		private static final long serialVersionUID = 1L;

		private int widgetId;
		private String name;
		private String type;
		private String buttons;

		public int getWidgetId() {
			return widgetId;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public String getButtons() {
			return buttons;
		}
	}
}
