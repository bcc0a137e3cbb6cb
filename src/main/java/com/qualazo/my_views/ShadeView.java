/*
 * Draws a tapering filled trail behind a one-finger drag and turns the drag into a snake
 * direction. onTouchEvent clears state on down, adds a sample point on each move and clears again
 * on up. After every event it calls invalidate, so onDraw runs calcVertexs and builds the shape
 * from the current samples. On release the straight displacement from the down point to the up
 * point picks a direction, which is sent to the shared SnakePanelView.
 */
package com.qualazo.my_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qualazo.game.snake.SnakePanelView;

import java.util.ArrayList;
import java.util.List;

// 滑动效果的view
public class ShadeView extends View {
	static final float CENTER_RATIO = 0.5f;
	static final float SHAPE_RATIO = 0.02f;
	/**
	 * The move handler drops the oldest sample only when size already exceeds this, so up to 11
	 * samples are held.
	 */
	static final int MAX_POINTS_NUM = 10;
	private static final int gestureColor;
	private static final int alpha = 220;
	private static final int alpha_full = 255;
	private static final int MIN_TIME_INTERVAL = 10;
	List<Vertex> leftVertexs = new ArrayList<Vertex>(MAX_POINTS_NUM);
	List<Vertex> rightVertexs = new ArrayList<Vertex>(MAX_POINTS_NUM);
	List<Vertex> sampleVertexs = new ArrayList<Vertex>(MAX_POINTS_NUM);
	static SnakePanelView mSnakePanelView;
	int x1, x2, y1, y2;
	private static long last_time = 0;
	/**
	 * width of the gesture path shape in pixels, derived from the screen
	 * width and SHAPE_RATIO.
	 */
	float shape_width = 10.0f;

	private Paint paint;
	static {
		gestureColor = Color.rgb(0, 0, 0x99);
	}

	@SuppressWarnings("deprecation")
	public ShadeView(Context context, SnakePanelView snakePanelView) {
		super(context);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		mSnakePanelView = snakePanelView;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		// For example, a 1080-pixel-wide screen gives a half-width of 21.6 pixels.
		shape_width = dm.widthPixels * ShadeView.SHAPE_RATIO;
	}

	/**
	 * Builds two offset edges from the samples: for each consecutive pair it takes the midpoint
	 * and pushes it perpendicular to the segment, one point to each side.
	 */
	private void calcVertexs() {
		int len = sampleVertexs.size();
		leftVertexs.clear();
		rightVertexs.clear();
		for (int i = 1; i < len; i++) {
			Vertex pre = sampleVertexs.get(i);
			Vertex prepre = sampleVertexs.get(i - 1);
			Vertex vertex = new Vertex();
			vertex.x = pre.x - (pre.x - prepre.x) * CENTER_RATIO;
			vertex.y = pre.y - (pre.y - prepre.y) * CENTER_RATIO;
			float lx = pre.x - prepre.x;
			float ly = pre.y - prepre.y;
			// When only ly is nonzero, float division gives infinity and atan returns plus or
			// minus pi/2, so vertical segments still get a perpendicular offset.
			double degree = lx == 0 && ly == 0 ? 0 : Math.atan(ly / lx);

			Vertex left = new Vertex();
			Vertex right = new Vertex();

			// The half-width grows toward the newest samples. With 11 samples and a width of 20,
			// i=1 gives about 1.8, i=9 is forced to 20, and i=10 gives about 18.2.
			float wid = i * shape_width / (len);
			if (i == len - 2) {
				wid = shape_width;
			}
			// atan only returns angles between -pi/2 and pi/2, so leftward segments swap which
			// side counts as left to keep the edges consistent.
			if (pre.x > prepre.x) {
				left.x = (float) (vertex.x + Math.sin(degree) * wid);
				left.y = (float) (vertex.y - Math.cos(degree) * wid);

				right.x = (float) (vertex.x - Math.sin(degree) * wid);
				right.y = (float) (vertex.y + Math.cos(degree) * wid);
			} else {
				right.x = (float) (vertex.x + Math.sin(degree) * wid);
				right.y = (float) (vertex.y - Math.cos(degree) * wid);

				left.x = (float) (vertex.x - Math.sin(degree) * wid);
				left.y = (float) (vertex.y + Math.cos(degree) * wid);
			}
			leftVertexs.add(left);
			rightVertexs.add(right);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		Path path = new Path();
		if (sampleVertexs.size() > 1) {
			calcVertexs();
			Vertex startVertex = sampleVertexs.get(0);
			Vertex endVertex = sampleVertexs.get(sampleVertexs.size() - 1);
			// The outline runs from the first sample out along the left edge to the newest sample,
			// then back along the right edge. Filling the path joins its last point to the start.
			path.moveTo(startVertex.x, startVertex.y);

			for (int i = 0; i < leftVertexs.size(); i++) {
				Vertex tmp = leftVertexs.get(i);
				path.lineTo(tmp.x, tmp.y);
			}
			path.lineTo(endVertex.x, endVertex.y);

			for (int i = rightVertexs.size() - 1; i > 0; i--) {
				Vertex tmp = rightVertexs.get(i);
				path.lineTo(tmp.x, tmp.y);
			}

			paint.setColor(Color.parseColor("#303F9F"));
			paint.setAlpha(alpha_full);
			canvas.drawPath(path, paint);
		}

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() == 1) {
			int action = event.getAction();
			if (MotionEvent.ACTION_DOWN == action) {
				leftVertexs.clear();
				rightVertexs.clear();
				sampleVertexs.clear();
				x1 = (int) event.getX();
				y1 = (int) event.getY();
			} else if (MotionEvent.ACTION_MOVE == action) {
				last_time = event.getEventTime();
				// Checking before adding keeps the trail to the most recent points, so it fades
				// behind the finger.
				if (sampleVertexs.size() > ShadeView.MAX_POINTS_NUM) {
					sampleVertexs.remove(0);
				}
				Vertex v = new Vertex(event.getX(), event.getY());
				sampleVertexs.add(v);
			} else if (MotionEvent.ACTION_UP == action) {
				leftVertexs.clear();
				rightVertexs.clear();
				sampleVertexs.clear();
				x2 = (int) event.getX(); // 获取左右滑动的坐标
				y2 = (int) event.getY();

				float disX = Math.abs(x2 - x1);
				float disY = Math.abs(y2 - y1);
				// The larger axis wins and needs more than 80 pixels. Down at x=100 and up at
				// x=300 gives 200 > 80 rightward, so 3 is sent. Leftward sends 1, upward 2 and
				// downward 4.
				if (disX > disY) {
					if ((x1 - x2) > 80)
					{
						mSnakePanelView.setSnakeDirection(1);
					}
					if ((x2 - x1) > 80)
					{
						mSnakePanelView.setSnakeDirection(3);
					}
				} else {
					if ((y1 - y2) > 80)
					{
						mSnakePanelView.setSnakeDirection(2);
					}
					if ((y2 - y1) > 80)
					{
						mSnakePanelView.setSnakeDirection(4);
					}
				}
			}
			invalidate();
		}
		// Returning true for every event, including ACTION_DOWN, keeps the later move and up
		// events of the gesture coming to this view.
		return true;
	}

	static class Vertex {
		public float x, y;

		public Vertex() {
		}

		public Vertex(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
}
