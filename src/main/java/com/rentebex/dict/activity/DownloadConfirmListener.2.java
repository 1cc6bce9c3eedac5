package com.rentebex.dict.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.rentebex.utils.NetworkUtils;
import com.rentebex.vo.NetDictAddrVo;

import net.DownloadTask;

/**
 * Handles the confirm button of the download dialog for one dictionary row.
 */
class DownloadConfirmListener implements DialogInterface.OnClickListener
{
	final NetLibActivity activity;
	final NetDictAddrVo dictAddr;
	DownloadConfirmListener(NetLibActivity context, NetDictAddrVo vo)
	{
		this.activity = context;
		this.dictAddr = vo;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if(!NetworkUtils.isNetworkAvailable(activity.context))
		{
			this.dictAddr.state = 0;
			this.activity.dictDao.updateDownloadState(this.dictAddr.nd_id, this.dictAddr.state);
			this.activity.adapter.notifyDataSetChanged();
			Toast.makeText(this.activity.getBaseContext(), "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// State 1 is saved before the download starts, so the row shows as downloading even if the
		// list is reopened.
		this.dictAddr.state = 1;
		this.activity.dictDao.updateDownloadState(this.dictAddr.nd_id, this.dictAddr.state);
		this.activity.adapter.notifyDataSetChanged();
		DownloadTask d = new DownloadCallback(this,this.activity.context, false);
		d.showProgress = false;
		d.cancelable = false;
		d.silent = true;
		// The zip goes to filePath, the same path that unzipDict and deleteDictFiles use.
		d.savePath = this.dictAddr.filePath;
		d.url = this.dictAddr.nd_addr;
		d.start(true);
	}
}
