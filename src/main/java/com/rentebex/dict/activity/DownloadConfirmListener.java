/*
 * Positive-button handlers for the download dialogs. Each one checks the network, commits state 1
 * and starts a DownloadTask, and that task's DownloadCallback writes the outcome. The outer class
 * serves a voice-pack row of DownVoiceActivity and saves its state in preferences under
 * downvoice_state_ plus num. The nested Dict serves a NetLibActivity dictionary row and saves its
 * state through dictDao instead.
 */
package com.rentebex.dict.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.rentebex.utils.NetworkUtils;
import com.rentebex.vo.DownVoiceVo;
import com.rentebex.vo.NetDictAddrVo;

import net.DownloadTask;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final DownVoiceActivity activity;
    final DownVoiceVo vo;

    DownloadConfirmListener(DownVoiceActivity activity, DownVoiceVo vo) {
        this.activity = activity;
        this.vo = vo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no network there is no download: the row goes back to 0 whatever state it showed
        // before, for example 4 when re-downloading from the menu, so the list offers a download
        // again.
        if (!NetworkUtils.isNetworkAvailable(activity.context)) {
            vo.state = 0;
            activity.app.preferences.edit()
                    .putInt("downvoice_state_" + vo.num, vo.state).commit();
            activity.adapter.notifyDataSetChanged();

            Toast.makeText(activity.getBaseContext(), "无网络连接", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        vo.state = 1;
        activity.app.preferences.edit()
                .putInt("downvoice_state_" + vo.num, vo.state).commit();
        activity.adapter.notifyDataSetChanged();

        // The callback is given this listener so its onResult can reach the same activity and row.
        DownloadTask task = new DownloadCallback(this, activity.context, false);
        task.showProgress = false;
        // The zip is saved at vo.path, the same MD5-based name that extractVoice and deleteVoice
        // use.
        task.savePath = vo.path;
        task.url = vo.url;
        task.start();
    }

/**
 * Handles the confirm button of the download dialog for one dictionary row.
 */
static class Dict implements DialogInterface.OnClickListener
{
	final NetLibActivity activity;
	final NetDictAddrVo dictAddr;
	Dict(NetLibActivity context, NetDictAddrVo vo)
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
		// DownloadCallback.Dict is given this listener so it can reach dictAddr and the activity's
		// dictDao when the result arrives.
		DownloadTask d = new DownloadCallback.Dict(this,this.activity.context, false);
		d.showProgress = false;
		d.cancelable = false;
		d.showErrors = false;
		// The zip goes to filePath, the same path that unzipDict and deleteDictFiles use.
		d.savePath = this.dictAddr.filePath;
		d.url = this.dictAddr.nd_addr;
		d.start();
	}
}
}
