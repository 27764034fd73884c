/*
 * Contract for a view that can start a drag and learns the result of the drop.
 */
package com.talvenia.demo.android.dragdrop;

import android.view.View;

public interface DragSource {

	boolean allowDrag();

	void onDropCompleted(View target, boolean success);

	void setDragController(DragController dragController);

}
