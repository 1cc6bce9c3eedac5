/*
 * Shows the heading of one synonym group, using its own listview_synonymtitle layout.
 */
package com.rentebex.dict.viewholder;

import android.view.View;
import android.widget.TextView;

import com.rentebex.dict.android.adapter.ItemViewHolder;

import app.res.IdRes;
import app.res.LayoutRes;

public final class SynonymTitleViewHolder extends ItemViewHolder {
	TextView title;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_synonymtitle;
	}

	@Override
	protected void getView(View parentView) {
		title = (TextView) parentView.findViewById(IdRes.TextView1);
	}

	@Override
	protected void showView() {
		// The item is the group number as a String, so 3 yields 第3组同义词, meaning synonym group 3.
		String num = (String) this.item;
		title.setText("第");
		title.append(num);
		title.append("组同义词");
	}
}
