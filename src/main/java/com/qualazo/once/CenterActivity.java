/*
 * Reuses all of CenterActivityFull's behaviour and only swaps the layout through getLayoutId, so
 * center_main must hold every view id that onCreate and the fragments look up.
 */
package com.qualazo.once;

import com.qualazo.once.tw.R;

/**
 * The simple centre screen (settings "needjijian" 1): the centre screen with the plainer layout
 * center_main.
 */
public class CenterActivity extends CenterActivityFull {
	@Override
	protected int getLayoutId() {
		return R.layout.center_main;
	}
}
