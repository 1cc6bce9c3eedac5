/*
 * Shows one word of a synonym list from a DictVo. The title is the word in lower case and bold,
 * and the description is the entry text read from the dictionary at the item's pos and length. A
 * remember icon from the current theme appears when certain level bits are set. getView takes its
 * colors from night mode, while showView reads the theme and the dictionary through the
 * SynonymListActivity's app.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.SynonymListActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.DictVo;

import app.dict.ThemeState;

import app.res.IdRes;
import app.res.LayoutRes;

public final class SynonymWordViewHolder extends ItemViewHolder {
	TextView title, description;
	RelativeLayout layout;
	ImageView remember;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_vertical_tvmedium_tvsmall_right_iv;
	}

	@Override
	protected void getView(View parentView) {
		layout = (RelativeLayout) parentView.findViewById(IdRes.item_bg);
		title = (TextView) parentView.findViewById(IdRes.TextView1);
		description = (TextView) parentView.findViewById(IdRes.TextView2);
		remember = (ImageView) parentView.findViewById(IdRes.ImageView1);

		description.setTextColor(Color.GRAY);
		if (((SynonymListActivity)adapter.activity).app.getSkin().isNightMode()) {
			title.setTextColor(Color.LTGRAY);
		} else {
			title.setTextColor(Color.DKGRAY);
		}
	}

	@Override
	protected void showView() {
		DictVo dictVo=(DictVo)this.item;
		SynonymListActivity activity=(SynonymListActivity) adapter.activity;
		ThemeState themeState = activity.app.getSkin();
		String word = new String(dictVo.getWord());
		word = word.toLowerCase();
		
		// 0x3fe covers bits 1 to 9, so a level of 1 hides the icon while 2 or 512 shows it.
		if ((dictVo.level&0x3fe)!=0) {
			remember.setImageResource(themeState.rememberIcon);
			remember.setVisibility(View.VISIBLE);
		} else {
			remember.setVisibility(View.INVISIBLE);
		}
		title.getPaint().setFakeBoldText(true);
		title.setText(word);

		byte[] detailBytes = activity.app.getDictReader().readBytes(dictVo.pos,dictVo.length);
		String detail = new String(detailBytes);
		// only the part before the first <hr> is shown
		int splitSymbolHrIndex = detail.indexOf("<hr>");
		// An <hr> at index 0, or none at all (-1), leaves the full text in place.
		if (splitSymbolHrIndex > 0)
			detail = detail.substring(0, splitSymbolHrIndex);
		description.setText(detail);
	}
}
