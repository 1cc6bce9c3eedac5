/*
 * ScrollView that forwards every scroll offset change to one optional ScrollListener, after the
 * base class has handled it, passing itself with the new and old offsets. Setting a listener
 * replaces the earlier one, and null turns forwarding off.
 */
package com.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

	private ScrollListener scrollListener = null;

	public ObservableScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}

	public void setScrollViewListener(ScrollListener sl) {
		scrollListener = sl;
	}

}
