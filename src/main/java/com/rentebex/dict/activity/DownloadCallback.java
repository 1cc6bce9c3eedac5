/*
 * Handles the end of a download for two kinds of item: voice packages and dictionaries. Each
 * onResult takes a status and checks that the downloaded file exists. It then saves a new state
 * for the item and refreshes the activity's adapter. Only on success does it start extraction
 * through the activity. The confirm listener supplies both the item record and the activity whose
 * storage, adapter and context are used.
 */
package com.rentebex.dict.activity;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

import net.DownloadTask;

class DownloadCallback extends DownloadTask {
    DownloadCallback(DownloadConfirmListener listener, Context context, boolean cancelable) {
        super(context, cancelable);
        this.listener = listener;
    }

    /**
     * Gives access to vo and the activity; every state change and UI update goes through it.
     */
    final DownloadConfirmListener listener;

    @Override
    public void onResult(Integer result) {
        // Only a result of 1 goes on to the file check; any other result resets the state to 0 and
        // shows no toast.
        if (result.intValue() == 1) {
            // Even with result 1, a missing file at vo.path counts as a failure: state 0 is saved
            // and "下载失败." is shown.
            if (!new File(listener.vo.path).exists()) {
                listener.vo.state = 0;
                // The key is built from vo.num, so num 5 gives "downvoice_state_5" and each voice
                // item keeps its own entry; commit writes synchronously.
                listener.activity.app.preferences.edit()
                        .putInt("downvoice_state_" + listener.vo.num, listener.vo.state).commit();
                listener.activity.adapter.notifyDataSetChanged();

                Toast.makeText(listener.activity.context, "下载失败.", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // State 2 is saved and the list refreshed before extraction starts.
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

/**
 * Follows the same flow for dictionaries, but saves state through dictDao by nd_id and checks the
 * inherited savePath.
 */
static class Dict extends DownloadTask
{
	final DownloadConfirmListener.Dict confirmListener;
	@Override
	public void onResult(Integer status)
	{			
		if(status.intValue() != 1)
		{
			confirmListener.dictAddr.state = 0;
			confirmListener.activity.dictDao.updateDownloadState(confirmListener.dictAddr.nd_id, confirmListener.dictAddr.state);
			confirmListener.activity.adapter.notifyDataSetChanged();
			return;
		}
		
		File f = new File(savePath);
		if(!f.exists())
		{
			confirmListener.dictAddr.state = 0;
			confirmListener.activity.dictDao.updateDownloadState(confirmListener.dictAddr.nd_id, confirmListener.dictAddr.state);
			confirmListener.activity.adapter.notifyDataSetChanged();
			Toast.makeText(confirmListener.activity.context, "下载失败.", Toast.LENGTH_SHORT).show();
			return;
		}
		confirmListener.dictAddr.state = 2;
		// Copying nd_version into old_version stores the downloaded version in the row added
		// below.
		confirmListener.dictAddr.old_version = confirmListener.dictAddr.nd_version;
		//无论存在与否，先删除，再添加
		confirmListener.activity.dictDao.deleteDownload(confirmListener.dictAddr.nd_id);
		confirmListener.activity.dictDao.addDownload(confirmListener.dictAddr);
		confirmListener.activity.adapter.notifyDataSetChanged();
		confirmListener.activity.unzipDict(confirmListener.dictAddr);
		Toast.makeText(confirmListener.activity.context, "下载成功,正在解压", Toast.LENGTH_LONG).show();
	}
	

	Dict(DownloadConfirmListener.Dict c,Context context, boolean showdown)
	{
		super(context, showdown);
		this.confirmListener = c;
	}
	
}
}
