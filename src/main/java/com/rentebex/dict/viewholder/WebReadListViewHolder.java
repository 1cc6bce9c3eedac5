/*
 * Shows one online reading entry from a NewsVO with its title and update time, and keeps the
 * right-hand image visible. The title color is chosen in showView rather than getView because in
 * day mode it depends on the item: black when read_type is 0, and gray otherwise. Night mode
 * always uses light gray, and an empty update time is shown as an empty string.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.WebReadListActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.NewsVO;

import app.res.IdRes;
import app.res.LayoutRes;

/**
 * 在线阅读列表
 */
public final class WebReadListViewHolder extends ItemViewHolder{
	TextView tv1,tv2;
	RelativeLayout layout;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_vertical_tvmedium_tvsmall_right_iv;
	}

	@Override
	protected void getView(View parentView) {
		layout=(RelativeLayout) parentView.findViewById(IdRes.item_bg);
		tv1 = (TextView) parentView.findViewById(IdRes.TextView1);
		
		tv2 = (TextView) parentView.findViewById(IdRes.TextView2);
		tv2.setTextColor(Color.GRAY);
		
		ImageView iv=(ImageView) parentView.findViewById(IdRes.ImageView1);
		iv.setVisibility(View.VISIBLE);
	}

	@Override
	protected void showView() {
		NewsVO vo=(NewsVO)item;
		if (((WebReadListActivity)adapter.activity).app.getSkin().isNightMode()) {
			tv1.setTextColor(Color.LTGRAY);
		} else {
			tv1.setTextColor(vo.read_type==0?Color.BLACK:Color.GRAY);
		}
		tv1.setText(vo.gn_title);
		tv2.setText(StringUtils.isEmpty(vo.gn_update_time) ? "" : vo.gn_update_time);
	}	
}
