/*
 * Shows one example sentence pair from a Sentence1VO, English on the first line and Chinese on the
 * second, with one span of each drawn in a fixed green. Each span starts at its index and runs for
 * its length, so e_index plus e_length must fit in e_english and c_index plus c_length in
 * e_chinese. The green is set once per holder in the constructor, and the English line's base
 * color follows night mode.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.SentenceListActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.Sentence1VO;

import app.res.IdRes;
import app.res.LayoutRes;

public final class SentenceListHolder extends ItemViewHolder{
	TextView tv1,tv2;
	RelativeLayout layout;
	int color;
	
	public SentenceListHolder() {
		color = Color.rgb(0, 128, 77);
	}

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
		if (((SentenceListActivity)adapter.activity).app.getSkin().isNightMode()) {
			tv1.setTextColor(Color.LTGRAY);
		} else {
			tv1.setTextColor(Color.BLACK);
		}
	}

	@Override
	protected void showView() {
		Sentence1VO vo=(Sentence1VO)this.item;
		SpannableStringBuilder builder = new SpannableStringBuilder(vo.e_english);
		ForegroundColorSpan foreColor = new ForegroundColorSpan(color);
		// For e_index 4 and e_length 3, offsets 4, 5 and 6 are colored, and an end past the text
		// length makes setSpan throw.
		builder.setSpan(foreColor, vo.e_index, vo.e_index+vo.e_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv1.setText(builder);
	
		builder = new SpannableStringBuilder(vo.e_chinese);
		foreColor = new ForegroundColorSpan(color);
		builder.setSpan(foreColor, vo.c_index, vo.c_index+vo.c_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv2.setText(builder);
	}	
}
