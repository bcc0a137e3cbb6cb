/*
 * Base for entry effects: a subclass changes the canvas in handleCanvas, and EnterAnimLayout calls
 * it each frame just before drawing its children, so the change applies to them.
 */
package com.qualazo.animation;

import android.graphics.Canvas;

/**
 * An entry animation played by an EnterAnimLayout: w and h hold the layout's size while it plays,
 * and handleCanvas shapes each frame before the children are drawn, with input going from 0 to 1.
 */
public abstract class Anim {
	/**
	 * Written by the layout just before each handleCanvas call, so they are only current inside
	 * it.
	 */
	protected float w, h;
	protected EnterAnimLayout view;

	public Anim(EnterAnimLayout view) {
		this.view = view;
	}

	/**
	 * Plays this animation on its layout for the given number of milliseconds.
	 */
	public void startAnimation(long duration) {
		// Replaces any animation already playing on this layout and starts from 0.
		view.start(this, duration);
	}

	public abstract void handleCanvas(Canvas canvas, float input);
}
