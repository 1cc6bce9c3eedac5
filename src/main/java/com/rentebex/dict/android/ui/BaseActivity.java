/*
 * Base for activities that may be embedded in a parent activity, as reported by getParent().
 * Launch requests go up to the parent when there is one, so the hosting activity starts the target
 * and receives its result. Subclasses must supply runTask.
 */
package com.rentebex.dict.android.ui;

import android.app.Activity;
import android.content.Intent;

public abstract class BaseActivity extends Activity {
	public boolean startedForResult = false;

	@Override
	public void onResume() {
		super.onResume();
	}

	public abstract void runTask(Object... params);

	@Override
	public void startActivity(Intent intent) {
		Activity parent = getParent();
		if (parent == null) {
			super.startActivity(intent);
		} else {
			parent.startActivity(intent);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		Activity parent = getParent();
		if (parent == null) {
			// A request code of -1 means no result is expected, so the flag is left unchanged.
			// Nothing in this class resets it once it is set.
			if (requestCode != -1) {
				startedForResult = true;
			}
			super.startActivityForResult(intent, requestCode);
		} else {
			parent.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Walks up getParent() recursively until it reaches an activity with no parent. Each ancestor
	 * is cast to BaseActivity, so every host in the chain must extend this class, or a
	 * ClassCastException is thrown.
	 */
	public Activity getRootActivity() {
		BaseActivity parent = (BaseActivity) getParent();
		if (parent == null)
			return this;

		return parent.getRootActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	}
}
