/*
 * Renders one textbook-lesson row for a list. getView caches the text view that showView fills, so
 * getView must run first. Every row shows the book name and a one-based lesson number, except the
 * adapter's last row, which shows a fixed label.
 */
package com.rentebex.dict.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.BookLessonVo;

import app.res.IdRes;
import app.res.LayoutRes;

public final class WordCardJiaoCaiViewHolder extends ItemViewHolder {
	LinearLayout layout;
	TextView tv;
	
	@Override
	protected int getLayout() {
		return LayoutRes.listview_wordinbooks;
	}

	@Override
	protected void getView(View view) {
		layout=(LinearLayout)view.findViewById(IdRes.LinearLayout01);
		tv=(TextView)view.findViewById(IdRes.tvContent);
	}

	@Override
	protected void showView() {
		BookLessonVo item=(BookLessonVo)this.item;
		// The last position always gets the fixed label, whatever its item holds, so that row
		// works as a trailing entry rather than a lesson.
		if(position==adapter.getCount()-1){
			tv.setText("更多...");
			return;
		}else{
			tv.setText(item.wwb_name);
			tv.append("-第");
			// now_lesson is shown plus one, so a stored 4 displays as lesson 5.
			tv.append(String.valueOf(item.now_lesson+1));
			tv.append("课");
		}
	}

}
