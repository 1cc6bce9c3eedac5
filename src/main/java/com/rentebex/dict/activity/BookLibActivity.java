/*
 * Shows the books stored by BookDao as a list and opens the chosen one for reading. onCreate
 * builds the skinned title bar and binds an empty ListAdapter that draws rows with
 * BookLibViewHolder. onResume reloads every stored book each time the screen returns and appends
 * one blank BookVo as the final row. onItemClick treats that final row as a link to
 * NetBookLibActivity. For any other row it reloads the book by id, stores it in app.currentBook
 * and starts ReadAvtivity.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.ecreader.activity.ReadAvtivity;
import com.rentebex.dict.viewholder.BookLibViewHolder;
import com.rentebex.vo.BookVo;

import app.db.BookDao;
import app.dict.StatusBarHelper;
import app.res.IdRes;
import app.res.LayoutRes;

import java.util.List;

public class BookLibActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public MyApplication app;
	
	private Context context;
	
	private LinearLayout backgroundLayout;
	private RelativeLayout titlebarLayout;
	private TextView titleText;
	private ImageButton leftButton;
	private Button rightButton;
	private ListView listView;
	
	private ListAdapter adapter;
	
	
	@Override
    public void onClick(View v) {
        // Every click routed here closes the screen whatever its id; the right button is hidden,
        // so the back button is the one that reaches it.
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
		setContentView(LayoutRes.activity_titlebar_imgbtn_tv_btn_listview);
	   
        // The translucent status bar lets StatusBarHelper tint the area behind it with the skin's
        // title bar resource, so the status bar matches the title bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper androidSB = new StatusBarHelper(this);
		androidSB.setStatusBarTintEnabled(true);
		androidSB.setNavigationBarTintEnabled(false);
		MyApplication app = (MyApplication)getApplicationContext();
		androidSB.setStatusBarTintResource(app.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));
        
		//背景皮肤
		backgroundLayout = findViewById(IdRes.background);
		backgroundLayout .setBackgroundResource(app.getSkin().getBackgroundRes());
		
		//标题栏
		titlebarLayout = findViewById(IdRes.titlebar_bg);
		titlebarLayout.setBackgroundResource(app.getSkin().titleBarRes);
		titleText = findViewById(IdRes.titlebar_center);
		titleText.setText("英语阅读");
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
		// The adapter starts empty; onResume fills it, and that runs after onCreate.
		adapter = new ListAdapter(this, listView, BookLibViewHolder.class);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
		listView.setDividerHeight(1);
	}
	

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the last row opens the online book library
		if (position == adapter.getCount() - 1) {
			Intent intent = new Intent(context, NetBookLibActivity.class);
			startActivity(intent);
			return;
		}
		
		// The book is read again from the database by id, and that fresh record becomes
		// app.currentBook, which the reading screen shares.
		BookVo book = (BookVo)adapter.getItem(position);
		int bookId = book.getId();
		BookDao bookDao = new BookDao(context);
		BookVo newBook = bookDao.getById(bookId);
		app.currentBook = newBook;

		Intent intent = new Intent(context, ReadAvtivity.class);
		intent.putExtra("BookVoId", newBook.id);
		startActivity(intent);
    }
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The list is rebuilt on every resume, so books changed while another screen was in front
		// show up on return.
		BookDao bdao = new BookDao(context);
		List books = bdao.getAll();
		
		adapter.setItems(books);
		// This blank BookVo is the placeholder that onItemClick maps to the online library. With 3
		// stored books the adapter holds 4 rows, and position 3 opens NetBookLibActivity; with
		// none, the placeholder is the only row, at position 0.
		adapter.addItem(new BookVo());
		adapter.notifyDataSetChanged();
	}
	
}
