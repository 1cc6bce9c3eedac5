/*
 * Renders one selectable row in the word-card library chooser. getView caches the row's views and
 * applies night-mode text colour once. showView then writes the title and toggles a check mark
 * from the adapter's checked state for this position. getView must run before showView because
 * showView uses the cached views.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.WordCardLibChooseActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.WordCardLibChooseVo;

import app.res.IdRes;
import app.res.LayoutRes;

public final class WordCardLibChooseViewHolder extends ItemViewHolder {
	LinearLayout item_bg;
	TextView tv1;
	ImageView iv1;
	
	@Override
	protected int getLayout() {
		return LayoutRes.listview_wordcardlibchoose;
	}

	@Override
	protected void getView(View view) {
		item_bg=(LinearLayout)view.findViewById(IdRes.item_bg);
		tv1=(TextView)view.findViewById(IdRes.TextViewdv1);
		iv1=(ImageView)view.findViewById(IdRes.ImageView1);
		// The cast ties this holder to the chooser activity. Any other host activity fails here
		// with a ClassCastException.
		WordCardLibChooseActivity activity=(WordCardLibChooseActivity)adapter.activity;
		if(activity.app.getSkin().isNightMode()){
			tv1.setTextColor(Color.LTGRAY);
		}
	}

	@Override
	protected void showView() {
		WordCardLibChooseVo item=(WordCardLibChooseVo)this.item;
			// Type 0 rows get a fixed prefix plus the count in parentheses, so title "Core" with
			// count 12 ends as prefix + "Core(12)". Every other type shows the bare title.
			if(item.type==0){
				tv1.setText("词库:");
				tv1.append(item.title);
				tv1.append("(");
				tv1.append(String.valueOf(item.count));
				tv1.append(")");
			}else{
				tv1.setText(item.title);
			}
		// INVISIBLE rather than GONE keeps the check mark's space, so checking or unchecking a row
		// does not shift its text.
		iv1.setVisibility(adapter.isChecked(position)?View.VISIBLE:View.INVISIBLE);
	}
}
