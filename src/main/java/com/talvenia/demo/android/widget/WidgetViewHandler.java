package com.talvenia.demo.android.widget;

/**
 * Interface for Widget View Handler.
 *
 */
public interface WidgetViewHandler {

    /**
     * Prepare.
     *
     */
	void prepare();

    /**
     * Build widget.
     *
     */
	void buildWiget();

}
