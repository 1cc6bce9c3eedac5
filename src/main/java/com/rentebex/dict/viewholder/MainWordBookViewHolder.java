/*
 * Renders one row of the word book from a WordVo. British and American phonetic blocks at the
 * start of the meaning move into the title, drawn smaller and in grey. The adapter's choiceMode
 * selects the layout. In mode 0 the checkbox is hidden and the meaning appears for the last
 * clicked row, or for every row when WordList.showMeaning is set. In mode 2 the meaning is hidden
 * and the checkbox mirrors the adapter's checked state.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.MainWordBookActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.WordVo;

import app.dict.DictReader;
import app.dict.WordList;

import app.res.IdRes;
import app.res.LayoutRes;

/**
 * 主界面的生词本
 */
public final class MainWordBookViewHolder extends ItemViewHolder {

	CheckBox checkBox;
	TextView title, description;
	LinearLayout layout;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_mainwordbook;
	}

	@Override
	protected void getView(View layout) {
		this.layout = (LinearLayout) layout.findViewById(IdRes.LinearLayout01);
		this.checkBox = (CheckBox) layout.findViewById(IdRes.CheckBox01);
		this.title = (TextView) layout.findViewById(IdRes.TextView01);
		this.description = (TextView) layout.findViewById(IdRes.TextView02);
		this.description.setTextColor(Color.GRAY);
	}

	@Override
	protected void showView() {
		MainWordBookActivity activity = (MainWordBookActivity)this.adapter.activity;
		WordVo wordVo = (WordVo) item;
		String word = wordVo.word;
		String meaning = wordVo.meaning;

		// Splits "英[...]" and then "美[...]" off the front of the meaning. For "英[kæt]美[kæt]n. cat"
		// the remaining meaning is "n. cat". A missing "]" makes pos 0 and leaves the text
		// untouched.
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
		// wordLen records where the headword ends, so the grey 70% spans below style only the
		// appended phonetics. When showLanguage is 2 the "英" label is dropped.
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
		
		// Night mode uses a mid-grey tail on a light-grey title, and day mode uses a light-grey
		// tail on black.
		if( activity.app.getSkin().isNightMode()){
			this.title.setTextColor(Color.LTGRAY);
			if( len> wordLen){			
				SpannableString spannableString = new SpannableString(word);
				ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.argb(255, 150, 150, 150));
				spannableString.setSpan(foreColor, wordLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				RelativeSizeSpan span = new RelativeSizeSpan(0.7f);
				spannableString.setSpan(span, wordLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				title.setText( spannableString);
			}else title.setText( word);
		}else{
			this.title.setTextColor(Color.BLACK);
			if( len> wordLen){			
				SpannableString spannableString = new SpannableString(word);
				ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.LTGRAY);
				spannableString.setSpan(foreColor, wordLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				RelativeSizeSpan span = new RelativeSizeSpan(0.7f);
				spannableString.setSpan(span, wordLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				title.setText( spannableString);
			}else title.setText( word);
		}

		// 0: 普通模式，2: 批量选择模式
		if (this.adapter.choiceMode == 0) {
			this.checkBox.setVisibility(CheckBox.GONE);
			// In normal mode only the last clicked row shows its meaning, unless WordList.showMeaning
			// is set.
			if ( !WordList.showMeaning && activity.lastClickedPosition != this.position) {
				this.description.setVisibility(TextView.GONE);
				return;
			}

			// A trailing "<<...>>" block is removed only when "<<" occurs after index 0. "<br>"
			// tags then become newlines for plain-text display.
			if (meaning.endsWith(">>")) {
				int pos = meaning.lastIndexOf("<<");
				if (pos > 0) {
					meaning = meaning.substring(0, pos);
				}
			}

			meaning = meaning.replaceAll("<br>", "\n");
			this.description.setText(meaning);
			this.description.setVisibility(TextView.VISIBLE);

		} else if ( 2 == this.adapter.choiceMode ) {
			this.description.setVisibility(TextView.GONE);
			this.checkBox.setChecked(this.adapter.isChecked(this.position));
			this.checkBox.setVisibility(CheckBox.VISIBLE);
		}
		
	}

}
