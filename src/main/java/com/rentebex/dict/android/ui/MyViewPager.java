/*
 * A view pager whose built-in adapter keeps a list of title/view pairs and shows each stored view
 * as a page. Two public switches control touch. touchEnabled rejects a whole gesture at its DOWN
 * event. interceptEnabled is cleared at every DOWN; a caller can set it during a gesture to stop
 * the pager taking move events from its child views.
 */
package com.rentebex.dict.android.ui;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyViewPager extends ViewPager {
	public boolean touchEnabled = true;
	private Point lastDownPoint = new Point();
	public boolean interceptEnabled = true;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initialisers run after super() but before this body, so adapter is already
		// non-null even though it is declared at the end of the class.
		setAdapter(adapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Cleared when a new gesture starts, so setting it true lasts until the next DOWN
			// event arrives.
			interceptEnabled = false;
			// Returning false on DOWN means neither the pager nor its children receive the rest of
			// that gesture.
			if (!touchEnabled) {
				return false;
			}
			lastDownPoint.x = (int) ev.getX();
			lastDownPoint.y = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 移动时若interceptEnabled为true，则不拦截
		if (ev.getAction() == MotionEvent.ACTION_MOVE && interceptEnabled) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	public class PagerItem {
		public String title;
		public View view;

		public PagerItem(String title, View v) {
			this.title = title;
			this.view = v;
		}
	}

	public final class MyPagerAdapter extends PagerAdapter {
		/**
		 * This is a raw list, but instantiateItem casts every element, so only PagerItem objects
		 * may be added.
		 */
		public final List items = new ArrayList();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public int getItemPosition(Object arg0) {
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
			// This is what makes addItem and clearItems take effect at once.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The caller creates the views up front and they are reused. The parent check avoids
			// adding a view that is still attached, which addView would reject.
			View v = ((PagerItem) items.get(position)).view;
			try {
				if (v.getParent() == null) {
					((ViewPager) container).addView(v);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void addItem(PagerItem item) {
			items.add(item);
			notifyDataSetChanged();
		}

		public void clearItems() {
			items.clear();
			notifyDataSetChanged();
		}
	}

	public final MyPagerAdapter adapter = new MyPagerAdapter();
}
