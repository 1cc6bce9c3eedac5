package com.rentebex.dict.activity;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

import download.DownloadTask;

class DownloadCallback extends DownloadTask {
    DownloadCallback(DownloadConfirmListener listener, Context context, boolean cancelable) {
        super(context, cancelable);
        this.listener = listener;
    }

    final DownloadConfirmListener listener;

    @Override
    public void onResult(Integer result) {
        if (result.intValue() == 1) {
            if (!new File(listener.vo.path).exists()) {
                listener.vo.state = 0;
                listener.activity.app.preferences.edit()
                        .putInt("downvoice_state_" + listener.vo.num, listener.vo.state).commit();
                listener.activity.adapter.notifyDataSetChanged();

                Toast.makeText(listener.activity.context, "下载失败.", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            listener.vo.state = 2;
            listener.activity.app.preferences.edit()
                    .putInt("downvoice_state_" + listener.vo.num, listener.vo.state).commit();
            listener.activity.adapter.notifyDataSetChanged();

            listener.activity.extractVoice(listener.vo);
            Toast.makeText(listener.activity.context, "下载成功,正在解压", Toast.LENGTH_LONG)
                    .show();
        } else {
            listener.vo.state = 0;
            listener.activity.app.preferences.edit()
                    .putInt("downvoice_state_" + listener.vo.num, listener.vo.state).commit();
            listener.activity.adapter.notifyDataSetChanged();
        }
    }
}
