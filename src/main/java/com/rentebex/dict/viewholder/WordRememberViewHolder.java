/*
 * Renders one remembered-word entry with its date, a more indicator and the meaning as either an
 * image or formatted text. getView caches the views, and showView fills them from a RememberVo and
 * swaps between the image and text views by word_type. Image entries load asynchronously, and the
 * bitmap is written only if the view still carries its tag.
 */
package com.rentebex.dict.viewholder;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.utils.ImageLoadTask;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.RememberVo;

import app.res.IdRes;
import app.res.LayoutRes;

public final class WordRememberViewHolder extends ItemViewHolder {
	LinearLayout layout;
	TextView tvDate;
	TextView tvContent;
	ImageView ivContent,ivMore;
	
	@Override
	protected int getLayout() {
		return LayoutRes.listview_wordremember;
	}

	@Override
	protected void getView(View view) {
		layout=(LinearLayout)view.findViewById(IdRes.LinearLayout01);
		tvDate=(TextView)view.findViewById(IdRes.tvDate);
		tvContent=(TextView)view.findViewById(IdRes.tvContent);
		ivContent=(ImageView)view.findViewById(IdRes.ivContent);
		ivMore=(ImageView)view.findViewById(IdRes.IVMore);
	}

	@Override
	protected void showView() {
		final RememberVo item=(RememberVo)this.item;
		tvDate.setText(item.update_date);
		String link_id=item.link_id;
		// The more indicator is shown only when link_id is non-null and non-empty; GONE otherwise
		// removes its space.
		if(link_id!=null && link_id.length()>0){
			ivMore.setVisibility(View.VISIBLE);
		}else{
			ivMore.setVisibility(View.GONE);
		}
		int word_type=item.word_type;
		// For word_type 3 the meaning field holds an image URL, not text.
		if(word_type==3){
			// Spaces are encoded before loading, so "my pic.png" becomes "my%20pic.png".
			String url=item.word_meaning.replaceAll(" ", "%20");
			// The tag is the encoded URL plus the row position, so a recycled view with a newer
			// tag is not matched by a stale load.
			final String imgTag=url+position;
			ivContent.setTag(imgTag);
			// The drawable is cleared first so a reused row does not show the previous entry's
			// image while this one loads.
			ivContent.setImageDrawable(null);
			new ImageLoadTask(adapter.activity,url,0,0,0) {
				@Override
				public void onLoaded() {
					ImageView pre_imageView=(ImageView)adapter.parentView.findViewWithTag(imgTag);
					if(pre_imageView==null) return;
					// On a failed load no placeholder is set, so the view stays cleared.
					if(bitmap==null){
						return;
					}else{
						pre_imageView.setImageBitmap(bitmap);
					}
				}
			}.execute();
			tvContent.setVisibility(View.GONE);
			ivContent.setVisibility(View.VISIBLE);
		}else{
			// Non-image meanings pass through StringUtils.formatMeaning and are rendered as HTML,
			// and the image view is removed from the layout.
			tvContent.setText(Html.fromHtml(StringUtils.formatMeaning(item.word_meaning)));
			ivContent.setVisibility(View.GONE);
			tvContent.setVisibility(View.VISIBLE);
		}
	}
}
