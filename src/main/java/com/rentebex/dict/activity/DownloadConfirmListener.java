package com.rentebex.dict.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.rentebex.utils.NetworkUtils;
import com.rentebex.vo.DownVoiceVo;

import download.DownloadTask;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final DownVoiceActivity activity;
    final DownVoiceVo vo;

    DownloadConfirmListener(DownVoiceActivity activity, DownVoiceVo vo) {
        this.activity = activity;
        this.vo = vo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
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

        DownloadTask task = new DownloadCallback(this, activity.context, false);
        task.showDialog = false;
        task.resumable = false;
        task.overwrite = true;
        task.savePath = vo.path;
        task.url = vo.url;
        task.start(true);
    }

}
