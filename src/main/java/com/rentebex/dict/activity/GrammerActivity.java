/*
 * Shows a two-level expandable list of grammar topics fetched from a web service, and opens a
 * topic's HTML page in Browser when a child row is tapped. onCreate applies the skin held by
 * MyApplication to the status bar, title bar, background and list dividers. It then attaches a
 * single GrammerAdapter and the click listeners, and only after that calls loadGrammers. The HTTP
 * callback appends the parsed top-level entries to the adapter's groups list. The adapter treats
 * each group's subMenus as its children and keeps an expanded flag per group position, which
 * getGroupView turns into the arrow's image level.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.vo.GrammerVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dictapi.GrammerListResult;
import http.HttpRequestTask;
import app.res.IdRes;
import app.res.LayoutRes;
import app.dict.StatusBarHelper;

public class GrammerActivity extends Activity implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout backgroundLayout;
	private RelativeLayout titleBar;
	private TextView titleText;
	private ImageButton leftButton;
	private Button rightButton;
	private LinearLayout checkLayout;
	/**
	 * Assigned in onCreate before any view is built; the adapter reads its skin to decide
	 * night-mode colours.
	 */
	public MyApplication app;

	private ExpandableListView listView;
	/**
	 * Created once in onCreate and shared by the HTTP callback and both list click handlers.
	 */
	private GrammerAdapter adapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        // Sets the field the adapter uses; the local variable declared further down shadows it but
        // holds the same application object.
        app=(MyApplication)getApplicationContext();
        
        this.context = this;
	    this.inflater = LayoutInflater.from(this);
        setContentView(LayoutRes.activity_titlebar_imgbtn_tv_btn_expandablelistview);
        
        Window window = getWindow();
		// A translucent status bar lets the tint set through StatusBarHelper show behind it.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper helper = new StatusBarHelper((Activity) context);
        helper.setStatusBarTintEnabled(true);
	    helper.setNavigationBarTintEnabled(false);
        MyApplication app = (MyApplication) getApplicationContext();
        helper.setStatusBarTintResource(app.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));
        
        this.backgroundLayout = (LinearLayout) findViewById(IdRes.background);
        this.backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
        
        this.checkLayout = (LinearLayout) findViewById(IdRes.layoutCheck);
        this.checkLayout.setVisibility(View.GONE);
        
        this.titleBar = (RelativeLayout) findViewById(IdRes.titlebar_bg);
        this.titleBar.setBackgroundResource(app.getSkin().titleBarRes);
        this.titleText =(TextView)findViewById(IdRes.titlebar_center);
        this.titleText.setText("语 法");
        this.titleText.setVisibility(View.VISIBLE);
    	this.leftButton = (ImageButton) findViewById(IdRes.titlebar_left);
    	this.leftButton.setVisibility(View.VISIBLE);
    	this.leftButton.setOnClickListener(this);
 
        this.rightButton = (Button) findViewById(IdRes.titlebar_right);
        this.rightButton.setBackgroundResource(app.getSkin().buttonBackground);
        this.rightButton.setText("");
        this.rightButton.setVisibility(View.GONE);
        this.rightButton.setOnClickListener(this);
        
        this.listView = (ExpandableListView) findViewById(IdRes.ExpandableListView1);
        this.listView.setBackgroundResource(app.getSkin().getBackgroundRes());
        // Both dividers reuse the title bar drawable, drawn at a height of 1.
        listView.setDivider(getResources().getDrawable(app.getSkin().titleBarRes));
        listView.setChildDivider(getResources().getDrawable(app.getSkin().titleBarRes));
        listView.setDividerHeight(1);
        // Removes the built-in group indicator; the arrow is drawn instead by the ImageView in
        // each group row, switched by image level.
        listView.setGroupIndicator(null);
        
        adapter=new GrammerAdapter();
        this.listView.setAdapter(adapter);
        this.listView.setOnChildClickListener(this);
        this.listView.setOnGroupClickListener(this);	 
        
        // Runs after setAdapter, so the callback can append to an adapter that is already
        // attached.
        this.loadGrammers();
    }
	    
    @Override
    public void onClick(View v){  	
    	this.finish();
    }
    
    private void loadGrammers(){
    	HttpRequestTask task=new HttpRequestTask(this.context,true){
			@Override
			public void onResult(Integer id){
				GrammerListResult res=new GrammerListResult();
				res.parse(this.responseText);
				// Any code other than 1 counts as failure: the server message is toasted and the
				// list stays as it was.
				if(res.code!=1){
					Toast.makeText(GrammerActivity.this.context, res.message, Toast.LENGTH_SHORT).show();
				    return;
				}

				// Results are appended rather than replacing groups, so each extra call to
				// loadGrammers would add the same topics again; a null or empty list changes
				// nothing.
				if(res.grammers!=null&&res.grammers.size()>0){
					adapter.groups.addAll(res.grammers);
					adapter.notifyDataSetChanged();
				}
			}
		};
		task.addParam("version","0");
		task.url="https://www.lexicon.example/dict/service/Dict/GetGrammers.svc";
		task.start();
    }	
    
    public class GrammerAdapter extends BaseExpandableListAdapter{
    	/**
    	 * Keys are boxed group positions and values are Booleans, written only by onGroupExpanded
    	 * and onGroupCollapsed.
    	 */
    	Map expandedStates=new HashMap();
	    /**
	     * Holds GrammerVo objects; each one's subMenus list supplies the children of that group.
	     */
	    List groups=new ArrayList();
	    
		public GrammerVo getChild(int groupPosition, int chidPosition) {
			GrammerVo group=(GrammerVo)this.groups.get(groupPosition);
			return group.subMenus.get(chidPosition);
		}

		/**
		 * Ids are plain positions, which is consistent with hasStableIds returning false.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
	
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent){
			ChildViewHolder holder = null;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = inflater.inflate(LayoutRes.item_son, null);
				holder.title = (TextView)convertView.findViewById(IdRes.TextView1);
				convertView.setTag(holder);
                // Night-mode colours are applied only when a row is first inflated; recycled rows
                // keep the colours they were created with.
                if(app.getSkin().isNightMode()){
                	convertView.setBackgroundColor(Color.DKGRAY);
                	holder.title.setTextColor(Color.WHITE);
                }
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
	
			GrammerVo item = getChild(groupPosition, childPosition);
		    
		    // Child titles are set as plain text, while group titles are passed through
		    // Html.fromHtml.
		    holder.title.setText(item.g_title);
		    
		    
			return convertView;
		}
	
		public int getChildrenCount(int groupPosition) {
			// Reads the list through the activity's adapter field, which is this same instance. A
			// null subMenus gives 0 children, so such a group expands to nothing.
			GrammerVo grammer=((GrammerVo)(GrammerActivity.this.adapter).groups.get(groupPosition));
			return grammer.subMenus==null? 0:grammer.subMenus.size();
		}
	
		public GrammerVo getGroup(int groupPosition) {
			return (GrammerVo)this.groups.get(groupPosition);
		}
	
		public int getGroupCount() {
			return this.groups.size();
		}
	
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
	
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = inflater.inflate(LayoutRes.item_far_pb, null);
				holder.title = (TextView)convertView.findViewById(IdRes.TextView1);
				holder.progressBar=(ProgressBar)convertView.findViewById(IdRes.processBar);
				holder.arrowImage = (ImageView)convertView.findViewById(IdRes.ImageView1);
				convertView.setTag(holder);
                if(app.getSkin().isNightMode()){
                	convertView.setBackgroundColor(Color.BLACK);
                	holder.title.setTextColor(Color.LTGRAY);
                }
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
	
			// The int argument autoboxes to Integer, matching the keys written by the expand and
			// collapse callbacks. A group never toggled has no entry and gets level 1. For
			// example, after group 2 expands, put(2,true) makes this branch choose level 0.
			Object state=this.expandedStates.get(groupPosition);
			if(state!=null&&(Boolean)state==true)
				holder.arrowImage.setImageLevel(0);
			else
				holder.arrowImage.setImageLevel(1);
			// The progress bar in the group layout is always hidden here.
			holder.progressBar.setVisibility(View.INVISIBLE);
			
			GrammerVo item = getGroup(groupPosition);
			holder.title.setText(Html.fromHtml(item.g_title));
			
			return convertView;
		}
	
		public boolean hasStableIds() {
			return false;
		}
	
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	
		/**
		 * ExpandableListView calls this when the user collapses a group; the flag stored here
		 * changes the arrow on the next getGroupView.
		 */
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
			this.expandedStates.put(groupPosition, false);
		}
	
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			this.expandedStates.put(groupPosition, true);
		}
	
		class GroupViewHolder {
			ImageView arrowImage;
			ProgressBar progressBar;
			TextView title;
		}
	
		class ChildViewHolder {
			public TextView title;
		}
    }

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		GrammerVo grammer=adapter.getChild(groupPosition, childPosition);
		// Returning true consumes the click even when nothing is opened.
		if(grammer==null) return true;
		
		Intent intent = new Intent(this.context, Browser.class);
		// The page address is a fixed host followed by the item's g_html path; the share title is
		// a fixed prefix followed by the item title.
		intent.putExtra("url", "http://datas.lexicon.example"+grammer.g_html);
		intent.putExtra("title", "");
		intent.putExtra("wx_share_title", "语法-"+grammer.g_title);
		
		this.startActivity(intent);
				
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Redraws the rows, then returns false so the list still performs its default expand or
		// collapse, which in turn triggers the adapter callbacks.
		this.adapter.notifyDataSetChanged();
		return false;
	}
}
