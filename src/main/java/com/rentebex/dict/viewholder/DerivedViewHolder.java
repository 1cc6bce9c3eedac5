/*
 * Fills a derived-word row: showView pulls bracketed UK and US phonetic segments off the front of
 * the stored meaning, appends them to the word and dims them in day mode, then strips a trailing
 * <<…>> block before showing the meaning.
 */
package com.rentebex.dict.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.DerivedListActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.BookVo;

import app.dict.DictReader;
import app.dict.ThemeState;

import app.res.IdRes;
import app.res.LayoutRes;

// 派生词列表条目: 单词后附英美音标, 下方显示释义
public class DerivedViewHolder extends ItemViewHolder
{ 
	RelativeLayout layout;
	TextView title;
	TextView description;

	@Override
	protected int getLayout() 
	{
		return LayoutRes.listview_vertical_tvmedium_tvsmall_right_iv;
	}

	@Override
	protected void getView(View rootView) 
	{
		layout = (RelativeLayout) rootView.findViewById(IdRes.item_bg);
		title = (TextView) rootView.findViewById(IdRes.TextView1);
		description = (TextView) rootView.findViewById(IdRes.TextView2);
		((ImageView) rootView.findViewById(IdRes.ImageView1)).setVisibility(View.VISIBLE);
		
		description.setTextColor(0xFF888888);
		if (((DerivedListActivity) adapter.activity).app.getSkin().isNightMode())
			title.setTextColor(0xFFCCCCCC);
		else
			title.setTextColor(0xFF444444);
	}

	@Override
	protected void showView() 
	{
		ThemeState themeState = ((DerivedListActivity) adapter.activity).app.getSkin();
		
		BookVo vo = (BookVo)item; 
		String word	= vo.name;
		String meaning	= vo.author;
			
		String uk = "";	
		String us = "";

		// The leading segment up to and including the first ']' moves into uk; an unclosed bracket
		// makes indexOf return −1, so idx is 0 and meaning stays untouched.
		if(meaning.startsWith("\u82f1["))
		{
			int idx = meaning.indexOf("]")+1;
			if(idx>0)
			{
				uk = meaning.substring(0, idx);
				meaning = meaning.substring(idx);
			}
		}
		
		// Checked after the UK strip, so a US segment is found only at the very start or right
		// after the UK one.
		if(meaning.startsWith("美["))
		{
			int idx = meaning.indexOf("]")+1;
			if(idx>0)
			{
				us = meaning.substring(0, idx);
				meaning = meaning.substring(idx);
			}
		}
		
		// s and e bracket the appended phonetics: word "run" (s 3) plus a space and a 6-character
		// uk gives e 10, so the spans cover 3–10.
		int s = word.length();
		if(uk.length()>0)
		{
			// When showLanguage is 2, the leading 英 is dropped from the UK segment.
			if(DictReader.showLanguage==2 && uk.startsWith("英"))
				uk = uk.substring(1);
			word += " "+uk;
		}

		if(us.length()>0)	word += "   "+us;
		
		int e = word.length();
		// Night mode shows plain text; day mode draws the word in black and the phonetics in grey
		// at 80% size.
		if (themeState.isNightMode())
		{
			this.title.setTextColor(0xFFCCCCCC);
			this.title.setText(word);
		}
		else
		{
			this.title.setTextColor(0xFF000000);
			if(e>s)
			{
				SpannableString str = new SpannableString(word);
				str.setSpan(new ForegroundColorSpan(0xFFCCCCCC), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				str.setSpan(new RelativeSizeSpan(0.8F), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.title.setText(str);
			}
			else this.title.setText(word);
		}
		
		if(meaning.endsWith(">>"))
		{
			int idx =meaning.lastIndexOf("<<");
			// A "<<" at index 0 is not stripped, so a meaning made only of that block stays whole.
			if(idx>0)meaning = meaning.substring(0, idx);
		}
		
		description.setText(meaning);
		description.setVisibility(View.VISIBLE);
	}
}
