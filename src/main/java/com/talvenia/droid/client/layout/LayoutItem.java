/*
 * Describes one widget placement in a layout: its widget type, channel name, position and size,
 * all fixed at construction, plus a mutable id. equals and hashCode use every field except id, so
 * two items that differ only in id are equal and a Layout keeps just one of them.
 */
package com.talvenia.droid.client.layout;

public class LayoutItem {
	
	/**
	 * -1 is the value until setId is called.
	 */
	private long id = -1;
	private final Layout.Widget widgetType;
	private final String channelName;
	private final int positionX;
	private final int positionY;
	private final int width;
	private final int height;
	
	public LayoutItem(Layout.Widget widgetType, final String channelName, final int positionX, final int positionY,
			final int width, final int height) {
		super();
		this.widgetType = widgetType;
		this.channelName = channelName;
		this.positionX = positionX;
		this.positionY = positionY;
		this.width = width;
		this.height = height;
	}

	public final Layout.Widget getWidgetType() {
		return widgetType;
	}

	public final String getChannelName() {
		return channelName;
	}

	public final int getPositionX() {
		return positionX;
	}

	public final int getPositionY() {
		return positionY;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final long getId() {
		return id;
	}

	/**
	 * Because id is outside equals and hashCode, changing it on an item already stored in a
	 * Layout's set leaves that set's lookups intact.
	 */
	public final void setId(long id) {
		this.id = id;
	}
	
	/**
	 * The copy equals the original but keeps the default id of -1, so Layout.copy yields items
	 * without ids.
	 */
	public LayoutItem copy() {
		return new LayoutItem(widgetType, channelName, positionX, positionY, width, height);
	}

	@Override
	public String toString() {
		return "LayoutItem [id=" + id + ", widgetType=" + widgetType + ", channelName=" + channelName
				+ ", positionX=" + positionX + ", positionY=" + positionY + ", width=" + width + ", height="
				+ height + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((channelName == null) ? 0 : channelName.hashCode());
		result = prime * result + height;
		result = prime * result + positionX;
		result = prime * result + positionY;
		result = prime * result + ((widgetType == null) ? 0 : widgetType.hashCode());
		result = prime * result + width;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LayoutItem other = (LayoutItem) obj;
		if (channelName == null) {
			if (other.channelName != null)
				return false;
		} else if (!channelName.equals(other.channelName))
			return false;
		if (height != other.height)
			return false;
		if (positionX != other.positionX)
			return false;
		if (positionY != other.positionY)
			return false;
		if (widgetType != other.widgetType)
			return false;
		if (width != other.width)
			return false;
		return true;
	}
	
}
