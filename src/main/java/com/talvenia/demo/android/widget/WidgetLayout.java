/*
 * Holds a widget's rectangle in container pixels. The size is fixed at construction, while the
 * top-left corner can be moved with setPosition.
 */
package com.talvenia.demo.android.widget;

/**
 * The widget's pixel rectangle in its container: top-left position, width and height.
 */
public class WidgetLayout {

	private int positionX;
	private int positionY;
	private final int width;
	private final int height;

	public WidgetLayout(int x, int y, int w, int h) {
		this.positionX = x;
		this.positionY = y;
		this.width = w;
		this.height = h;
	}

	public int getPositionX() {
		return positionX;
	}

	public int getPositionY() {
		return positionY;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Sets both coordinates together, leaving the width and height unchanged.
	 */
	public void setPosition(int x, int y) {
		this.positionX = x;
		this.positionY = y;
	}
}
