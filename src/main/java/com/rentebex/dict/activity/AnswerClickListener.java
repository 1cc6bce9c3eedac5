/*
 * Handles taps on the spelling keyboard of WordCardSpellWordActivity. The delete and clear buttons
 * edit the answer view, and any other view is read as a letter button whose text is appended. A
 * fully correct answer marks the card reviewed, locks input and posts a three-second message to
 * DelayHandler, which unlocks input and shows the next word.
 */
package com.rentebex.dict.activity;

import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rentebex.utils.StringUtils;

/**
 * 字母键盘点击处理
 */
class AnswerClickListener implements View.OnClickListener {

	final WordCardSpellWordActivity activity;
	Handler delayHandler;
	boolean locked;

	AnswerClickListener(WordCardSpellWordActivity activity) {
		this.activity = activity;
		this.delayHandler = new DelayHandler(this);
		this.locked = false;
	}

	@Override
	public synchronized void onClick(View v) {
		if (locked) {
			return;
		}
		if (v == activity.deleteButton) {
			CharSequence tempstr = activity.answerText.getText();
			if (tempstr.length() <= 0)
				return;
			tempstr = tempstr.subSequence(0, tempstr.length() - 1);
			activity.answerText.setText(tempstr);
		} else if (v == activity.clearButton) {
			activity.answerText.setText("");
		} else {
			String addedstring = ((Button) v).getText().toString().trim();

			StringBuffer sb = new StringBuffer();
			sb.append(activity.answerText.getText().toString().trim()).append(
					addedstring);

			// This is a prefix test. For the word apple, an answer of ap plus p gives app, found
			// at index 0, so it is appended plainly. ap plus x gives apx, which is not found, so
			// it is appended in red. The red letter stays in the text, so every later letter also
			// fails until it is deleted.
			if (activity.currentWord.indexOf(sb.toString()) != 0) {
				// 不是正确的单词，输入红色字符
				Spannable spannable = new SpannableStringBuilder(addedstring);
				spannable.setSpan(new ForegroundColorSpan(0xffff0000), 0,
						addedstring.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				activity.answerText.append(spannable);
				return;
			} else {
				activity.answerText.append(addedstring);
			}

			if (!StringUtils.isEqual(activity.currentWord, sb.toString())) {
				return;
			}

			activity.wordCardDao.markReviewed(activity.currentCard.wc_id);

			locked = true;
			this.delayHandler.sendEmptyMessageDelayed(0, 3000);
			activity.hintText.setText((String) activity.hintText.getTag());
			Toast.makeText(activity.context, "答对啦！", Toast.LENGTH_SHORT).show();

		}
	}
}
