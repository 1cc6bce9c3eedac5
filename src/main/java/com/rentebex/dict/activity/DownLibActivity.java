/*
 * Manages the offline dictionary libraries that NetDictDownDao records and whether each one is
 * loaded. onResume rebuilds the list each time: two fixed rows, then every downloaded library with
 * its isInit flag read from RootApplication.preferences under its nd_code, then a fixed last row.
 * Taps and the long-press menu toggle that flag in the preferences or delete the download. Tapping
 * a fixed row opens DownVoiceActivity or NetLibActivity, or does nothing. An optional lib_name
 * extra makes onResume act as if the matching row had been tapped.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.viewholder.DownLibViewHolder;
import com.rentebex.vo.NetDictAddrVo;

import app.db.NetDictDownDao;
import app.res.IdRes;
import app.res.LayoutRes;

import java.util.List;

public class DownLibActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	public MyApplication app;
	
	private Context context;
	
	private LinearLayout backgroundLayout;
	private RelativeLayout titlebarLayout;
	private TextView titleText;
	private ImageButton leftButton;
	private Button rightButton;
	private ListView listView;
	
	private ListAdapter adapter;
	/**
	 * Created in onCreate before any resume; used both to list downloads and to delete them.
	 */
	private NetDictDownDao dictDao;
	
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
            	this.finish();
                break;
        }
    }
    
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication)getApplicationContext();
		context = this;
		dictDao = new NetDictDownDao(context);
		setContentView(LayoutRes.activity_titlebar_imgbtn_tv_btn_listview);
        
		//背景皮肤
		backgroundLayout = findViewById(IdRes.background);
		backgroundLayout .setBackgroundResource(app.getSkin().getBackgroundRes());
		
		//标题栏
		titlebarLayout = findViewById(IdRes.titlebar_bg);
		titlebarLayout.setBackgroundResource(app.getSkin().titleBarRes);
		titleText = findViewById(IdRes.titlebar_center);
		titleText.setText("加载字典库");
		titleText.setVisibility(View.VISIBLE);
		
		leftButton = findViewById(IdRes.titlebar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        
        rightButton = findViewById(IdRes.titlebar_right);
        rightButton.setBackgroundResource(app.getSkin().buttonBackground);
        rightButton.setText("");
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);
		
		listView = findViewById(IdRes.ListView1);
		adapter = new ListAdapter(this, listView, DownLibViewHolder.class);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Registers this activity, so a long press on a row calls onCreateContextMenu.
		listView.setOnCreateContextMenuListener(this);
		listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
		listView.setDividerHeight(1);
	}
	

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the first two rows and the last row are fixed entries, not downloaded dictionaries
		if (position == 0) {
			Intent intent = new Intent(context, DownVoiceActivity.class);
			startActivity(intent);
			return;
		} else if (position == 1) {
			return;
		} else if (position == adapter.getCount() - 1) {
			Intent intent = new Intent(context, NetLibActivity.class);
			startActivity(intent);
			return;
		}
		final NetDictAddrVo addr = (NetDictAddrVo)adapter.getItem(position);
		new AlertDialog.Builder(context)
		.setTitle("确定" + (addr.isInit ? "卸载" : "加载") + "离线词库么？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The flag is flipped on the adapter's own object, so the row redraws with the new
				// state at once. It is then stored under nd_code, where onResume reads it back.
				addr.isInit = !(addr.isInit);
				adapter .notifyDataSetChanged();
				
				RootApplication.preferences.edit().putBoolean(addr.nd_code, addr.isInit).commit();
				// Loading also resets the "_not_toast" flag for that code to false; unloading
				// leaves that flag as it is.
				if (addr.isInit) {
					RootApplication.preferences.edit().putBoolean(addr.nd_code + "_not_toast", false).commit();
				}
			}
		}).setNegativeButton("取消", null).show();
    }
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		// Fixed rows get no menu items, so onContextItemSelected only sees download rows.
		if (position == 0) {
			return;
		} else if (position == 1) {
			return;
		} else if (position == adapter.getCount() - 1) {
			return;
		}
		final NetDictAddrVo addr = (NetDictAddrVo)adapter.getItem(position);
		// Item ids 0 and 1 pick the toggle and delete cases in onContextItemSelected.
		menu.add(0, 0, 0, addr.isInit ? "卸载" : "加载");
		menu.add(0, 1, 0, "删除");
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		final NetDictAddrVo addr = (NetDictAddrVo)adapter.getItem(menuInfo.position);
		switch (item.getItemId()) {
			case 0:
				// Unlike the dialog, toggling here does not reset the "_not_toast" flag.
				addr.isInit = !(addr.isInit);
				RootApplication.preferences.edit().putBoolean(addr.nd_code, addr.isInit).commit();
				break;
			case 1:
				// Removes the database record by nd_id and the row from the adapter; the nd_code
				// preference entry is left as it is.
				dictDao.deleteDownload(addr.nd_id);
				adapter.removeItem(addr);
				break;
		}
		adapter.notifyDataSetChanged();
		return super.onContextItemSelected(item);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first keeps rows from piling up, since this runs on every return to the screen.
		adapter.clearItems();

		NetDictAddrVo dictAddrVoFix = new NetDictAddrVo();
		dictAddrVoFix.nd_name = "下载常用词离线语音包";
		adapter.addItem(dictAddrVoFix);

		NetDictAddrVo dictAddrVoFix2 = new NetDictAddrVo();
		dictAddrVoFix2.nd_name = "图片素材地址库 (内置)";
		adapter.addItem(dictAddrVoFix2);

		List<NetDictAddrVo> dicts = dictDao.getDownloads();
		for (int i = 0; i < dicts.size(); i++) {
			NetDictAddrVo dictAddrVo = dicts.get(i);
			// A library that was never toggled reads as not loaded.
			dictAddrVo.isInit = RootApplication.preferences.getBoolean(dictAddrVo.nd_code, false);
			adapter.addItem(dictAddrVo);
		}

		NetDictAddrVo dictAddrVoFix3 = new NetDictAddrVo();
		dictAddrVoFix3.nd_name = "更多离线字典库...";
		adapter.addItem(dictAddrVoFix3);

		adapter.notifyDataSetChanged();

		// A library that the caller names (lib_name) is offered at once: its load dialog when it
		// is downloaded, else the list of libraries to download.
		String libName = getIntent().getStringExtra("lib_name");
		if (libName != null) {
			// The extra is removed, so a later resume of the same activity does not repeat the
			// action.
			getIntent().removeExtra("lib_name");
			// Defaults to the more-libraries row, so a name that matches no download opens
			// NetLibActivity. The loop checks only the download rows, and the last match wins.
			int position = adapter.getCount() - 1;
			for (int i = 2; i < adapter.getCount() - 1; i++)
				if (libName.equals(((NetDictAddrVo) adapter.getItem(i)).nd_code))
					position = i;
			onItemClick(listView, null, position, position);
		}
	}
	
}
