/*
 * Renders one word-card row as a word title above a shortened meaning. getView caches the views
 * and fixes their colours, and showView fills them from a WordCardVo. The meaning loses any
 * trailing bracketed note before it is shown.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.WordCardWordListActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.WordCardVo;

import app.res.IdRes;
import app.res.LayoutRes;

public class WordCardWordListHolder extends ItemViewHolder {
	RelativeLayout layout;
	TextView title,description;
	ImageView remember;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_vertical_tvmedium_tvsmall_right_iv;
	}

	@Override
	protected void getView(View view) {
		layout=(RelativeLayout)view.findViewById(IdRes.item_bg);
		title=(TextView)view.findViewById(IdRes.TextView1);
		description=(TextView)view.findViewById(IdRes.TextView2);
		remember=(ImageView)view.findViewById(IdRes.ImageView1);
		// The description is always gray, while the title changes colour only in night mode and
		// otherwise keeps its layout colour.
		description.setTextColor(Color.GRAY);
		WordCardWordListActivity activity=(WordCardWordListActivity)adapter.activity;
		if(activity.app.getSkin().isNightMode()){
			title.setTextColor(Color.LTGRAY);
		}
	}

	@Override
	protected void showView() {
		WordCardVo item=(WordCardVo)this.item;
		// The remember icon is hidden on every row, so the layout's right-hand image never shows
		// here.
		remember.setVisibility(View.GONE);
		title.setText(item.wc_word);
		String wc_meaning=item.wc_meaning;
		// A meaning such as "n. apple【fruit】" is cut at the last opening bracket to "n. apple".
		if(wc_meaning.endsWith("】")){
			int mark=wc_meaning.lastIndexOf("【");
			// mark must be above 0, so a meaning that is only a bracketed note, starting at index
			// 0, is kept whole rather than becoming empty.
			if(mark>0){
				wc_meaning=wc_meaning.substring(0,mark);
			}
		}
		description.setText(wc_meaning);
		description.setVisibility(View.VISIBLE);
	}
}
