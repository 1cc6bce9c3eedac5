/*
 * Shows one row of a points history from a PrizeVO. The first line reads as a one-based rank, the
 * update time in brackets and the points, and the second line holds pd_title. The right-hand image
 * is made invisible but keeps its space, and tv2 gets a dark or light gray from the skin's night
 * mode.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.ScoreListActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.PrizeVO;

import app.res.IdRes;
import app.res.LayoutRes;

public final class ScoreListViewHolder extends ItemViewHolder{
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
		tv2.setVisibility(View.VISIBLE);
		tv2.setTextColor(Color.GRAY);
		
		ImageView iv=(ImageView) parentView.findViewById(IdRes.ImageView1);
		iv.setVisibility(View.INVISIBLE);
		
		if (((ScoreListActivity)adapter.activity).app.getSkin().isNightMode()) {
			tv2.setTextColor(Color.LTGRAY);
		} else {
			tv2.setTextColor(Color.DKGRAY);
		}	
	}

	@Override
	protected void showView() {
		PrizeVO vo=(PrizeVO)this.item;
		// position is zero-based, so for position 0, time T and 30 points the line reads
		// 1-[T]-积分:30, where 积分 means points.
		tv1.setText(String.valueOf(position+1));
		tv1.append("-[");
		tv1.append(vo.update_time);
		tv1.append("]-积分:");
		tv1.append(String.valueOf(vo.u_prize));
		
		tv2.setText(vo.pd_title);	
	}	
}
