/*
 * Row holder for the book list. getView looks up views in the shared two-text layout, shows its
 * image and picks the title color for night mode; showView fills the row for its position.
 */
package com.rentebex.dict.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.BookLibActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.BookVo;

import app.res.IdRes;
import app.res.LayoutRes;

public final class BookLibViewHolder extends ItemViewHolder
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
		// Assumes the adapter belongs to a BookLibActivity; any other activity fails this cast.
		if (((BookLibActivity) adapter.activity).app.getSkin().isNightMode())
			title.setTextColor(0xFFCCCCCC);
		else
			title.setTextColor(0xFF444444);
	}

	@Override
	protected void showView() 
	{
		// The last row is a fixed prompt to download more books and never casts its item to
		// BookVo; every other row shows the book name and author.
		if (position == adapter.getCount() - 1)
		{
			this.title.setText("下载更多精品图书");
			description.setVisibility(View.GONE);
		}
		else
		{
			BookVo vo = (BookVo)item; 
			this.title.setText(new String(vo.name));
			description.setText(vo.author);
			description.setVisibility(View.VISIBLE);
		}
	}
}
