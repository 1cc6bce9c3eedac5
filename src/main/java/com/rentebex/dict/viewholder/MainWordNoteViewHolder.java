/*
 * Renders one word-note row with the author's name, the note title, the author's avatar and, for
 * image notes, a picture. Images load asynchronously through ImageLoadTask. Each target view is
 * tagged with its URL plus the row position, and the callback looks the view up by that tag in the
 * adapter's parent view, so a view since re-tagged for another row is left alone. Tapping the
 * avatar opens the author's page and tapping the picture opens it full size; both set
 * activity.skipResume first.
 */
package com.rentebex.dict.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.activity.ImageShowActivity;
import com.rentebex.dict.activity.MainWordNoteActivity;
import com.rentebex.dict.activity.WordNotePersonActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.utils.ImageLoadTask;
import com.rentebex.vo.WordNoteVo;

import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

/**
 * 主界面的词帖
 */

public final class MainWordNoteViewHolder extends ItemViewHolder implements View.OnClickListener {

	LinearLayout layout;
	ImageView photo, imageView,toright;
	TextView title, description;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_wordnote;
	}

	/**
	 * 处理头像、附图(ImageView)的点击：头像查看词贴的作者资料，附图查看大图
	 */
	@Override
	public void onClick(View v) {
		// Both intents read from the current item, so a tap uses whatever note this holder last
		// displayed. Clicks from any other view only set skipResume.
		Intent intent;
		WordNoteVo wordNoteVo = (WordNoteVo)this.item;
		MainWordNoteActivity activity = (MainWordNoteActivity)this.adapter.activity;
		activity.skipResume = true;
		if (v.getId() == IdRes.ImageView01) {
			intent = new Intent(this.adapter.activity, WordNotePersonActivity.class);
			intent.putExtra("user_id", wordNoteVo.user_id);
			intent.putExtra("user_name", wordNoteVo.user_name);
			intent.putExtra("user_avatar", wordNoteVo.user_avatar);
			this.adapter.activity.startActivity(intent);
		} else if (v.getId() == IdRes.ImageView02) {
			intent = new Intent(this.adapter.activity, ImageShowActivity.class);
			intent.putExtra("IMGPATH", wordNoteVo.nb_url);
			this.adapter.activity.startActivity(intent);
		}

	}

	
	@Override
	protected void getView(View layout) {
		MainWordNoteActivity activity = (MainWordNoteActivity)this.adapter.activity;
		
		this.layout = (LinearLayout) layout.findViewById(IdRes.LinearLayout01);
		
		this.photo = (ImageView) layout.findViewById(IdRes.ImageView01);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.photo.getLayoutParams();
		// The avatar is made square at activity.imageWidth, and the picture's height is fixed to
		// columnWidth.
		params.width = params.height = activity.imageWidth;
		
		this.photo.setOnClickListener(this);
		
		this.title = (TextView) layout.findViewById(IdRes.TextView01);
		this.description = (TextView) layout.findViewById(IdRes.TextView02);
		
		this.imageView = (ImageView) layout.findViewById(IdRes.ImageView02);
		params = (RelativeLayout.LayoutParams)this.imageView.getLayoutParams();
		params.height = activity.columnWidth;
		
		this.imageView.setVisibility(ImageView.GONE);
		this.imageView.setOnClickListener(this);
		
		this.toright = (ImageView) layout.findViewById(IdRes.ImageView0right);

	}

	/**
	 * 判断词帖类型，异步装载图片
	 */
	@Override
	protected void showView() {
		WordNoteVo wo = (WordNoteVo)this.item;
		MainWordNoteActivity activity = (MainWordNoteActivity)this.adapter.activity;

		this.title.setText(wo.user_name);
		this.description.setText(wo.nb_title);
		String imgPath, imgTag;

		// nb_type 2 shows and loads the picture. nb_type 3 shows the right arrow with no picture.
		// Any other value shows neither, keeping the arrow's space because it is INVISIBLE rather
		// than GONE.
		switch (wo.nb_type) {
		case 2: // 图片
			toright.setVisibility(ImageView.INVISIBLE);
			this.imageView.setVisibility(ImageView.VISIBLE);
			imgPath = wo.nb_url;
			// The URL "a.jpg" at position 7 gives the tag "a.jpg7". imgTag2 is a final copy so the
			// anonymous callback can capture it.
			final String imgTag2 = imgTag = imgPath + position;
			this.imageView.setTag(imgTag);
			// The placeholder is set before loading, so a reused view does not keep showing the
			// previous row's image; it stays if the bitmap comes back null.
			this.imageView.setImageResource(MipmapRes.icon);
			new ImageLoadTask(this.adapter.activity, imgPath, 0, activity.columnWidth, 0) {

				@Override
				public void onLoaded() {
					ImageView iv = (ImageView) MainWordNoteViewHolder.this.adapter.parentView.findViewWithTag(imgTag2);
					if (iv == null)
						return;
					if (bitmap == null)
						iv.setImageResource(MipmapRes.icon);
					else
						iv.setImageBitmap(bitmap);
				}
			}.execute();

			break;
			
		case 3:
			toright.setVisibility(ImageView.VISIBLE);
			this.imageView.setVisibility(ImageView.GONE);
			break;
		
		default:
			toright.setVisibility(ImageView.INVISIBLE);
			
			this.imageView.setVisibility(ImageView.GONE);
			break;
		}

		// 下载用户头像
		imgPath = wo.user_avatar;
		// The avatar follows the same tag-and-lookup scheme, with default_photo as both the
		// placeholder and the fallback for a null bitmap.
		final String imgTag2 = imgTag = imgPath + position;
		this.photo.setTag(imgTag);
		this.photo.setImageResource(MipmapRes.default_photo);
		new ImageLoadTask(this.adapter.activity, imgPath, activity.imageWidth, activity.imageWidth, 0) {

			@Override
			public void onLoaded() {
				ImageView iv = (ImageView) MainWordNoteViewHolder.this.adapter.parentView.findViewWithTag(imgTag2);
				if (iv == null)
					return;
				if (bitmap == null)
					iv.setImageResource(MipmapRes.default_photo);
				else
					iv.setImageBitmap(bitmap);
			}
		}.execute();
	}

}
