/*
 * Renders one note row on a person's note page, with a title and, depending on the note type, an
 * inline image or a right arrow. getView caches the views, sizes the image height from the
 * activity's columnWidth and attaches the click handler. showView picks the layout per nb_type and
 * starts an asynchronous image load when one is needed. Tapping the image opens the image viewer
 * with the note's URL.
 */
package com.rentebex.dict.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.ImageShowActivity;
import com.rentebex.dict.activity.WordNotePersonActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.utils.ImageLoadTask;
import com.rentebex.vo.WordNoteVo;

import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

public final class WordNotePersonViewHolder extends ItemViewHolder implements OnClickListener {
	LinearLayout layout;
	TextView description;
	ImageView imageView,toright;
	
	@Override
	protected int getLayout() {
		return LayoutRes.listview_wordnoteperson;
	}

	@Override
	protected void getView(View view) {
		WordNotePersonActivity activity=(WordNotePersonActivity)adapter.activity;
		
		layout=(LinearLayout)view.findViewById(IdRes.LinearLayout01);
		description=(TextView)view.findViewById(IdRes.TextView02);
		
		imageView=(ImageView)view.findViewById(IdRes.ImageView02);
		// This assumes the image sits in a RelativeLayout. The height is taken from the host
		// activity once, when the views are set up.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)imageView.getLayoutParams();
		params.height=((WordNotePersonActivity)adapter.activity).columnWidth;
		// Hidden by default; showView makes it visible only for type 2 notes.
		imageView.setVisibility(View.GONE);
		imageView.setOnClickListener(this);
		
		this.toright=(ImageView)view.findViewById(IdRes.ImageView0right);
		
		description.setTextColor(Color.GRAY);
	}

	@Override
	public void onClick(View view) {
		// Only the image view has this listener, so every click here opens the full-size viewer
		// for nb_url.
		WordNoteVo item=(WordNoteVo)this.item;
		
		Intent intent = new Intent(adapter.activity,ImageShowActivity.class);
		intent.putExtra(("IMGPATH"), item.nb_url);
		adapter.activity.startActivity(intent);
	}

	@Override
	protected void showView() {
		WordNoteVo item=(WordNoteVo)this.item;
		WordNotePersonActivity activity=(WordNotePersonActivity)adapter.activity;
		
		description.setText(item.nb_title);
		int type=item.nb_type;
		// Type 2 notes show an image, type 3 notes show the arrow, and every other type shows
		// neither. The arrow uses INVISIBLE or VISIBLE so its space is always kept.
		if(type==2){
			toright.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.VISIBLE);
			// The tag joins the URL and the row position, so "u.png" at position 3 becomes
			// "u.png3". onLoaded can then find the view only while it still shows this row.
			final String imgTag=item.nb_url+position;
			imageView.setTag(imgTag);
			imageView.setImageResource(MipmapRes.icon);
			
			new ImageLoadTask(adapter.activity,item.nb_url,0,activity.columnWidth,0) {
				@Override
				public void onLoaded() {
					// If the view was recycled for another row, its tag changed, the lookup
					// returns null and the late bitmap is dropped.
					ImageView pre_imageView=(ImageView)adapter.parentView.findViewWithTag(imgTag);
					if(pre_imageView==null) return;
					if(bitmap==null){
						pre_imageView.setImageResource(MipmapRes.icon);
					}else{
						pre_imageView.setImageBitmap(bitmap);
					}
				}
			}.execute();
		}else if(type==3){
			toright.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		}else{
			toright.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.GONE);
		}
	}
}
