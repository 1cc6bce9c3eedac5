/*
 * Shows one feedback entry from a FeedBackVO: its title on the first line and, when a reply
 * exists, 回复: (reply) followed by the reply text on the second. The right-hand image is hidden
 * without freeing its space, and the title color follows the skin's night mode.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.SuggestionListActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.FeedBackVO;

import app.res.IdRes;
import app.res.LayoutRes;

public final class SuggestionListViewHolder extends ItemViewHolder {
	TextView tv1, tv2;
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
		ImageView iv = (ImageView) parentView.findViewById(IdRes.ImageView1);
		iv.setVisibility(View.INVISIBLE);
		if (((SuggestionListActivity)adapter.activity).app.getSkin().isNightMode()) {
			tv1.setTextColor(Color.LTGRAY);
		} else {
			tv1.setTextColor(Color.DKGRAY);
		}
		tv2.setTextColor(Color.GRAY);
	}

	@Override
	protected void showView() {
		FeedBackVO vo = (FeedBackVO) this.item;
		tv1.setText(vo.fb_title);
		// An empty reply removes the second line with GONE so the row shrinks, and each branch
		// sets visibility itself so no earlier state carries over.
		if (StringUtils.isEmpty(vo.fb_result))
			tv2.setVisibility(View.GONE);
		else {
			tv2.setVisibility(View.VISIBLE);
			tv2.setText("回复:");
			tv2.append(vo.fb_result);
		}
	}
}
