/*
 * A ScrollView whose scrolling can be switched off at runtime: while it is disabled it neither
 * intercepts touches meant for its children nor handles its own, so the children still get events
 * but the content stays put.
 */
package com.melrelio.apps.inscriptions.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Class CustomScrollView.
 */
public class CustomScrollView extends ScrollView
{

	/** The scrolling enabled. */
	private boolean scrollingEnabled = true;

	public CustomScrollView(Context context)
	{
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Gets the scrolling enabled.
	 * 
	 * @return the scrolling enabled
	 */
	public boolean getScrollingEnabled()
	{
		return scrollingEnabled;
	}

	/**
	 * Returning false when disabled leaves gestures with the child views instead of turning them
	 * into a scroll.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (getScrollingEnabled())
			return super.onInterceptTouchEvent(ev);
		else
			return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (getScrollingEnabled())
			return super.onTouchEvent(ev);
		else
			return false;
	}

	/**
	 * Sets the enable scrolling.
	 * 
	 * @param scroll
	 *            the new enable scrolling
	 */
	public void setEnableScrolling(boolean scroll)
	{
		// Takes effect from the next touch event; scrolling starts enabled.
		scrollingEnabled = scroll;
	}

}
