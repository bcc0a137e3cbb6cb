/*
 * ViewPager whose paging can be switched off; while it is disabled, touch events are neither
 * intercepted nor handled, so they go to children or parents instead.
 */
package com.qualazo.card;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager{
	
	/**
	 * Starts false, so paging stays off until setScrollable(true) is called.
	 */
	private boolean mScrollAble;
	
	public MyViewPager(Context context)
	{
		super(context);
	}
	
	public MyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setScrollable(boolean scrollable)
	{
		if(mScrollAble != scrollable)
			mScrollAble = scrollable;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if(!mScrollAble)
			return false;
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(!mScrollAble)
			return false;
		return super.onTouchEvent(event);
	}
}
