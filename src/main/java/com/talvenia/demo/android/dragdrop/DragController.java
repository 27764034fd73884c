package com.talvenia.demo.android.dragdrop;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Runs one drag at a time. The DragLayer hands it every touch event; while a drag runs, each
 * move reports the dragged view's top-left in its container's pixels to the MessageTransfer, and
 * the release (or a cancel) reports the drop there.
 */
public class DragController {

	public static final int DRAG_ACTION_MOVE = 0;

	private MessageTransfer messageTransfer;
	private DragSource dragSource;
	private View dragView;
	private boolean dragging = false;
	private float lastDownX;
	private float lastDownY;
	private int startLeft;
	private int startTop;
	private int currentLeft;
	private int currentTop;

	public DragController(Context context) {
	}

	public void setMessageTransfer(MessageTransfer messageTransfer) {
		this.messageTransfer = messageTransfer;
	}

	/**
	 * Starts dragging v from the touch that has just gone down.
	 */
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		if (source != null && !source.allowDrag()) {
			return;
		}
		dragSource = source;
		dragView = v;
		startLeft = currentLeft = v.getLeft();
		startTop = currentTop = v.getTop();
		dragging = true;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastDownX = ev.getX();
			lastDownY = ev.getY();
			return false;
		}
		return onTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			track(ev);
			if (messageTransfer != null) {
				messageTransfer.move(dragView, currentLeft, currentTop);
			}
			break;
		case MotionEvent.ACTION_UP:
			track(ev);
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		default:
			break;
		}
		return true;
	}

	private void track(MotionEvent ev) {
		currentLeft = startLeft + Math.round(ev.getX() - lastDownX);
		currentTop = startTop + Math.round(ev.getY() - lastDownY);
	}

	private void endDrag() {
		View v = dragView;
		dragging = false;
		dragView = null;
		if (messageTransfer != null) {
			messageTransfer.drop(v, currentLeft, currentTop);
		}
		if (dragSource != null) {
			dragSource.onDropCompleted(v, true);
		}
	}
}
