/*
 * Shows one word-book group name from a GroupVo in the single text view of the
 * listview_wordinbooks layout, and switches its color to light gray only in night mode.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.WordBookGroupActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.GroupVo;

import app.res.IdRes;
import app.res.LayoutRes;

public final class WordBookGroupViewHolder extends ItemViewHolder{
	TextView tvContent;
	LinearLayout layout;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_wordinbooks;
	}

	@Override
	protected void getView(View parentView) {
		layout=(LinearLayout)parentView.findViewById(IdRes.LinearLayout01);
		tvContent=(TextView)parentView.findViewById(IdRes.tvContent);
		if(((WordBookGroupActivity)adapter.activity).app.getSkin().isNightMode()){
			tvContent.setTextColor(Color.LTGRAY);
		}
	}

	@Override
	protected void showView() {
		GroupVo vo=(GroupVo)this.item;
		// The name is parsed as HTML, so markup in it is rendered as styling rather than shown as
		// text.
		tvContent.setText(Html.fromHtml(vo.name));
	}	
}
