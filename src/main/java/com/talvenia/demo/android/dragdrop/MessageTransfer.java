package com.talvenia.demo.android.dragdrop;

import android.view.View;

/**
 * Receiving side of a drag: move is called while a view is dragged over, and drop is called when
 * it is released.
 */
public interface MessageTransfer {
	/**
	 * At this point the user has dropped the item they are dragging onto us -
	 * what we decide to do with it is entirely up to us.
	 * @param v The view that was dragged
	 * @param x The x coordinate of the drop
	 * @param y The y coordinate of the drop
	 */
	public abstract void drop(View v, int x, int y);

	public abstract void move(View v, int x, int y);
}
