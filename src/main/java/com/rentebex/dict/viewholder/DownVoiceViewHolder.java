/*
 * Row holder for offline voice packs: showView refreshes each DownVoiceVo from the shared
 * preferences, labels it with its number and a fixed size, and turns its numeric state into a
 * status line.
 */
package com.rentebex.dict.viewholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.activity.DownVoiceActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.vo.DownVoiceVo;

import app.res.IdRes;
import app.res.LayoutRes;

public final class DownVoiceViewHolder extends ItemViewHolder
{
	RelativeLayout item_bg;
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
		
		DownVoiceActivity activity = (DownVoiceActivity) adapter.activity;
		if (activity.app.getSkin().isNightMode())
			tv1.setTextColor(0xFFCCCCCC);
		else
			tv1.setTextColor(0xFF444444);
	}

	@Override
	protected void showView() 
	{
		DownVoiceVo vo = (DownVoiceVo)item; 
		
		MyApplication app = ((DownVoiceActivity) adapter.activity).app;
		// Runs before the switch reads vo.state.
		vo.freshState(RootApplication.preferences);
		String pack = "离线语音包"+vo.num+"(3.1M)";
		tv1.setText(pack);
		
		// 0 not downloaded, 1 downloading, 2 downloaded and waiting to unpack, 3 unpacking, 4 and
		// 5 done; any other value leaves tv2's previous text.
		switch(vo.state)
		{
		case 0:
			tv2.setText("未下载");
			break;
		case 1:
			tv2.setText("下载中...");
			break;
		case 2:
			tv2.setText("已下载  点击解压");
			break;
		case 3:
			tv2.setText("解压中...");
			break;
		case 4:
		case 5:
			tv2.setText("完成");
			break;
		}
	}
}
