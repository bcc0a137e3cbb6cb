/*
 * A static wrapper around View.findViewById for the card views.
 */
package com.qualazo.card;

import android.view.View;

/**
 * Small view helpers for the cards.
 */
public class Utils {

	public static View findViewById(View parent, int id) {
		return parent.findViewById(id);
	}
}
