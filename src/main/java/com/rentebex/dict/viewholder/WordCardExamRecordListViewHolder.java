/*
 * Shows one finished exam record from a PassageByTypeVo. The first line holds the passage title.
 * The gray second line reads 错误数 (error count) followed by er_result_flag, then 完成日期 (completion
 * date) followed by over_time. Both lines are forced to a single line so long text does not add
 * lines to the row, and no night-mode color is applied here.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.PassageByTypeVo;

import app.res.IdRes;
import app.res.LayoutRes;

public final class WordCardExamRecordListViewHolder extends ItemViewHolder {
	TextView tv1,tv2;
	RelativeLayout item_bg;
	@Override
	protected int getLayout() {
		return LayoutRes.listview_vertical_tvmedium_tvsmall_right_iv;
	}

	@Override
	protected void getView(View parentView) {
		this.item_bg=(RelativeLayout)parentView.findViewById(IdRes.item_bg);
		tv1 = (TextView) parentView.findViewById(IdRes.TextView1);
		tv1.setSingleLine(true);
		tv2 = (TextView) parentView.findViewById(IdRes.TextView2);
		tv2.setTextColor(Color.GRAY);
		tv2.setSingleLine(true);
	}

	@Override
	protected void showView() {
		PassageByTypeVo passageByTypeVo=(PassageByTypeVo) this.item;
		tv1.setText(passageByTypeVo.passage_title);
		tv2.setText("错误数:");
		tv2.append(String.valueOf(passageByTypeVo.er_result_flag));
		tv2.append(",完成日期:");
		tv2.append(passageByTypeVo.over_time);
	}	
}
