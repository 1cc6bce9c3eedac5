/*
 * Shows one word from a WordVo, with the word as title and its meaning in gray below, using the
 * listview_wordbookoperation layout. The adapter's activity must be a WordBookImportActivity,
 * whose skin decides whether the title turns light gray. In day mode the layout's default title
 * color is kept.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.WordBookImportActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.WordVo;

import app.dict.ThemeState;

import app.res.IdRes;
import app.res.LayoutRes;

public final class WordBookOperationViewHolder extends ItemViewHolder{
	TextView title,description;
	LinearLayout layout;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_wordbookoperation;
	}

	@Override
	protected void getView(View parentView) {
		layout=(LinearLayout)parentView.findViewById(IdRes.LinearLayout01);
		title=(TextView)parentView.findViewById(IdRes.TextView01);
		description=(TextView)parentView.findViewById(IdRes.TextView02);
		ThemeState themeState = ((WordBookImportActivity)adapter.activity).app.getSkin();
		description.setTextColor(Color.GRAY);
		if(themeState.isNightMode()){
			title.setTextColor(Color.LTGRAY);
		}
	}

	@Override
	protected void showView() {
		WordVo data=(WordVo)this.item;
		title.setText(data.word);
		description.setText(data.meaning);
	}	
}
