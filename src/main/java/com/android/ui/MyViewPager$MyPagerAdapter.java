/*
 * Page adapter whose pages are prebuilt views taken from PagerItem entries in items. Each page's
 * key object is the view itself, so isViewFromObject compares by identity. Adding or clearing
 * items notifies the pager, and getItemPosition makes it rebuild every page.
 */
package com.android.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class MyViewPager$MyPagerAdapter extends PagerAdapter {
	final MyViewPager pager;
	/**
	 * Raw list whose elements must all be PagerItem objects, because instantiateItem casts them.
	 */
	public final List items = new ArrayList();

	public MyViewPager$MyPagerAdapter(MyViewPager viewPager) {
		pager = viewPager;
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	// POSITION_NONE: pages are always recreated on data change
	@Override
	public int getItemPosition(Object object) {
		return -2;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View v = ((PagerItem) items.get(position)).view;
		try {
			// A view that already has a parent is returned without being added again. Any
			// exception from addView is printed and swallowed.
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

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	public void addItem(PagerItem item) {
		items.add(item);
		notifyDataSetChanged();
	}

}
