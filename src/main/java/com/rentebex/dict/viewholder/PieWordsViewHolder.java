/*
 * Shows one row of a word list owned by PieWordsActivity. The row at position 0 is a header built
 * from the activity's pieTitle and pieDescription bytes, and every later row holds a numeric id as
 * a String. Each id is resolved either through the DictionaryIndex etyma table or through the
 * DictReader, giving the word as title and its meaning as description. Night mode turns only the
 * title light gray, and otherwise the layout's default title color stays.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.PieWordsActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.DictVo;
import com.rentebex.vo.EtymaVo;

import app.dict.DictReader;
import app.dict.DictionaryIndex;

import app.res.IdRes;
import app.res.LayoutRes;

public class PieWordsViewHolder extends ItemViewHolder {
	TextView title,description;
	RelativeLayout layout;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_vertical_tvmedium_tvsmall_right_iv;
	}

	@Override
	protected void getView(View parentView) {
		layout = (RelativeLayout) parentView.findViewById(IdRes.item_bg);
		title = (TextView) parentView.findViewById(IdRes.TextView1);
		description = (TextView) parentView.findViewById(IdRes.TextView2);
		description.setTextColor(Color.GRAY);
		
		if(((PieWordsActivity)adapter.activity).app.getSkin().isNightMode())title.setTextColor(Color.LTGRAY);
	}

	@Override
	protected void showView() {
		final PieWordsActivity activity=(PieWordsActivity)adapter.activity;
		if(position==0){
			title.setText(new String(activity.pieTitle));
			// The header description is parsed as HTML, unlike the plain text set for the other
			// rows.
			description.setText(Html.fromHtml(new String(activity.pieDescription)));
		}else{
			int wordId=Integer.valueOf((String)item);
			// ids below 10000 refer to etyma entries, the others to dictionary words offset by 12589
			if(wordId<10000){
				final DictionaryIndex dictionaryIndex=activity.app.getDictionaryIndex();
				// Etyma lookups are zero-based, so id 1 reads entry 0.
				EtymaVo vo=dictionaryIndex.getEtyma(wordId-1);
				title.setText(new String(vo.getWord()));
				description.setText(new String(vo.getMeaning()));
			}else{
				final DictReader dictReader=activity.app.getDictReader();
				DictVo vo=dictReader.getVoWithoutMeaning(wordId-12589);
				title.setText(new String(vo.getWord()));

				String detail = new String(activity.app.getDictReader().readMeaningBytes(wordId-12589));
				description.setText(detail);	
			}					
		}		
		description.setVisibility(View.VISIBLE);
	}
}
