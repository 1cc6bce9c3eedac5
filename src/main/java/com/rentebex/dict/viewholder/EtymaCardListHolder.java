/*
 * Row holder for the etyma memory-card list. getView caches its views and the application's
 * DictionaryIndex; showView maps a card's word position to an etyma id, loads that entry and shows
 * its word and meaning.
 */
package com.rentebex.dict.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.EtymaCardListActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.EtymaVo;
import com.rentebex.vo.WordCardVo;

import app.dict.DictionaryIndex;

import app.res.IdRes;
import app.res.LayoutRes;

// 记忆卡listView条目
public class EtymaCardListHolder extends ItemViewHolder
{
	RelativeLayout layout;
	TextView title;
	TextView description;

	ImageView remember;
	DictionaryIndex etymaUtil;
	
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
		
		remember = ((ImageView) rootView.findViewById(IdRes.ImageView1));
		
		
		description.setTextColor(0xFF888888);
		EtymaCardListActivity activity = (EtymaCardListActivity) adapter.activity;
		if (activity.app.getSkin().isNightMode())
		{
			title.setTextColor(0xFFCCCCCC);
		}
		
		// Cached here so showView can look up entries without going through the activity each
		// time.
		etymaUtil = activity.app.getDictionaryIndex();
	}

	@Override
	protected void showView() 
	{
		WordCardVo vo = (WordCardVo)item; 
		// Two lookups: getEtymaId turns word_pos into an etyma id, then getEtyma loads the EtymaVo
		// for that id.
		int idx = vo.word_pos;
		idx = etymaUtil.getEtymaId(idx);
		
		EtymaVo etymaVo = etymaUtil.getEtyma(idx);
		// The remember icon is hidden on every row.
		remember.setVisibility(View.GONE);
		
		this.title.setText(new String(etymaVo.getWord()));
		String meaning = new String(etymaVo.getMeaning());
		
		description.setText(meaning);
		description.setVisibility(View.VISIBLE);
	}
}
