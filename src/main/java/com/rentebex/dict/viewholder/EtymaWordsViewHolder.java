/*
 * Renders rows of the word list for one etyma. Position 0 is a header showing the etyma and its
 * HTML meaning. Every later row treats item as a word id and reads the word and meaning from the
 * DictReader. Leading British and American phonetic blocks move out of the meaning into the title,
 * drawn smaller and in grey. The meaning is shown only for rows the adapter reports as checked,
 * and colours follow the skin's night mode.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.EtymaWordsActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.DictVo;

import app.dict.DictReader;
import app.dict.ThemeState;

import app.res.IdRes;
import app.res.LayoutRes;

/**
 * ―词源.词源单词
 */
public final class EtymaWordsViewHolder extends ItemViewHolder {

	RelativeLayout layout;
	TextView title, description;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_vertical_tvmedium_tvsmall_right_iv;
	}

	@Override
	protected void getView(View layout) {
		this.layout = (RelativeLayout) layout.findViewById(IdRes.item_bg);
		this.title = (TextView) layout.findViewById(IdRes.TextView1);
		this.description = (TextView) layout.findViewById(IdRes.TextView2);
		this.description.setTextColor(Color.GRAY);
		EtymaWordsActivity activity = (EtymaWordsActivity)this.adapter.activity;
		ThemeState theme = activity.app.getSkin();
		if( theme.isNightMode()){			
			this.title.setTextColor(Color.LTGRAY);
		}

	}

	@Override
	protected void showView() {
		EtymaWordsActivity activity = (EtymaWordsActivity) this.adapter.activity;
		ThemeState theme = activity.app.getSkin();
		// Row 0 describes activity.etyma itself, so its item is never used as a word id.
		if( position == 0 ){
			title.setText( new String(activity.etyma.getWord()));
			description.setText( Html.fromHtml(new String(activity.etyma.getMeaning())));
			description.setVisibility(TextView.VISIBLE);
			
			return;
		}
		int id = (Integer) item;
		DictVo vo = activity.app.getDictReader().getVoWithoutMeaning(id);
		String word = new String(vo.getWord());
		byte[] data = activity.app.getDictReader().getMeaning(id);
		String meaning = new String(data);

		// A leading "英[...]" block is split off first, then a "美[...]" block after it. For the
		// meaning "英[kæt]美[kæt]n. cat", uk becomes "英[kæt]", us becomes "美[kæt]" and the meaning
		// becomes "n. cat". If no "]" exists, indexOf gives -1 and pos is 0, so the meaning is
		// left whole.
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
		// wordLen marks where the headword ends, so the spans below cover only the appended
		// phonetics. When showLanguage is 2 the "英" label is dropped, giving for example "cat
		// [kæt]   美[kæt]".
		int wordLen = word.length();
		if (uk.length() > 0) {
			if (DictReader.showLanguage == 2 && uk.startsWith("英")) {
				uk = uk.substring(1);
			}

			word = word + " " + uk;
		}
		if (us.length() > 0) {
			word = word + "   " + us;
		}
		int len = word.length();
		if( theme.isNightMode()){
			this.title.setTextColor(Color.LTGRAY);
			// len exceeds wordLen only when phonetics were appended; that tail is drawn at 70%
			// size in grey, and a bare word gets plain text.
			if (len > wordLen) {
				SpannableString spannableString = new SpannableString(word);
				ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.rgb( 0x80, 0x80, 0x80));
				spannableString.setSpan(foreColor, wordLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				RelativeSizeSpan span = new RelativeSizeSpan(0.7f);
				spannableString.setSpan(span, wordLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				title.setText(spannableString);
			} else {
				title.setText(word);
			}
		}else{
			this.title.setTextColor(Color.BLACK);
			if (len > wordLen) {
				SpannableString spannableString = new SpannableString(word);
				ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.LTGRAY);
				spannableString.setSpan(foreColor, wordLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				RelativeSizeSpan span = new RelativeSizeSpan(0.7f);
				spannableString.setSpan(span, wordLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				title.setText(spannableString);
			} else {
				title.setText(word);
			}
			
		}

		// Unchecked rows hide the meaning and return early, so the block below only runs for
		// checked rows.
		if ( !this.adapter.isChecked(this.position) ) {
			this.description.setVisibility(TextView.GONE);
			return;
		}

		if (activity.app.getDictReader().isShowMeaning() || this.adapter.isChecked(this.position)) {
			// A trailing "<<...>>" block is cut when "<<" occurs after index 0, and one trailing
			// newline is dropped before display.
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
