/*
 * Renders one book row: tv1 shows the book's b_chname and tv2 its auth_chname. Colours and the
 * right-side image's visibility are set in getView, and showView only sets the text.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.NetBookLibActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.NetBookVo;

import app.dict.ThemeState;

import app.res.IdRes;
import app.res.LayoutRes;

/**
 * 网络书籍
 */

public final class NetBookLibViewHolder extends ItemViewHolder {

	RelativeLayout layout;
	TextView tv1, tv2;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_vertical_tvmedium_tvsmall_right_iv;
	}

	@Override
	protected void getView(View layout) {
		this.layout = (RelativeLayout) layout.findViewById(IdRes.item_bg);
		this.tv1 = (TextView) layout.findViewById(IdRes.TextView1);
		this.tv2 = (TextView) layout.findViewById(IdRes.TextView2);
		((ImageView) layout.findViewById(IdRes.ImageView1)).setVisibility(View.VISIBLE);

		// tv1 is always grey, while tv2 is light grey in night mode and dark grey otherwise.
		this.tv1.setTextColor(Color.GRAY);

		NetBookLibActivity activity = (NetBookLibActivity)this.adapter.activity;

		ThemeState theme = activity.app.getSkin();

		if( theme.isNightMode()){
			this.tv2.setTextColor(Color.LTGRAY);
		}else {
			this.tv2.setTextColor(Color.DKGRAY);
		}
	}

	@Override
	protected void showView() {
		// The item must be a NetBookVo, or this cast throws ClassCastException.
		NetBookVo netBookVo = (NetBookVo) item;

		this.tv1.setText(new String(netBookVo.b_chname));
		this.tv2.setText(netBookVo.auth_chname);
	}

}
