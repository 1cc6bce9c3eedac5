/*
 * Renders one row of the main word dictionary from a DictVo. It shows a remember icon based on the
 * entry's level bits and loads the meaning in one of two ways, depending on the activity's
 * searchMode. Any leading British and American phonetic blocks move into the title at reduced
 * size. In day mode the start of the word that matches activity.keyword is tinted dark red. The
 * meaning appears when the reader shows meanings globally or the row is checked.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.MainWordDictActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.DictVo;

import app.dict.DictReader;
import app.dict.ThemeState;

import app.res.IdRes;
import app.res.LayoutRes;

/**
 * 主界面-通用字典
 */

public final class MainWordDictViewHolder extends ItemViewHolder {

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
		this.description.setTextColor(Color.GRAY);
	}

	@Override
	protected void showView() {
		DictVo dictVo = (DictVo) item;
		
		MainWordDictActivity activity = (MainWordDictActivity) this.adapter.activity;
		ThemeState theme =activity.app.getSkin();
		
		String word = new String(dictVo.getWord());
		String wordString = word.toLowerCase();
		// The icon shows when any bit of level under the mask 0x3fe is set. INVISIBLE keeps the
		// icon's layout space, unlike GONE.
		if ((dictVo.level & 0x3fe) != 0) {
			this.remember.setImageResource(theme.rememberIcon);
			this.remember.setVisibility(ImageView.VISIBLE);
		} else
			this.remember.setVisibility(ImageView.INVISIBLE);

		byte[] data;
		// searchMode 1 looks the meaning up through the exact word's id. Any other mode reads it
		// straight from the dictionary data at the entry's pos and length.
		if( activity.searchMode==1){
			int id = activity.app.getDictReader().findExactWord(dictVo.word);
			data =  activity.app.getDictReader().getMeaning(id);			
		}else 
			data = activity.app.getDictReader().readBytes(dictVo.pos, dictVo.length);
		String meaning = new String(data);

		// Splits "英[...]" and then "美[...]" off the front. For "英[kæt]美[kæt]n. cat", uk is
		// "英[kæt]", us is "美[kæt]" and the meaning is "n. cat". When no "]" exists, pos is 0 and
		// nothing is split.
		String uk = "";
		if (meaning.startsWith("英[")) {
			int pos = meaning.indexOf("]") + 1;
			if (pos > 0) {
				uk = meaning.substring(0, pos);
				meaning = meaning.substring(pos);
			}
		}
		String us = "";
		if (meaning.startsWith("美[")) {
			int pos = meaning.indexOf("]") + 1;
			if (pos > 0) {
				us = meaning.substring(0, pos);
				meaning = meaning.substring(pos);
			}
		}
		// wordLen marks the end of the headword, so later spans start there and touch only the
		// phonetics. When showLanguage is 2 the "英" label is removed.
		int wordLen = word.length();
		if (uk.length() > 0) {
			if (DictReader.showLanguage == 2 && uk.startsWith("英"))
				uk = uk.substring(1);
			word = word + " " + uk;
		}
		if (us.length() > 0) {
			word = word + "   " + us;
		}
		int len = word.length();
		
		if( theme.isNightMode()){
			this.title.setTextColor(Color.LTGRAY);
			if( len> wordLen){			
				SpannableString spannableString = new SpannableString(word);
				ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.rgb(128, 128, 128));
				spannableString.setSpan(foreColor, wordLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				RelativeSizeSpan span = new RelativeSizeSpan(0.7f);
				spannableString.setSpan(span, wordLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				title.setText( spannableString);
			}else title.setText( word);
		}else{
			this.title.setTextColor(Color.BLACK);
			// The prefix test runs on the lower-cased word, but the red span covers the first
			// keyword.length() characters of the displayed word; "abs" against "Absent" tints
			// "Abs". The phonetic tail, if any, also gets a grey 70% span on its own separate
			// range.
			if( wordString != null && wordString.startsWith(activity.keyword)){			
				SpannableString spannableString = new SpannableString(word);
				ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.rgb(0x80, 0x00, 0x00));
				spannableString.setSpan(foreColor, 0, activity.keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				if(len> wordLen){
					RelativeSizeSpan span = new RelativeSizeSpan(0.7f);
					spannableString.setSpan(span, wordLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					foreColor = new ForegroundColorSpan(Color.LTGRAY);
					spannableString.setSpan(foreColor, wordLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				title.setText(spannableString);
			}else {
				if( len> wordLen){			
					SpannableString spannableString = new SpannableString(word);
					ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.LTGRAY);
					spannableString.setSpan(foreColor, wordLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					RelativeSizeSpan span = new RelativeSizeSpan(0.7f);
					spannableString.setSpan(span, wordLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					title.setText( spannableString);
				}else title.setText( word);
			}
		}

		// The meaning shows when the reader shows meanings globally or this row is checked. A
		// trailing "<<...>>" block is cut when "<<" occurs after index 0, and one trailing newline
		// is dropped.
		if (activity.app.getDictReader().isShowMeaning() || this.adapter.isChecked(this.position)) {
			if (meaning.endsWith(">>")) {
				int pos = meaning.lastIndexOf("<<");
				if (pos > 0) {
					meaning = meaning.substring(0, pos);
				}
			}
			if (meaning.endsWith("\n")) {
				meaning = meaning.substring(0, meaning.length() - 1);
				description.setText(meaning);
			} else
				description.setText(meaning);

			description.setVisibility(TextView.VISIBLE);
		} else {
			description.setVisibility(TextView.GONE);
		}
	}

}
