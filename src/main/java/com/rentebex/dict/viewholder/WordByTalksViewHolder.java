/*
 * Shows one article from a WxArticleVO with its title and date, and keeps the right-hand image
 * visible. The title color is set per item in showView: light gray in night mode, and otherwise
 * black for read_type 0 and gray for any other value. An empty date is shown as an empty string.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.WordByTalksActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.WxArticleVO;

import app.res.IdRes;
import app.res.LayoutRes;

public final class WordByTalksViewHolder extends ItemViewHolder{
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
		WxArticleVO vo=(WxArticleVO)item;
		if (((WordByTalksActivity)adapter.activity).app.getSkin().isNightMode()) {
			tv1.setTextColor(Color.LTGRAY);
		} else {
			// Only day mode tells read and unread apart, because night mode uses one color for
			// both.
			tv1.setTextColor(vo.read_type==0?Color.BLACK:Color.GRAY);
		}
		tv1.setText(vo.a_title);
		tv2.setText(StringUtils.isEmpty(vo.a_date) ? "" : vo.a_date);
	}	
}
