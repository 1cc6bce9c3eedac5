/*
 * Shows one notice row, with the title in the first text view and the update date, formatted as
 * year-month-day hours:minutes, in the second. getView looks up the views and sets the title size
 * and colors from the skin's night mode, and showView fills them for the current item. Notices of
 * type 4 hide the date and show the image instead, and every other type shows the date and hides
 * the image.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.NoticesActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.utils.DateHelper;
import com.rentebex.vo.NoticeVO;

import app.res.IdRes;
import app.res.LayoutRes;

public final class NoticesViewHolder extends ItemViewHolder{
	TextView tv1,tv2;
	ImageView iv;
	RelativeLayout layout;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_vertical_tvmedium_tvsmall_right_iv;
	}

	@Override
	protected void getView(View parentView) {
		layout = (RelativeLayout) parentView.findViewById(IdRes.item_bg);
		tv1 = (TextView) parentView.findViewById(IdRes.TextView1);
		tv1.setTextSize(16);
		tv2 = (TextView) parentView.findViewById(IdRes.TextView2);
		iv = (ImageView) parentView.findViewById(IdRes.ImageView1);
		if (((NoticesActivity)adapter.activity).app.getSkin().isNightMode()) {
			tv1.setTextColor(Color.LTGRAY);
		} else {
			tv1.setTextColor(Color.DKGRAY);
		}
		tv2.setTextColor(Color.GRAY);
	}

	@Override
	protected void showView() {
		NoticeVO item=(NoticeVO)this.item;
		tv1.setText(item.nt_title);
		DateHelper dateHelper = new DateHelper(item.update_date);
		tv2.setText(dateHelper.format2("yyyy-MM-dd HH:mm"));
		// Both visibilities are set on each branch, so the result never depends on what an earlier
		// call left.
		if (item.nt_type==4) {
			tv2.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
		} else {
			tv2.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
		}		
	}	
}
