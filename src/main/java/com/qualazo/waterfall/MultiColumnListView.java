/*
 * A GridView fixed at two columns.
 */
package com.qualazo.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The word list of the centre screen's pages: a grid of two columns.
 */
public class MultiColumnListView extends GridView {
	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super has applied the XML attributes, so it overrides any numColumns given in
		// a layout.
		setNumColumns(2);
	}
}
