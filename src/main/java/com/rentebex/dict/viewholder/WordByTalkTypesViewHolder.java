/*
 * Shows one article account from a WxArticleAccountVO: its title, an optional description, and an
 * image that shows whether the adapter has this account's id checked. getView sets the colors from
 * the skin's night mode, while showView decides both visibilities for each item.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.WordByTalkTypesActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.WxArticleAccountVO;

import app.res.IdRes;
import app.res.LayoutRes;

public final class WordByTalkTypesViewHolder extends ItemViewHolder {
	TextView tv1, tv2;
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
		tv2 = (TextView) parentView.findViewById(IdRes.TextView2);
		tv2.setTextColor(Color.GRAY);
		iv = (ImageView) parentView.findViewById(IdRes.ImageView1);
		if (((WordByTalkTypesActivity)adapter.activity).app.getSkin().isNightMode()) {
			tv1.setTextColor(Color.LTGRAY);
		} else {
			tv1.setTextColor(Color.DKGRAY);
		}
	}

	@Override
	protected void showView() {
		WxArticleAccountVO vo=(WxArticleAccountVO)this.item;
		tv1.setText(vo.ac_title);

		// An empty description collapses the second line with GONE instead of leaving a blank
		// line.
		tv2.setVisibility(StringUtils.isEmpty(vo.ac_desc) ? View.GONE: View.VISIBLE);
		tv2.setText(vo.ac_desc);

		// Selection state lives in the adapter, keyed by ac_id, so this holder only reflects it.
		iv.setVisibility(adapter.isChecked(vo.ac_id) ? View.VISIBLE : View.GONE);
	}
}
