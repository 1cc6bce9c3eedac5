/*
 * Base for activities that may be hosted inside a parent activity. Calls to startActivity and
 * startActivityForResult go to the parent when there is one, and getRootActivity walks up the
 * parent chain. Subclasses must implement dispatch, and the lifecycle overrides only call through
 * to Activity.
 */
package com.android.ui;

import android.app.Activity;
import android.content.Intent;

public abstract class BaseActivity extends Activity {

	/**
	 * Set only by an activity with no parent that starts another for a result with a request code
	 * other than -1, since -1 asks for no result.
	 */
	public boolean awaitingResult = false;

	/**
	 * Recurses through getParent until it reaches an activity with no parent. Each parent is cast
	 * to BaseActivity, so every host in the chain must be one.
	 */
	public Activity getRootActivity() {
		BaseActivity activity = (BaseActivity) getParent();
		return activity == null ? this : activity.getRootActivity();
	}

	public abstract void dispatch(Object... params);

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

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
			if (requestCode != -1) {
				awaitingResult = true;
			}
			super.startActivityForResult(intent, requestCode);
		} else {
			parent.startActivityForResult(intent, requestCode);
		}
	}
}
