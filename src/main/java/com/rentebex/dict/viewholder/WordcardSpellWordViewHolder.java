/*
 * Renders one key button in the spell-word grid. getView styles the button with the skin's button
 * background and attaches the activity's shared keyClickListener, so every key reports to one
 * handler. showView sets the key's label from the item, which is a plain String.
 */
package com.rentebex.dict.viewholder;

import android.view.View;
import android.widget.Button;

import com.rentebex.dict.activity.WordCardSpellWordActivity;
import com.rentebex.dict.android.adapter.ItemViewHolder;

import app.res.IdRes;
import app.res.LayoutRes;

public final class WordcardSpellWordViewHolder extends ItemViewHolder {
	Button button;
	
	@Override
	protected int getLayout() {
		return LayoutRes.gridview_wordcardspellword;
	}

	@Override
	protected void getView(View view) {
		button=(Button)view.findViewById(IdRes.button1);
		WordCardSpellWordActivity activity=(WordCardSpellWordActivity)adapter.activity;
		// The background comes from the app skin when the views are set up, not on each bind.
		button.setBackgroundResource(activity.app.getSkin().buttonBackground);
		button.setOnClickListener(activity.keyClickListener);
	}

	@Override
	protected void showView() {
		// Items in this grid are plain strings, and each one becomes the button text.
		String item=(String)this.item;
		this.button.setText(item);
	}
}
