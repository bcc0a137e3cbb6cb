/*
 * Shows up to three cards from a CardAdapter, with adapter item 0 added last so it draws on top
 * and takes touches. onInterceptTouchEvent takes a gesture once it passes the touch slop or starts
 * beside the top card; onTouchEvent then moves and tilts the top card, closes the gap of the cards
 * below and reports progress. On release at full progress the card flies off and onCardDismiss
 * runs, otherwise it springs back. A listener removes the item, and the data change posts one
 * rebuild. mFlying blocks touches and removeCover during a fly-off.
 */
package com.qualazo.card;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards: the adapter's first few, centred, each one below a little smaller and lower.
 * The top card follows a drag; let go past a third of the card's width it flies off and every
 * listener's onCardDismiss runs (the listener takes the item out of the adapter). The cards are
 * built again after the adapter's data change.
 */
public class StackCardsView extends FrameLayout {

	/**
	 * Distinct bits, though direction and flyOff only ever use one at a time.
	 */
	public static final int SWIPE_LEFT = 1;
	public static final int SWIPE_RIGHT = 1 << 1;
	public static final int SWIPE_UP = 1 << 2;
	public static final int SWIPE_DOWN = 1 << 3;
	/**
	 * Cards below the third get no view until the ones above are removed.
	 */
	private static final int MAX_VISIBLE = 3;
	/**
	 * Each level down is 6% smaller and lowered by 6% of the card height.
	 */
	private static final float SCALE_STEP = 0.06f;
	/**
	 * Degrees of tilt reached at a horizontal drag of one full card width.
	 */
	private static final float MAX_ROTATION = 8;
	/**
	 * Milliseconds for spring-back, level moves and the fly-off.
	 */
	private static final int DURATION = 200;

	/**
	 * Size of every card, and the base of the dismiss distance (a third of the width).
	 */
	private final int mItemWidth;
	private final int mItemHeight;
	private final int mTouchSlop;
	private final List<OnCardSwipedListener> mListeners = new ArrayList<OnCardSwipedListener>();
	private CardAdapter mAdapter;
	/**
	 * The top card's view, the last child; null with an empty adapter, and from the end of a
	 * fly-off until the next rebuild.
	 */
	private View mCover;
	/**
	 * True while the gesture belongs to the stack rather than to the card's own views.
	 */
	private boolean mDragging;
	private boolean mFlying;
	/**
	 * Where the gesture went down, in this view's coordinates; drags are measured from it.
	 */
	private float mDownX;
	private float mDownY;

	private final Runnable mRebuild = new Runnable() {
		@Override
		public void run() {
			rebuild();
		}
	};

	// A dismissal changes the adapter several times (DetailsActivity): the cards are built once,
	// after the last change.
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Removing before posting collapses several notifyDataSetChanged calls in one pass
			// into a single rebuild after them.
			removeCallbacks(mRebuild);
			post(mRebuild);
		}
	};

	public interface OnCardSwipedListener {
		void onCardDismiss(int direction);

		/** progress goes from 0 to 1 while the card is dragged towards the dismiss distance. */
		void onCardScrolled(View view, float progress, int direction);
	}

	/**
	 * The only constructor takes the card size, so the view is made in code rather than inflated
	 * from XML.
	 */
	public StackCardsView(Context context, AttributeSet attrs, int defStyle, int itemWidth, int itemHeight) {
		super(context, attrs, defStyle);
		mItemWidth = itemWidth;
		mItemHeight = itemHeight;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addOnCardSwipedListener(OnCardSwipedListener listener) {
		// Listeners are kept for the view's lifetime; adding one twice makes it run twice.
		mListeners.add(listener);
	}

	public void setAdapter(CardAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// The adapter must not be null; the old adapter stops being observed before the new one
		// is.
		mAdapter.registerDataSetObserver(mObserver);
		rebuild();
	}

	/** Dismisses the top card as a swipe in that direction would. */
	public void removeCover(int direction) {
		// Ignored with no top card or during a fly-off, so repeated calls dismiss one card at a
		// time.
		if (mCover != null && !mFlying) {
			flyOff(direction);
		}
	}

	private void rebuild() {
		// Every rebuild drops all children and state and asks the adapter for fresh views, so a
		// gesture in progress ends here.
		removeAllViews();
		mCover = null;
		mFlying = false;
		mDragging = false;
		int count = Math.min(MAX_VISIBLE, mAdapter.getCount());
		// Added from the deepest card up: with 5 items the children are views of items 2, 1, 0,
		// and item 0 is last and on top.
		for (int i = count - 1; i >= 0; i--) {
			addView(mAdapter.getView(i, null, this), new LayoutParams(mItemWidth, mItemHeight, Gravity.CENTER));
		}
		if (count > 0) {
			mCover = getChildAt(count - 1);
		}
		arrangeBelow(0, false);
	}

	/** Places the cards under the top one, moved up towards the next level by progress (0..1). */
	private void arrangeBelow(float progress, boolean animate) {
		int n = getChildCount();
		for (int level = 1; level < n; level++) {
			// Level 1 is the card just under the top one, at child index n-2; the top card itself
			// is not touched here.
			View card = getChildAt(n - 1 - level);
			// Level 1 at progress 0 gets scale 0.94 and y 0.06 of the card height; at progress 1
			// it reaches scale 1 and y 0, the top card's place, while level 2 takes level 1's
			// look.
			float scale = 1 - SCALE_STEP * (level - progress);
			float y = mItemHeight * SCALE_STEP * (level - progress);
			if (animate) {
				card.animate().scaleX(scale).scaleY(scale).translationY(y).setDuration(DURATION);
			} else {
				card.setScaleX(scale);
				card.setScaleY(scale);
				card.setTranslationY(y);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With no card or during a fly-off, touches go to the children as usual.
		if (mCover == null || mFlying) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Stops a spring-back still running from an earlier gesture.
			mCover.animate().cancel();
			// A touch beside the top card (on the edges of the cards below) only drags.
			Rect cover = new Rect();
			mCover.getHitRect(cover);
			// A down inside the top card is left to the card's views until the finger passes the
			// touch slop.
			mDragging = !cover.contains((int) mDownX, (int) mDownY);
			break;
		case MotionEvent.ACTION_MOVE:
			// Once true it stays true until onTouchEvent sees up or cancel.
			mDragging = mDragging || Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop;
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture, and the children receive ACTION_CANCEL.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCover == null || mFlying) {
			return false;
		}
		// Computed before the switch; on a down they are stale and go unused.
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A down reaches here when no child took it, as with a touch beside the top card.
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mCover.setTranslationX(dx);
			mCover.setTranslationY(dy);
			// The tilt follows the horizontal drag, clamped: half a width gives 4 degrees, a full
			// width or more gives 8.
			mCover.setRotation(MAX_ROTATION * Math.max(-1, Math.min(1, dx / mItemWidth)));
			// The same progress moves the cards below and goes to the listeners.
			float progress = progress(dx, dy);
			arrangeBelow(progress, false);
			for (OnCardSwipedListener listener : mListeners) {
				listener.onCardScrolled(mCover, progress, direction(dx, dy));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// A cancel always springs back, even past the dismiss distance.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && progress(dx, dy) >= 1) {
				flyOff(direction(dx, dy));
			} else {
				mCover.animate().translationX(0).translationY(0).rotation(0).setDuration(DURATION);
				arrangeBelow(0, true);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private float progress(float dx, float dy) {
		// The distance counts in any direction: a width of 300 makes it 100 px, so a drag of (60,
		// 80) gives 1 and (30, 40) gives 0.5.
		return Math.min(1, (float) Math.hypot(dx, dy) / (mItemWidth / 3f));
	}

	private int direction(float dx, float dy) {
		// Ties go horizontal: a drag of (50, -50) is SWIPE_RIGHT, and no movement at all is also
		// SWIPE_RIGHT.
		if (Math.abs(dx) >= Math.abs(dy)) {
			return dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT;
		}
		return dy < 0 ? SWIPE_UP : SWIPE_DOWN;
	}

	private void flyOff(final int direction) {
		mFlying = true;
		// The larger side of the view plus the larger side of a card carries the card fully out of
		// the view whichever way it leaves.
		float far = Math.max(getWidth(), getHeight()) + Math.max(mItemWidth, mItemHeight);
		// A vertical exit keeps the current x, and a horizontal one the current y; from
		// removeCover without a drag both start at 0.
		float x = direction == SWIPE_LEFT ? -far : direction == SWIPE_RIGHT ? far : mCover.getTranslationX();
		float y = direction == SWIPE_UP ? -far : direction == SWIPE_DOWN ? far : mCover.getTranslationY();
		// The cards below move up one level while the top one leaves.
		arrangeBelow(1, true);
		// For a vertical exit the tilt follows the side x already lies on, and is 0 when x is 0.
		mCover.animate().translationX(x).translationY(y).rotation(Math.signum(x) * MAX_ROTATION)
				.setDuration(DURATION).withEndAction(new Runnable() {
					@Override
					public void run() {
						mFlying = false;
						// Until the listener changes the adapter and the rebuild runs, the old
						// card stays off-screen and touches are ignored.
						mCover = null; // gone; the rebuild gives the next one
						// Iterates over a copy, so a listener may add listeners while being
						// called.
						for (OnCardSwipedListener listener : new ArrayList<OnCardSwipedListener>(mListeners)) {
							listener.onCardDismiss(direction);
						}
					}
				});
	}
}
