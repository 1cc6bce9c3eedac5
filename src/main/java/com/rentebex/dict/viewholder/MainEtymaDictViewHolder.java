/*
 * Renders one row of the main etyma dictionary. The item is an EtymaVo whose word becomes a
 * single-line title and whose meaning is shown below as HTML. In day mode the start of the word
 * that matches the activity's last keyword is tinted dark red; night mode shows plain light-grey
 * text. The meaning is hidden when the dictionary index hides meanings, unless the row is checked.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.MainEtymaDictActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.EtymaVo;

import app.dict.ThemeState;

import app.res.IdRes;
import app.res.LayoutRes;

/**
 * 主界面-词源字典
 */
public final class MainEtymaDictViewHolder extends ItemViewHolder {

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
		this.title.setSingleLine(true);
		this.description = (TextView) layout.findViewById(IdRes.TextView2);
		this.description.setTextColor(Color.GRAY);
	}

	@Override
	protected void showView() {
		EtymaVo vo = (EtymaVo)item;
		String word = new String(vo.getWord());
		// The lower-cased copy is used only for the keyword prefix test; the original casing is
		// what gets displayed.
		String wordString = word.toLowerCase();
		MainEtymaDictActivity activity = (MainEtymaDictActivity)this.adapter.activity;
		ThemeState theme = activity.app.getSkin();
		if( theme.isNightMode()){
			this.title.setTextColor(Color.LTGRAY);
			this.title.setText(word);
		}else {
			this.title.setTextColor(Color.BLACK);
			title.getPaint();

			// The span covers the first lastKeyword.length() characters of the original word, so
			// the keyword "bio" and the word "Biology" tint "Bio". A null lastKeyword skips
			// highlighting.
			if( wordString != null && activity.lastKeyword != null && wordString.startsWith(activity.lastKeyword)){
				SpannableString spannableString = new SpannableString(word);
				ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.rgb(0x80, 00, 00));
				spannableString.setSpan(foreColor, 0, activity.lastKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	

				title.setText(spannableString);
			}else {
				title.setText(word);
			}
		}

		// A checked row always shows its meaning, even while the index hides meanings.
		if ( activity.app.getDictionaryIndex().isHideMeaning() && !this.adapter.isChecked(this.position)) {
			this.description.setVisibility(TextView.GONE);
			return;
		}
		String meaning = new String(vo.getMeaning());
		description.setText(meaning);
		description.setText(Html.fromHtml(meaning));
		description.setVisibility(TextView.VISIBLE);
	}

}
