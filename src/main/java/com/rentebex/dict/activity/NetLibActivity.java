/*
 * Lists the dictionary packages offered by a server, lets the user download, unpack or delete each
 * one, and records progress in a local table. Each server entry is merged with its stored download
 * record, and the integer state on each entry decides what a tap does and what the long-press menu
 * offers. Every change of state is written through NetDictDownDao first and then shown by
 * refreshing the adapter. onCreate must set context, dictDao and adapter before loadNetDictList
 * runs, because the response callback uses all three.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.rentebex.dict.viewholder.NetLibViewHolder;
import com.rentebex.utils.StringUtils;
import com.rentebex.utils.ZipUtil;
import com.rentebex.vo.NetDictAddrVo;

import app.db.NetDictDownDao;
import app.dict.StatusBarHelper;
import app.res.IdRes;
import app.res.LayoutRes;

import search.ByteSearcher;

import java.io.File;
import java.util.List;

import response.NetDictResponse;

import net.DownloadTask;

public class NetLibActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public MyApplication app;
	Context context;
	private LinearLayout backgroundLayout;
	private RelativeLayout titleBarLayout;
	private TextView titleText;
    private ImageButton leftButton;
    private Button rightButton;
    private ListView listView;
    ListAdapter adapter;
    NetDictDownDao dictDao;
    
    /**
     * Fetches the package list asynchronously. A response status other than 1 shows the server's
     * message and leaves the current list as it is. For each server entry, the stored downloads
     * are scanned for the same nd_id, and the stored state and version are copied onto the entry.
     * An entry with no stored record keeps the state it had after parsing. The cost is one pass
     * over the stored list per server entry.
     */
    private void loadNetDictList()
    {
		DownloadTask d = new DownloadTask(context, false)
		{
			@Override
			public void onResult(Integer returnCode)
			{
				NetDictResponse r = new NetDictResponse();
				r.parse(responseText);
				if (r.status != 1)
				{
					Toast.makeText(context, r.message, Toast.LENGTH_SHORT).show();
					return;
				}
				adapter.clearItems();
				List<NetDictAddrVo> dbDicts = dictDao.getDownloads();
				for(int i = 0; i < r.addresses.size(); i ++)
				{
					NetDictAddrVo vo = (NetDictAddrVo)r.addresses.get(i);
					for(int j = 0 ; j < dbDicts.size(); j ++)
					{
						NetDictAddrVo dbDictVo = dbDicts.get(j);
						if(vo.nd_id == dbDictVo.nd_id)
						{
							vo.state = dbDictVo.state;
							// The server's nd_version stays on vo, so the row holds both the
							// offered version and the version recorded locally.
							vo.old_version = dbDictVo.nd_version;
							break;
						}
					}
					adapter.addItem(vo);;
				}				
				adapter.notifyDataSetChanged();
			}
		};
		d.addParam("platType", "1");
		d.url = "https://www.appserver.example/dict/service/Dict/GetNetDictAddr.svc";
		d.start();
    }
    
    /**
     * Deletes the archive at filePath and the unpacked directory filesDirPath/nd_code. Only an
     * unpacked package (state 4) becomes state 5; every other state drops back to 0. For example,
     * a package downloaded but not unpacked (2) becomes 0, and an unpacked one (4) becomes 5; in
     * both cases the menu then offers only a new download.
     */
    private void deleteDictFiles(NetDictAddrVo dictAddr)
    {
    	File file = new File(dictAddr.filePath);
    	file.delete();
    	String dictDir = RootApplication.filesDirPath +"/" + dictAddr.nd_code;
    	file = new File(dictDir);
    	ZipUtil.delete(file);
    	if(dictAddr.state == 4)
    	{
    		dictAddr.state = 5;
    	}
    	else
    	{
    		dictAddr.state = 0;
    	}
    	dictDao.updateDownloadState(dictAddr.nd_id, dictAddr.state);
		adapter.notifyDataSetChanged();
    }
    
    /**
     * The positive button hands this activity and the entry to DownloadConfirmListener.Dict; the
     * negative button has no listener, so it only dismisses the dialog.
     */
    private void confirmDownload(NetDictAddrVo dictAddr)
    {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle("确定下载(" + dictAddr.nd_name + ")么？");
		b.setPositiveButton("确定", new DownloadConfirmListener.Dict(this, dictAddr));
		b.setNegativeButton("取消", null);
		b.show();
    }
    
    /**
     * Sets the entry to state 3 and saves it before the background work starts. While in that
     * state a tap does nothing and the menu offers only a new unpack. The archive is unpacked off
     * the main thread. The result arrives on the main thread: success sets state 4 and reloads the
     * matching searcher, and failure deletes the archive and resets the state to 0.
     */
    final void unzipDict(final NetDictAddrVo dictAddr)
    {
    	final DisplayMetrics metrics = RootApplication.displayMetrics;
    	final String ndCode = dictAddr.nd_code;
    	dictAddr.state = 3;
    	this.dictDao.updateDownloadState(dictAddr.nd_id, dictAddr.state);
		adapter.notifyDataSetChanged();
		new AsyncTask() 
		{
			@Override
			protected Object doInBackground(Object... args) 
			{
				Boolean suc =  ZipUtil.unzip(dictAddr.filePath, RootApplication.filesDirPath + "/");
				return suc;
			}

			@Override
			protected void onPostExecute(Object result) 
			{
				super.onPostExecute(result);
				// This unboxing works because doInBackground returns the Boolean from
				// ZipUtil.unzip.
				boolean suc = (Boolean)result;
				if(suc)
				{
					dictAddr.state = 4;
					dictDao.updateDownloadState(dictAddr.nd_id, dictAddr.state);
					Toast.makeText(context, "解压成功", Toast.LENGTH_SHORT).show();
					//有ND_CODE判断扩展词典的位序
					try
					{
						// Each of six fixed nd_code values is tied to one of the application's six
						// searchers. After a successful unpack, only the matching searcher
						// reloads, and only if it exists. Any exception from a reload is
						// swallowed, so the list refresh below still runs.
						if (StringUtils.isEqual(dictAddr.nd_code, "8EAAA88D-96E6-E0B2-78ED-FEC134270C42"))
						{
							ByteSearcher s = app.getSearcherOne();
							if (s != null) s.reload();
						} 
						else if (StringUtils.isEqual(dictAddr.nd_code,"3CC2C276-9346-CDBB-8387-AA355D7B1B3A"))
						{
							ByteSearcher s = app.getSearcherTwo();
							if (s != null) s.reload();
						} 
						else if (StringUtils.isEqual(dictAddr.nd_code,"D8822D57-9E34-B9E4-C35B-85D05284D810"))
						{
							ByteSearcher s = app.getSearcherThree();
							if (s != null) s.reload();
						} 
						else if (StringUtils.isEqual(dictAddr.nd_code,"7C6A0641-8142-9626-B820-0C2A0CF0670E"))
						{
							ByteSearcher s = app.getSearcherFour();
							if (s != null) s.reload();
						} 
						else if (StringUtils.isEqual(dictAddr.nd_code,"3A5B2D17-E39A-20AC-E0A5-7DADA2575244"))
						{
							ByteSearcher s = app.getSearcherFive();
							if (s != null) s.reload();
						} 
						else if (StringUtils.isEqual(dictAddr.nd_code,"9796F9A3-364A-5EAF-41C3-39AB686E1342"))
						{
							ByteSearcher s = app.getSearcherSix();
							if (s != null) s.reload();
						}
					}
					catch(Exception ex){}
				}
				else
				{
					// The archive is removed so that state 0 matches a package with no archive on
					// disk.
					File f = new File(dictAddr.filePath);
					f.delete();
					dictAddr.state = 0;
					dictDao.updateDownloadState(dictAddr.nd_id, dictAddr.state);
					Toast.makeText(context, "解压失败", Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			}

		}.execute(0);
    }
    
    /**
     * A click on either title button closes the activity; the right button is registered but
     * hidden.
     */
    @Override
	public void onClick(View v)
	{
		v.getId();
		finish();
	}
	
	/**
	 * The item ids 0, 1 and 2 are the ids assigned in onCreateContextMenu. The menu position
	 * indexes the adapter directly. An unknown id only reaches the super call.
	 */
	@Override
	public boolean onContextItemSelected (MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo aci = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		NetDictAddrVo dictAddr = (NetDictAddrVo)adapter.getItem(aci.position);
		
		switch(item.getItemId())
		{
		case 0://下载
			confirmDownload(dictAddr);
			break;
		case 1://解压
			unzipDict(dictAddr);
			break;
		case 2://删除
			deleteDictFiles(dictAddr);
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplicationContext();
		context = this;
		dictDao = new NetDictDownDao(context);  		
		int layoutId = LayoutRes.activity_titlebar_imgbtn_tv_btn_listview;
		setContentView(layoutId);
		// The status bar is made translucent and then tinted with the skin's title-bar resource,
		// so the title bar colour runs up behind it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper statusBarHelper=new StatusBarHelper(this);
		statusBarHelper.setLightMode(true);
		statusBarHelper.setFitsSystemWindows(false);
		MyApplication app = (MyApplication) getApplicationContext();
		statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);
		getWindow().setNavigationBarColor(ContextCompat.getColor(context,app.getSkin().navigationBarColor));
		backgroundLayout = (LinearLayout)findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
		
		titleBarLayout = (RelativeLayout)findViewById(IdRes.titlebar_bg);
		titleBarLayout.setBackgroundResource(app.getSkin().titleBarRes);
		
		titleText = (TextView)findViewById(IdRes.titlebar_center);
	    titleText.setText("下载字典库");
	    titleText.setVisibility(Button.VISIBLE);
	    leftButton = (ImageButton)findViewById(IdRes.titlebar_left);
	    leftButton.setVisibility(Button.VISIBLE);
	    leftButton.setOnClickListener(this);
	    rightButton = (Button)findViewById(IdRes.titlebar_right);
	    rightButton.setBackgroundResource(app.getSkin().buttonBackground);
	    rightButton.setText("");
	    rightButton.setVisibility(Button.GONE);
	    rightButton.setOnClickListener(this);
	    
	    listView = (ListView)findViewById(IdRes.ListView1);
	    adapter = new ListAdapter(this, listView, NetLibViewHolder.class);
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(this);    
	    // Registering this activity makes a long press call onCreateContextMenu for the pressed
	    // row.
	    listView.setOnCreateContextMenuListener(this);
	    listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
		listView.setDividerHeight(1);
		Toast.makeText(context, "长按有更多操作", Toast.LENGTH_SHORT).show();
		loadNetDictList();
	}
	
	/**
	 * Builds the menu from the entry's state. Id 0 is download, 1 is unpack and 2 is delete, all
	 * in group 0 and order 0, so they appear in the order added. For example, state 2 gives three
	 * items; a state outside 0 to 5 gives an empty menu.
	 */
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo aci = (AdapterView.AdapterContextMenuInfo)menuInfo;
		NetDictAddrVo dictAddr = (NetDictAddrVo)adapter.getItem(aci.position);
		switch(dictAddr.state)
		{
		case 0://未下载
			menu.add(0,0,0,"下载压缩包");
			break;
		case 1://下载中
			menu.add(0,0,0,"重新下载压缩包");
			break;
		case 2://已下载未解压
			menu.add(0,0,0,"重新下载压缩包");
			menu.add(0,1,0,"解压压缩包");
			menu.add(0,2,0,"删除压缩包");			
			break;
		case 3://解压中
			menu.add(0,1,0,"重新解压压缩包");
			break;
		case 4://已解压
			menu.add(0,0,0,"重新下载压缩包");
			menu.add(0,1,0,"重新解压压缩包");
			menu.add(0,2,0,"删除压缩包");			
			break;
		case 5://已删除
			menu.add(0,0,0,"下载压缩包");
			break;
		}
	}

	/**
	 * A tap acts only in state 0, which asks to confirm a download, and state 2, which unpacks.
	 * Every other state needs the long-press menu.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		NetDictAddrVo dictAddr = (NetDictAddrVo)adapter.getItem(position);
		switch(dictAddr.state)
		{
		case 0://未下载
			confirmDownload(dictAddr);
			break;
		case 1://下载中
			break;
		case 2://已下载未解压
			unzipDict(dictAddr);
			break;
		case 3://解压中
			break;
		case 4://已解压
			break;
		case 5://已删除
			break;
		}
	}
}
