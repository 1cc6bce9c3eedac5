/*
 * Base for per-row view holders: ListAdapter sets adapter, position and item, then calls
 * getLayout, getView and showView.
 */
package com.rentebex.dict.android.adapter;

import android.view.View;

public abstract class ItemViewHolder {

    protected Object item;
    protected int position;
    protected ListAdapter adapter;

    // 列表项的布局资源id
    protected abstract int getLayout();

    // 从列表项布局中取出各控件
    protected abstract void getView(View convertView);

    // 按当前 item 刷新显示
    protected abstract void showView();
}
