/*
 * Plays an Anim over a FrameLayout's children: start stores the animation and its duration, and
 * each dispatchDraw computes the progress, lets the Anim change the canvas inside a save and
 * restore, draws the children, and asks for another frame. Once progress reaches 1 the Anim is
 * dropped and drawing is plain again.
 */
package com.qualazo.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that plays an Anim over its children: while it runs, every frame hands the canvas
 * to Anim.handleCanvas with the elapsed part of the duration (0 to 1), then draws the children.
 */
public class EnterAnimLayout extends FrameLayout {
	private Anim anim;
	private long duration;
	// -1 until the first frame, so the time spent before the screen shows is not counted.
	private long startTime;

	public EnterAnimLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Package-private, so it is reached through Anim.startAnimation.
	 */
	void start(Anim anim, long duration) {
		this.anim = anim;
		this.duration = duration;
		startTime = -1;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (anim == null) {
			super.dispatchDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (startTime < 0) {
			startTime = now;
		}
		// With a duration of 500 ms and 250 ms since the first frame, input is 0.5; the clamp at 1
		// makes the last frame draw the end state.
		float input = Math.min(1f, (now - startTime) / (float) duration);
		anim.w = getWidth();
		anim.h = getHeight();
		// restoreToCount also undoes any save the Anim leaves open.
		int count = canvas.save();
		anim.handleCanvas(canvas, input);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(count);
		if (input < 1f) {
			// Schedules the next frame for the display's next animation tick.
			postInvalidateOnAnimation();
		} else {
			// Clearing anim sends later frames down the plain path at the top.
			anim = null;
		}
	}
}
