/*
 * Lists the textbook lessons saved in the local database, reloading them on every resume and
 * appending a blank entry as the last row that opens the textbook picker. Tapping a saved row asks
 * for a study mode and starts the web screen with that book and lesson; long-pressing it deletes
 * the record from the database and from the list. The click handlers rely on the placeholder
 * always being the final adapter item, so onResume must rebuild the list before any row can be
 * tapped.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.rentebex.dict.viewholder.WordCardJiaoCaiViewHolder;
import com.rentebex.vo.BookLessonVo;

import java.util.List;

import app.db.BookLessonDao;
import app.dict.StatusBarHelper;

import app.res.IdRes;
import app.res.LayoutRes;

public class WordCardJiaoCaiActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * Application object, read for the current skin's backgrounds and colors.
     */
    public MyApplication app;
	private Context context;

	private LinearLayout backgroundLayout;
	private RelativeLayout titlebarBg;
	private TextView titlebarCenter;
	private ImageButton titlebarLeft;
	private Button titlebarRight;

	private ListView listView;
	private ListAdapter adapter;

	/**
	 * Shared by both title-bar buttons, but the right one is set GONE in onCreate, so only the
	 * left button can reach this and close the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (MyApplication) getApplicationContext();
		context = this;

		setContentView(LayoutRes.activity_titlebar_imgbtn_tv_btn_listview);

		// Tints the status bar with the title bar resource and colors the navigation bar from the
		// skin, so the system bars match the title bar.
		if (true) {
			// Translucent status bar
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            StatusBarHelper asdf = new StatusBarHelper(this);
            asdf.setStatusBarTintEnabled(true);
            asdf.setNavigationBarTintEnabled(false);

            MyApplication app = (MyApplication) getApplicationContext();
            asdf.setStatusBarTintResource(app.getSkin().titleBarRes);


            // Navigation bar color
			getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));

		}

		backgroundLayout = this.findViewById(IdRes.background);
        backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());

		titlebarBg = this.findViewById(IdRes.titlebar_bg);
		titlebarBg.setBackgroundResource(app.getSkin().titleBarRes);
		titlebarCenter = this.findViewById(IdRes.titlebar_center);
		titlebarCenter.setText("我的教材");
		titlebarCenter.setVisibility(View.VISIBLE);
		titlebarLeft = this.findViewById(IdRes.titlebar_left);
		titlebarLeft.setVisibility(View.VISIBLE);
		titlebarLeft.setOnClickListener(this);
		titlebarRight = this.findViewById(IdRes.titlebar_right);
		titlebarRight.setBackgroundResource(app.getSkin().buttonBackground);
		titlebarRight.setText("");
		titlebarRight.setVisibility(View.GONE);
		titlebarRight.setOnClickListener(this);

		listView = this.findViewById(IdRes.ListView1);

		// The adapter starts empty; rows are filled in onResume, which the lifecycle always runs
		// after onCreate.
		adapter = new ListAdapter(this, listView, WordCardJiaoCaiViewHolder.class);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		titlebarBg.setBackgroundResource(app.getSkin().titleBarRes);
		// Draws 1-pixel row dividers with the title bar drawable.
		listView.setDivider(getResources().getDrawable(app.getSkin().titleBarRes));
		listView.setDividerHeight(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last position is always the placeholder added in onResume; with three saved lessons
		// getCount is 4, so position 3 opens the picker.
		if (position == adapter.getCount() - 1) {
			// The last row opens the textbook selection
			startActivity(new Intent(context, WordCardJiaoCaiDownLoadActivity.class));
		} else {

			// Held as final so the dialog listener below can read it after this method returns.
			final BookLessonVo item = (BookLessonVo) adapter.getItem(position);

			new AlertDialog.Builder(context).setTitle("请选择学习方法").setItems(new String[] { "选择-英汉", "选择-汉英", "听写" }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(context, WordCardWebActivity.class);
					// Maps the chosen dialog row to the mode the web screen receives: 0 gives
					// "en", 1 gives "ch", 2 gives "wr".
					switch (which) {

					case 0:
						intent.putExtra("url_type", "en");
						break;
					case 1:
						intent.putExtra("url_type", "ch");
						break;
					case 2:
						intent.putExtra("url_type", "wr");
						break;

					}
					// Passes the book id, its name and the saved lesson index along with the mode.
					intent.putExtra("book", item.wwb_id);
					intent.putExtra("bookName", item.wwb_name);
					intent.putExtra("lesson", item.now_lesson);
					WordCardJiaoCaiActivity.this.startActivity(intent);

					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The placeholder has no database record, so the long press is consumed without deleting
		// anything; returning true also stops a normal click from firing.
		if (position == adapter.getCount() - 1) {
			// The last row is the entry for adding a textbook, not a saved one
			return true;
		}
		BookLessonVo v = (BookLessonVo) adapter.getItem(position);
		BookLessonDao dao = new BookLessonDao(context);
		// Deletes from the database first, then removes the same position from the adapter so the
		// list and the store stay in step.
		dao.delete(v);
		adapter.removeAndNotify(position);
		return true;
	}

	// --------------------------------------------------------------
	// Life Cycle
	// --------------------------------------------------------------

	@Override
	protected void onResume() {
		super.onResume();
	
		// Reloading here makes lessons added in the picker screen appear as soon as the user
		// returns.
		BookLessonDao dao = new BookLessonDao(context);
		List<BookLessonVo> items = dao.getAll();
		// setItems replaces the previous rows, and the placeholder is appended after them so it
		// stays last.
		adapter.setItems(items);
		// Empty entry at the end that opens the textbook selection
		adapter.addAndNotify(new BookLessonVo());
	}

}
