/*
 * Renders one row of an etyma frequency list. The item is a one-based Integer id; the etyma entry
 * is read from the dictionary index, and the title gets a count from one of three activity maps.
 * getView caches the row views and applies the night-mode title colour, and showView fills those
 * cached views.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.EtymaFreqActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.vo.EtymaVo;

import java.util.List;

import app.dict.ThemeState;

import app.res.IdRes;
import app.res.LayoutRes;

/**
 * ―词源
 */
public class EtymaFrequencyHolder extends ItemViewHolder {

	RelativeLayout layout;
	TextView title, description;
	ImageView remember;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_vertical_tvmedium_tvsmall_right_iv;
	}

	@Override
	protected void getView(View layout) {
		this.layout = (RelativeLayout) layout.findViewById(IdRes.item_bg);
		this.title = (TextView) layout.findViewById(IdRes.TextView1);
		this.description = (TextView) layout.findViewById(IdRes.TextView2);
		this.remember = (ImageView) layout.findViewById(IdRes.ImageView1);
		this.remember.setVisibility(ImageView.GONE);
		this.description.setTextColor(Color.GRAY);
		// The adapter's activity must be an EtymaFreqActivity, or this cast throws
		// ClassCastException.
		EtymaFreqActivity activity = (EtymaFreqActivity)this.adapter.activity;
		ThemeState theme = activity.app.getSkin();
		if( theme.isNightMode()){			
			this.title.setTextColor(Color.LTGRAY);
		}

	}

	@Override
	protected void showView() {
		Integer id2 = (Integer) item;
		EtymaFreqActivity activity = (EtymaFreqActivity)this.adapter.activity;
		
		// Items are one-based while getEtyma takes a zero-based index, so item 5 reads entry 4.
		int id = id2.intValue()-1;
		EtymaVo vo = activity.app.getDictionaryIndex().getEtyma(id);
		
		// Type 4 reads prefixMap, type 5 reads postfixMap, and any other value, including the
		// default 1, reads rootMap. Each map is keyed by the original Integer item, not the
		// shifted id.
		int type = RootApplication.preferences.getInt("etyma_frequency_type", 1);
		
		int idx ;
		List<?> list;
		if(type==4){
			list = (List<?>) activity.prefixMap.get(id2);
			idx = -1;
			if( list!=null) idx = list.size();
		}else if(type==5){
			list = (List<?>) activity.postfixMap.get(id2);
			idx = -1;
			if( list!=null) idx = list.size();
		}else{
			list = (List<?>) activity.rootMap.get(id2);
			idx = -1;
			if( list!=null) idx = list.size();
		}

		String word = new String(vo.getWord());
		// idx stays -1 when the map has no list, so the title is the bare word; otherwise the word
		// "bio" with 12 entries shows as "bio-12".
		if( idx==-1) this.title.setText(word);
		else{
			this.title.setText( word+ "-" + idx);
		}
		word = new String(vo.getMeaning());
		this.description.setText(word);
		this.description.setVisibility(TextView.VISIBLE);
	}

}
