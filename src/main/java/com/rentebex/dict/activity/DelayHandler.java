/*
 * Posts to the looper of the thread that built it; after the delayed message it clears the
 * listener's lock and shows the next word.
 */
package com.rentebex.dict.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 延时后解锁并显示下一个单词
 */
class DelayHandler extends Handler {

	final AnswerClickListener listener;

	DelayHandler(AnswerClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		listener.locked = false;
		listener.activity.showWord(listener.activity.currentIndex + 1);
	}
}
