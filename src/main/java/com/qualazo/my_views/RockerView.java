/*
 * Touch drives everything. DOWN calls onStart and falls through to MOVE, which clamps the knob,
 * works out a direction and passes it to report, which speaks only on a change. UP or CANCEL
 * recentres the knob, resets the last direction and calls onFinish. onDraw paints the area and the
 * knob at rockerX and rockerY, and onSizeChanged starts the knob at the centre.
 */
package com.qualazo.my_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A joystick: the knob follows the finger inside the round area and the listener hears which of
 * the eight directions it points to (CENTER near the middle). The snake game steers with it.
 */
public class RockerView extends View {

	/** The one mode: report only when the direction changes. */
	public enum CallBackMode {
		CALL_BACK_MODE_STATE_CHANGE
	}

	/** Only the eight-way split is used. */
	public enum DirectionMode {
		DIRECTION_8
	}

	public enum Direction {
		DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN, DIRECTION_UP_LEFT,
		DIRECTION_UP_RIGHT, DIRECTION_DOWN_LEFT, DIRECTION_DOWN_RIGHT, DIRECTION_CENTER
	}

	public interface OnShakeListener {
		void onStart();

		void direction(Direction direction);

		void onFinish();
	}

	/** Sectors of 45 degrees counter-clockwise from the right, as atan2 gives them with y up. */
	private static final Direction[] SECTORS = { Direction.DIRECTION_RIGHT, Direction.DIRECTION_UP_RIGHT,
			Direction.DIRECTION_UP, Direction.DIRECTION_UP_LEFT, Direction.DIRECTION_LEFT,
			Direction.DIRECTION_DOWN_LEFT, Direction.DIRECTION_DOWN, Direction.DIRECTION_DOWN_RIGHT };

	private Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint rockerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The knob's centre in view pixels; only onSizeChanged, touches and the lift change it.
	 */
	private float rockerX, rockerY;
	private OnShakeListener onShakeListener;
	/**
	 * Starts at CENTER, so a touch that stays near the middle reports nothing until it leaves that
	 * zone.
	 */
	private Direction lastDirection = Direction.DIRECTION_CENTER;

	public RockerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		areaPaint.setColor(Color.parseColor("#553F51B5"));
		rockerPaint.setColor(Color.parseColor("#303F9F"));
	}

	public void setCallBackMode(CallBackMode mode) {
	}

	public void setOnShakeListener(DirectionMode mode, OnShakeListener listener) {
		this.onShakeListener = listener;
	}

	/**
	 * The radius of the largest circle centred in the view; a 200 by 300 px view gives 100.
	 */
	private float areaRadius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rockerX = w / 2f;
		rockerY = h / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = areaRadius();
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, areaPaint);
		// The knob's radius is a third of the area radius.
		canvas.drawCircle(rockerX, rockerY, r / 3, rockerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (onShakeListener != null)
				onShakeListener.onStart();
			// no break: the knob moves to the touch point as well
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - cx, dy = event.getY() - cy;
			float dist = (float) Math.sqrt(dx * dx + dy * dy);
			// The knob's centre may travel two thirds of the area radius, for example 100 px for a
			// 150 px area, so the knob never crosses the area's edge.
			float r = areaRadius() * 2 / 3;
			// The knob stays inside the area: beyond r it sits on the rim in the finger's line.
			float k = dist > r ? r / dist : 1;
			rockerX = cx + dx * k;
			rockerY = cy + dy * k;
			// Within a quarter of the area radius, measured on the unclamped distance, the
			// direction is CENTER whatever the angle; with a radius of 120 that covers any touch
			// closer than 30 px.
			report(dist < areaRadius() / 4 ? Direction.DIRECTION_CENTER : toDirection(dx, dy));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			rockerX = cx;
			rockerY = cy;
			// Resetting here means the next touch reports its first direction even if it equals
			// the one held before the lift.
			lastDirection = Direction.DIRECTION_CENTER;
			if (onShakeListener != null)
				onShakeListener.onFinish();
			break;
		}
		// Every event redraws the view and is consumed, including unhandled actions, so MOVE and
		// UP keep arriving after DOWN.
		invalidate();
		return true;
	}

	private static Direction toDirection(float dx, float dy) {
		// dy is negated because screen y grows downward; atan2 then gives degrees in (-180, 180],
		// which are shifted into [0, 360).
		double deg = Math.toDegrees(Math.atan2(-dy, dx));
		if (deg < 0)
			deg += 360;
		// Adding 22.5 centres each 45-degree sector on its direction: 30 degrees gives 52.5/45, or
		// 1, which is UP_RIGHT; 350 degrees gives 372.5/45, or 8, and % 8 wraps that to 0, which
		// is RIGHT.
		return SECTORS[(int) ((deg + 22.5) / 45) % 8];
	}

	private void report(Direction direction) {
		// Repeated MOVE events within the same sector report nothing.
		if (direction == lastDirection)
			return;
		lastDirection = direction;
		if (onShakeListener != null)
			onShakeListener.direction(direction);
	}
}
