/*
 * Renders one row of a downloadable dictionary list from a NetDictAddrVo. The first line joins the
 * name, the version and the formatted size. The second line maps the numeric download state to a
 * status label and then appends the update date. getView looks up the views and picks the title
 * color from the skin's night mode, and showView fills those same fields, so getView must run
 * first. The date turns red when nd_version and old_version are not judged the same.
 */
package com.rentebex.dict.viewholder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.NetLibActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.NetDictAddrVo;

import app.res.IdRes;
import app.res.LayoutRes;

public final class NetLibViewHolder extends ItemViewHolder {
	TextView tv1, tv2;
	RelativeLayout item_bg;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_vertical_tvmedium_tvsmall_right_iv;
	}

	@Override
	protected void getView(View parentView) {
		this.item_bg = (RelativeLayout) parentView.findViewById(IdRes.item_bg);
		tv1 = (TextView) parentView.findViewById(IdRes.TextView1);
		tv1.setSingleLine(true);
		tv2 = (TextView) parentView.findViewById(IdRes.TextView2);
		tv2.setTextColor(Color.GRAY);
		if (((NetLibActivity)adapter.activity).app.getSkin().isNightMode()) {
			tv1.setTextColor(Color.LTGRAY);
		} else {
			tv1.setTextColor(Color.DKGRAY);
		}

	}

	@Override
	protected void showView() {
		NetDictAddrVo nd = (NetDictAddrVo) item;

		tv1.setText(nd.nd_name);
		tv1.append(",V");
		tv1.append(nd.nd_version);
		tv1.append("[");
		// nd_size is multiplied by 1024 before formatting, so a value of 2048 reaches formatSize
		// as 2097152.
		tv1.append(StringUtils.formatSize(nd.nd_size * 1024));
		tv1.append("]");
		// A state outside 0 to 5 sets no text here, so the date label below is appended to
		// whatever tv2 already holds.
		switch (nd.state) {
		case 0:
			tv2.setText("未下载");// 尚未下载
			break;
		case 2:
			tv2.setText("已下载  点击解压");// 已经下载完，尚未解压
			break;
		case 3:
			tv2.setText("解压中...");// 正在解压
			break;
		case 4:
		case 5:
			tv2.setText("已下载");// 已经下载完
			break;
		case 1:
			tv2.setText("下载中...");// 正在下载
			break;
		}
		tv2.append("  更新日期:");
		if (!StringUtils.isSameVersion(nd.nd_version, nd.old_version)) {
			SpannableString ss1 = new SpannableString(nd.update_time);
			ss1.setSpan(new ForegroundColorSpan(Color.RED), 0,
					nd.update_time.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv2.append(ss1);
		} else
			tv2.append(nd.update_time);
	}

}
