/*
 * Clips away a centred ellipse that shrinks as progress input rises, so the drawable area grows
 * from nothing to the whole view.
 */
package com.qualazo.animation;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

public class AnimYuanXingKuoZhan extends Anim{
	public AnimYuanXingKuoZhan(EnterAnimLayout mElayout) {
		super(mElayout);
	}
	Path path = new Path();
	RectF rf = new RectF();
	@Override
	public void handleCanvas(Canvas canvas, float input) {
		path.reset();
		
		// Half-axes are √2(1-input)·w/2 and √2(1-input)·h/2, so at input 0 the ellipse passes
		// exactly through the view's corners.
		rf.set(w / 2f * (float)(1 - Math.sqrt(2) * (1-input)), 
				h / 2f * (float)(1 - Math.sqrt(2) * (1-input)), 
				w / 2f * (float)(1 + Math.sqrt(2) * (1-input)), 
				h / 2f * (float)(1 + Math.sqrt(2) * (1-input)));
		
		path.addOval(rf, Path.Direction.CCW);
		path.close();
		
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.save();
	}
}
