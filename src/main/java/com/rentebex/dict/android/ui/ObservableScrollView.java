/*
 * A scroll view that, after the base class handles each scroll change, forwards it to one optional
 * listener. The listener receives the view itself plus the new and previous offsets.
 */
package com.rentebex.dict.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
	public interface ScrollViewListener {
		void onScrollChanged2(ObservableScrollView scrollView,
				int x, int y, int oldx, int oldy);
	}
	
	
	
	private ScrollViewListener scrollListener = null;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollListener != null) {
			scrollListener.onScrollChanged2(this, x, y, oldx, oldy);
		}
	}

	/**
	 * Only one listener is kept. A new call replaces the old one, and null stops forwarding.
	 */
	public void setScrollViewListener(ScrollViewListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
}
