/*
 * ViewPager that owns its own adapter and lets outside code gate touches. With touchEnabled false,
 * ACTION_DOWN returns false, so the rest of that gesture is not delivered. A touchFilter can veto
 * single moves, judged against the stored down point. dispatchTouchEvent and onInterceptTouchEvent
 * share the intercepting flag, which dispatch clears on every event.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	public boolean touchEnabled = true;
	/**
	 * Point of the last accepted ACTION_DOWN, truncated to whole pixels, and handed to
	 * touchFilter.accept with each move.
	 */
	private Point lastTouch = new Point();
	public boolean intercepting = true;

	public TouchFilter touchFilter;

	public final MyViewPager$MyPagerAdapter adapter = new MyViewPager$MyPagerAdapter(this);

	public MyViewPager(Context context) {
		super(context, null);
		setAdapter(adapter);
	}

	public MyViewPager(Context context, AttributeSet attrset) {
		super(context, attrset);
		setAdapter(adapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent revent) {
		intercepting = false;
		switch (revent.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// a move rejected by the filter is not handed to the pager
			if (touchFilter != null
					&& !touchFilter.accept(lastTouch, revent)) {
				// A rejected move skips super.dispatchTouchEvent. With intercepting set,
				// onInterceptTouchEvent returns false for it, so the pager neither scrolls nor
				// consumes it.
				intercepting = true;
				return onInterceptTouchEvent(revent);
			} else {
				break;
			}
		case MotionEvent.ACTION_DOWN:
			if (touchEnabled) {
				lastTouch.x = (int) revent.getX();
				lastTouch.y = (int) revent.getY();
			} else {
				return false;
			}
			break;
		}
		return super.dispatchTouchEvent(revent);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent revent) {
		switch (revent.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (intercepting) {
				return false;
			}
		default:
			return super.onInterceptTouchEvent(revent);
		}
	}
}
