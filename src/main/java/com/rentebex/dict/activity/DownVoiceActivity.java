/*
 * Lists ten downloadable offline voice packs and takes each one through download, unzip and
 * delete. Each pack has a numeric state kept in shared preferences under downvoice_state_ plus the
 * pack number. onCreate builds the rows. A tap, or a long-press menu whose choices depend on the
 * stored state, then calls confirmDownload, extractVoice or deleteVoice. confirmDownload hands off
 * to DownloadConfirmListener, and its DownloadCallback calls back into extractVoice after a good
 * download. The state setters here commit the new value and then call notifyDataSetChanged so the
 * list redraws.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.viewholder.DownVoiceViewHolder;
import com.rentebex.utils.Md5Util;
import com.rentebex.utils.ZipUtil;
import com.rentebex.vo.DownVoiceVo;

import java.io.File;

import app.res.IdRes;
import app.res.LayoutRes;
import app.dict.StatusBarHelper;

public class DownVoiceActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * app, context and adapter are package-visible because DownloadConfirmListener and
     * DownloadCallback reach into them to write state, redraw the list and show toasts.
     */
    public MyApplication app;
    Context context;
    ListAdapter adapter;
    private LinearLayout background;
    private RelativeLayout titleBarBg;

    private TextView titleCenter;

    private ImageButton leftButton;

    private Button rightButton;

    private ListView listView;
    /**
     * Removes only the zip at vo.path, not the unpacked files in soundDir, and picks the next
     * state from the current one. An extracted pack (4) becomes 5; any other state drops to 0. For
     * example, deleting from state 2 gives 0, and the menu then offers a fresh download.
     */
    private void deleteVoice(DownVoiceVo vo) {
        new File(vo.path).delete();
        if (vo.state == 4) {
            vo.state = 5;
        } else {
            vo.state = 0;
        }
        RootApplication.preferences.edit().putInt("downvoice_state_" + vo.num, vo.state).commit();
        adapter.notifyDataSetChanged();
    }
    /**
     * Only the positive button starts work, through a DownloadConfirmListener bound to this row;
     * Cancel has no listener and leaves the state as it was.
     */
    private void confirmDownload(DownVoiceVo vo) {

        new AlertDialog.Builder(context)
                .setTitle("确定下载离线语音么？")
                .setPositiveButton("确定", new DownloadConfirmListener(this, vo))
                .setNegativeButton("取消", null).show();
    }

    /**
     * State 3 is committed and shown before unzipping starts, so a row read back as 3 gets a menu
     * that offers only a re-extract.
     */
    final void extractVoice(final DownVoiceVo vo) {

        vo.state = 3;

        RootApplication.preferences.edit()
                .putInt("downvoice_state_" + vo.num, vo.state).commit();
        adapter.notifyDataSetChanged();
        // ZipUtil.unzip runs off the main thread in doInBackground, while onPostExecute runs back
        // on the main thread, where touching the adapter and showing toasts is allowed.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return ZipUtil.unzip(vo.path, RootApplication.soundDir);
            }

            @Override
            protected void onPostExecute(Object o) {
                super .onPostExecute(o);

                // The unzip result is cast to Boolean. True moves the row to 4. False deletes the
                // zip and resets the row to 0, so the pack has to be downloaded again.
                if ((Boolean) o) {
                    vo.state = 4;
                    app.preferences.edit()
                            .putInt("downvoice_state_" + vo.num, vo.state).commit();
                    Toast.makeText(context, "解压成功", Toast.LENGTH_SHORT).show();
                } else {
                    new File(vo.path).delete();
                    vo.state = 0;
                    app.preferences.edit()
                            .putInt("downvoice_state_" + vo.num, vo.state).commit();
                    Toast.makeText(context, "解压失败", Toast.LENGTH_SHORT).show();
                }

                adapter.notifyDataSetChanged();
            }
        }.execute(0);

    }

    @Override
    public void onClick(View v) {
        v.getId();
        finish();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // The menu position indexes the adapter. Item ids 0, 1 and 2 are the ids given to menu.add
        // in onCreateContextMenu: download, extract and delete.
        final DownVoiceVo vo = (DownVoiceVo) adapter.getItem(info.position);
        switch (item.getItemId()) {
            case 0:
                confirmDownload(vo);
                break;
            case 1:
                extractVoice(vo);
                break;
            case 2:
                deleteVoice(vo);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyApplication) getApplication();

        context = this;
        setContentView(LayoutRes.activity_titlebar_imgbtn_tv_btn_vertical_tv_listview);
        //背景和状态栏颜色

        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarHelper sbh = new StatusBarHelper(this);
        sbh.setStatusBarTintEnabled(true);
        sbh.setNavigationBarTintEnabled(false);
        sbh.setStatusBarTintResource(app.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context,app.getSkin().navigationBarColor));

        background = (LinearLayout) findViewById(IdRes.background);
        background.setBackgroundResource(app.getSkin().getBackgroundRes());
        titleBarBg = (RelativeLayout) findViewById(IdRes.titlebar_bg);
        titleBarBg.setBackgroundResource(app.getSkin().titleBarRes);
        titleCenter = (TextView) findViewById(IdRes.titlebar_center);
        titleCenter.setText("下载语音包");
        titleCenter.setVisibility(View.VISIBLE);
        leftButton = (ImageButton) findViewById(IdRes.titlebar_left);
        leftButton.setVisibility(View.VISIBLE);

        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(IdRes.titlebar_right);
        rightButton.setBackgroundResource(app.getSkin().buttonBackground);
        rightButton.setText("");
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);

        listView = (ListView) findViewById(IdRes.ListView1);
        adapter = new ListAdapter(this, listView, DownVoiceViewHolder.class);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(this);
        listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
        listView.setDividerHeight(1);
        // Builds rows numbered 1 to 10. Each URL ends in "all" plus the number, and the local zip
        // name is the MD5 of the URL bytes, so a given pack keeps mapping to the same file under
        // downVoicesDir.
        for (int i = 0; i < 10; i++) {
            DownVoiceVo vo = new DownVoiceVo();
            vo.num = String.valueOf(i + 1);
            vo.url = "http://downloads.example/mp3/all" + vo.num + ".zip";

            try {
                vo.path = RootApplication.downVoicesDir + "/" + Md5Util.md5(vo.url.getBytes())
                        + ".zip";
            } catch (Exception e) {
                // If hashing throws, the row is still added, but with an empty path.
                vo.path = "";
                e.printStackTrace();
            }
            // freshState is given the shared preferences in which each pack's state is committed.
            vo.freshState(RootApplication.preferences);
            adapter.addItem(vo);
        }
        adapter.notifyDataSetChanged();
        Toast.makeText(context, "长按有更多操作", Toast.LENGTH_SHORT).show();
    }

    // states: 0 not downloaded, 1 downloading, 2 downloaded, 3 extracting, 4 extracted, 5 zip deleted after extraction
    @Override
    public void onCreateContextMenu(ContextMenu menu, View aView,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        DownVoiceVo vo = (DownVoiceVo) adapter.getItem(index);
        // freshState is called again before the menu is built, so the choices are based on the
        // preferences as they are now rather than when onCreate ran.
        vo.freshState(RootApplication.preferences);
        // Example: an extracted pack (4) offers re-download, re-extract and delete, while a pack
        // in state 1 offers only re-download. States 0 and 5 share the plain download entry.
        switch (vo.state) {
            case 1:
                menu.add(0, 0, 0, "重新下载压缩包");
                break;
            case 2:
                menu.add(0, 0, 0, "重新下载压缩包");
                menu.add(0, 1, 0, "解压压缩包");
                menu.add(0, 2, 0, "删除压缩包");
                break;
            case 3:
                menu.add(0, 1, 0, "重新解压压缩包");
                break;
            case 4:
                menu.add(0, 0, 0, "重新下载压缩包");
                menu.add(0, 1, 0, "重新解压压缩包");
                menu.add(0, 2, 0, "删除压缩包");
                break;
            case 5:
            case 0:
                menu.add(0, 0, 0, "下载压缩包");
                break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        DownVoiceVo vo = (DownVoiceVo) adapter.getItem(position);
        vo.freshState(RootApplication.preferences);
        // A plain tap acts only in states 0 and 2: 0 asks to download and 2 starts extraction.
        // Every other state needs the long-press menu.
        switch (vo.state) {
            case 0:
                confirmDownload(vo);
                break;
            case 2:
                extractVoice(vo);
                break;
            default:
                break;
        }
    }


}
