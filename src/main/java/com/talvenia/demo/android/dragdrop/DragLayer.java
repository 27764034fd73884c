/*
 * A FrameLayout that forwards every touch event, whether intercepted or delivered, to the
 * DragController set on it. It also acts as a drag source that always allows a drag and ignores
 * the drop result.
 */
package com.talvenia.demo.android.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The layer the widgets are dragged in: it hands every touch event to its DragController.
 */
public class DragLayer extends FrameLayout implements DragSource {

	private DragController dragController;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setDragController(DragController dragController) {
		this.dragController = dragController;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Until a controller is set this returns false, so touches go on to the children; the
		// controller itself returns false on ACTION_DOWN.
		return dragController != null && dragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return dragController != null && dragController.onTouchEvent(ev);
	}

	@Override
	public boolean allowDrag() {
		return true;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
	}
}
