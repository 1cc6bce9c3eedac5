/*
 * Renders one entry in the shared note feed: the author's avatar and name, the note title, and
 * per-type extras such as an inline image or a right arrow. getView caches the views, sizes the
 * avatar as an imageWidth square and the image height as columnWidth, and sets the skin colours.
 * showView fills the row and starts up to two asynchronous image loads, one for the note image and
 * one for the avatar. Each load writes its bitmap only if the view still carries its tag. Clicks
 * on the avatar or the image open the author's note page or the image viewer.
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
import com.rentebex.dict.activity.WordNoteActivity;
import com.rentebex.dict.activity.WordNotePersonActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.utils.ImageLoadTask;
import com.rentebex.vo.WordNoteVo;

import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

public final class WordNoteViewHolder extends ItemViewHolder implements OnClickListener {
	LinearLayout layout;
	ImageView photo,imageView,toright;
	TextView title,description;
	
	@Override
	protected int getLayout() {
		return LayoutRes.listview_wordnote;
	}

	@Override
	protected void getView(View view) {
		WordNoteActivity activity=(WordNoteActivity)adapter.activity;
		
		layout=(LinearLayout)view.findViewById(IdRes.LinearLayout01);
		photo=(ImageView)view.findViewById(IdRes.ImageView01);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)photo.getLayoutParams();
		// The avatar is made square, with both sides set to the activity's imageWidth.
		params.width=params.height=((WordNoteActivity)adapter.activity).imageWidth;
		photo.setOnClickListener(this);
		title=(TextView)view.findViewById(IdRes.TextView01);
		description=(TextView)view.findViewById(IdRes.TextView02);
		
		imageView=(ImageView)view.findViewById(IdRes.ImageView02);
		params=(RelativeLayout.LayoutParams)imageView.getLayoutParams();
		params.height=((WordNoteActivity)adapter.activity).columnWidth;
		imageView.setVisibility(View.GONE);
		imageView.setOnClickListener(this);
		
		this.toright=(ImageView)view.findViewById(IdRes.ImageView0right);
		
		// Both branches set explicit colours, so a reused row gets the right ones whichever skin
		// is active.
		if(activity.app.getSkin().isNightMode()){
			title.setTextColor(Color.LTGRAY);
			description.setTextColor(Color.GRAY);
		}else{
			title.setTextColor(Color.DKGRAY);
			description.setTextColor(Color.BLACK);
		}
	}

	@Override
	public void onClick(View view) {
		WordNoteVo item=(WordNoteVo)this.item;
		
		((WordNoteActivity)adapter.activity).skipNextResume=true;
		Intent intent=null;
		// The avatar opens the author's personal note page with their id, name and avatar. The
		// note image opens the viewer, and any other view starts nothing.
		if(view.getId()==IdRes.ImageView01){
			intent = new Intent(adapter.activity,WordNotePersonActivity.class);
			intent.putExtra(("user_id"), item.user_id);
			intent.putExtra(("user_name"), item.user_name);
			intent.putExtra(("user_avatar"), item.user_avatar);
		}else if(view.getId()==IdRes.ImageView02){
			intent = new Intent(adapter.activity,ImageShowActivity.class);
			intent.putExtra(("IMGPATH"), item.nb_url);
		}else{
			return;
		}
		adapter.activity.startActivity(intent);
	}

	@Override
	protected void showView() {
		WordNoteVo item=(WordNoteVo)this.item;
		WordNoteActivity activity=(WordNoteActivity)adapter.activity;
		
		title.setText(item.user_name);
		description.setText(item.nb_title);
		
		int type=item.nb_type;
		// Type 2 shows the note image, type 3 shows only the arrow, and other types show neither.
		if(type==2){
			toright.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.VISIBLE);
			// The URL plus position tag, for example "n.jpg" at row 5 giving "n.jpg5", lets
			// onLoaded skip views recycled to another row.
			final String imgTag=item.nb_url+position;
			imageView.setTag(imgTag);
			imageView.setImageResource(MipmapRes.icon);
			
			new ImageLoadTask(adapter.activity,item.nb_url,0,activity.columnWidth,0) {
				@Override
				public void onLoaded() {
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
		
		// The avatar uses its own tag and default_photo placeholder, and it loads for every row
		// whatever the note type.
		final String imgTag=item.user_avatar+position;
		photo.setTag(imgTag);
		photo.setImageResource(MipmapRes.default_photo);
		// The avatar is requested at imageWidth in both dimensions to match the square set in
		// getView.
		new ImageLoadTask(adapter.activity,item.user_avatar,activity.imageWidth,activity.imageWidth,0) {
			@Override
			public void onLoaded() {
				ImageView pre_imageView=(ImageView)adapter.parentView.findViewWithTag(imgTag);
				if(pre_imageView==null) return;
				if(bitmap==null){
					pre_imageView.setImageResource(MipmapRes.default_photo);
				}else{
					pre_imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
