/*
 * Row holder for the downloadable dictionary list. getView caches the two texts and the image and
 * sets the title color for night mode; showView writes the entry name, with a version when one
 * exists, and chooses the status and icon visibility by position.
 */
package com.rentebex.dict.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.DownLibActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.NetDictAddrVo;

import app.res.IdRes;
import app.res.LayoutRes;

/**
 * 仓库的条目
 */
public final class DownLibViewHolder extends ItemViewHolder
{
	RelativeLayout item_bg;
	ImageView iv;
	TextView tv1;
	TextView tv2;
	
	@Override
	protected int getLayout() 
	{
		return LayoutRes.listview_vertical_tvmedium_tvsmall_right_iv;
	}

	@Override
	protected void getView(View rootView) 
	{
		item_bg	= (RelativeLayout) rootView.findViewById(IdRes.item_bg);
		tv1 	= (TextView) rootView.findViewById(IdRes.TextView1);
		tv2	= (TextView) rootView.findViewById(IdRes.TextView2);
		tv2.setTextColor(0xFF888888);
		iv 	= (ImageView) rootView.findViewById(IdRes.ImageView1);
		
		if (((DownLibActivity) adapter.activity).app.getSkin().isNightMode())
			tv1.setTextColor(0xFFCCCCCC);
		else
			tv1.setTextColor(0xFF444444);
	}

	@Override
	protected void showView() 
	{
		NetDictAddrVo vo = (NetDictAddrVo)item; 
		tv1.setText(vo.nd_name);
		// setText above resets the title first, so the version is appended only once per call.
		if(!com.rentebex.utils.StringUtils.isEmpty(vo.nd_version))
		{
			tv1.append(".版本:");
			tv1.append(vo.nd_version);
		}
		
		// Rows 0 and last show the icon and hide the status; row 1 hides both but keeps the icon's
		// space; other rows show the loaded state from isInit. Every branch sets both views, so
		// the result depends only on position.
		if (position == 0)
		{
			tv2.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
		}
		else if(position == 1)
		{
			tv2.setVisibility(View.GONE);
			iv.setVisibility(View.INVISIBLE);
		}
		else if(position == adapter.getCount() - 1)
		{
			tv2.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
		}
		else
		{
			tv2.setVisibility(View.VISIBLE);
			iv.setVisibility(View.INVISIBLE);
			tv2.setText(vo.isInit? "已加载": "未加载");
		}
	}
}
