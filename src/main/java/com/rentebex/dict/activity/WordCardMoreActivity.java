/*
 * Shows the review settings screen with a range choice, a sort order and a practice mode, restored
 * from shared preferences and saved back when the start button is pressed. The range and mode
 * check boxes each act as a single-choice group through their listeners, which record the checked
 * id in selectedRangeId or selectedModeId. On start, the ids are mapped to indexes, stored, and
 * passed to the chosen practice activity as the type_fanwei, type_paixu and type extras.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;

import app.db.WordCardDao;
import app.dict.StatusBarHelper;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

public class WordCardMoreActivity extends Activity implements View.OnClickListener {
	public MyApplication app;

	private Context context;
	private LinearLayout backgroundLayout;
	private RelativeLayout titleBar;
	private TextView titleView;
	private ImageButton leftButton;
	private Button rightButton;
	private Button startButton;
	private RadioGroup sortGroup;

	/**
	 * Five boxes in each array; the saved preference indexes 0 to 4 address these arrays directly.
	 */
	private CheckBox[] rangeBoxes = new CheckBox[5], modeBoxes = new CheckBox[5];
	/**
	 * Ids of the checked range and mode boxes, set only by the check listeners.
	 */
	private int selectedRangeId, selectedModeId;

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.titlebar_left) {
			finish();
		} else if (v.getId() == IdRes.titlebar_right) {

		} else if (v.getId() == IdRes.button1) {
			WordCardDao cardDao = new WordCardDao(this.context);
			// When the user has no unreviewed cards left, the review flags are cleared so a new
			// pass has cards to deal.
			int cnt = cardDao.countUnreviewed(MyApplication.currentUser.gu_id);
			if (cnt <= 0)
				cardDao.clearReviewFlags();

			// An id that matches no box leaves the default 0.
			int rangeType = 0, sortType = 0;
			if (selectedRangeId == IdRes.CheckBox0)
				rangeType = 0;
			else if (selectedRangeId == IdRes.CheckBox1)
				rangeType = 1;
			else if (selectedRangeId == IdRes.CheckBox2)
				rangeType = 2;
			else if (selectedRangeId == IdRes.CheckBox3)
				rangeType = 3;
			else if (selectedRangeId == IdRes.CheckBox4)
				rangeType = 4;

			RootApplication.preferences.edit()
					.putInt("type_fanwei_check_id", rangeType).commit();

			if (sortGroup.getCheckedRadioButtonId() == IdRes.radio0)
				sortType = 0;
			else if (sortGroup.getCheckedRadioButtonId() == IdRes.radio1)
				sortType = 1;
			else if (sortGroup.getCheckedRadioButtonId() == IdRes.radio2)
				sortType = 2;

			RootApplication.preferences.edit()
					.putInt("type_paixu_check_id", sortType).commit();

			// checkId is the mode box index saved for the next restore; CheckBox6 and CheckBox7
			// open the same matching activity and differ only in the direction flag.
			int checkId = 0;
			Class<?> classToAction = WordCardSelectActivity.class;
			boolean chineseToEnglish = false;
			if (selectedModeId == IdRes.CheckBox5) {
				checkId = 0;
				chineseToEnglish = false;
				classToAction = WordCardSelectActivity.class;
			} else if (selectedModeId == IdRes.CheckBox6) {
				checkId = 1;
				chineseToEnglish = false;
				classToAction = WordCardLineActivity.class;
			} else if (selectedModeId == IdRes.CheckBox7) {
				checkId = 2;
				chineseToEnglish = true;
				classToAction = WordCardLineActivity.class;
			} else if (selectedModeId == IdRes.CheckBox8) {
				checkId = 3;
				chineseToEnglish = false;
				classToAction = WordCardSpellWordActivity.class;
			} else if (selectedModeId == IdRes.CheckBox9) {
				checkId = 4;
				chineseToEnglish = false;
				classToAction = WordCardSpellSentenceActivity.class;
			}
			RootApplication.preferences.edit()
					.putInt("type_fangshi_check_id", checkId).commit();

			// The extra keys must match those the practice activities read; WordCardLineActivity
			// reads all three.
			Intent intent = new Intent(context, classToAction);
			intent.putExtra("type_fanwei", rangeType);
			intent.putExtra("type_paixu", sortType);
			intent.putExtra("type", chineseToEnglish);
			startActivity(intent);
		}
	}

	CompoundButton.OnCheckedChangeListener rangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checking one box unchecks the others. Those calls re-enter this listener with
			// isChecked false and are ignored, and a box already in the requested state fires no
			// callback.
			if (isChecked) {
				selectedRangeId = buttonView.getId();
				for (int i = 0; i < rangeBoxes.length; i++)
					rangeBoxes[i].setChecked(buttonView == rangeBoxes[i]);
			}
		}
	};
	CompoundButton.OnCheckedChangeListener modeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				selectedModeId = buttonView.getId();
				for (int i = 0; i < modeBoxes.length; i++)
					modeBoxes[i].setChecked(buttonView == modeBoxes[i]);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.currentUser.gu_id <= 0) {
			finish();
			return;
		}
		app = (MyApplication) this.getApplication();
		context = this;

		setContentView(LayoutRes.activity_wordcardmore);

		// Translucent status bar
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.setStatusBarTintEnabled(true);
		statusBarHelper.setNavigationBarTintEnabled(false);
		MyApplication app = (MyApplication) getApplicationContext();
		statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);
		getWindow().setNavigationBarColor(
				ContextCompat.getColor(context, app.getSkin().navigationBarColor));

		backgroundLayout = (LinearLayout) findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
		titleBar = (RelativeLayout) findViewById(IdRes.titlebar_bg);
		titleBar.setBackgroundResource(app.getSkin().titleBarRes);
		titleView = (TextView) findViewById(IdRes.titlebar_center);
		titleView.setText("复习单词");
		titleView.setVisibility(View.VISIBLE);
		leftButton = (ImageButton) findViewById(IdRes.titlebar_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(IdRes.titlebar_right);
		rightButton.setBackgroundResource(app.getSkin().highlightBackground);
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);

		rangeBoxes[0] = (CheckBox) findViewById(IdRes.CheckBox0);
		rangeBoxes[1] = (CheckBox) findViewById(IdRes.CheckBox1);
		rangeBoxes[2] = (CheckBox) findViewById(IdRes.CheckBox2);
		rangeBoxes[3] = (CheckBox) findViewById(IdRes.CheckBox3);
		rangeBoxes[4] = (CheckBox) findViewById(IdRes.CheckBox4);
		for (int i = 0; i < rangeBoxes.length; i++)
			rangeBoxes[i].setOnCheckedChangeListener(rangeListener);
		// The listeners are attached before this restore so that setChecked also records
		// selectedRangeId; the stored index must be 0 to 4, as onClick writes it.
		int cfr = RootApplication.preferences.getInt("type_fanwei_check_id", 0);
		rangeBoxes[cfr].setChecked(true);

		sortGroup = (RadioGroup) findViewById(IdRes.radioGroup1);
		int csr = RootApplication.preferences.getInt("type_paixu_check_id", 0);
		// A stored sort index of 0, 1 or 2 checks the matching radio; any other value leaves the
		// group as the layout set it.
		if (csr == 0)
			sortGroup.check(IdRes.radio0);
		else if (csr == 1)
			sortGroup.check(IdRes.radio1);
		else if (csr == 2)
			sortGroup.check(IdRes.radio2);

		modeBoxes[0] = (CheckBox) findViewById(IdRes.CheckBox5);
		modeBoxes[1] = (CheckBox) findViewById(IdRes.CheckBox6);
		modeBoxes[2] = (CheckBox) findViewById(IdRes.CheckBox7);
		modeBoxes[3] = (CheckBox) findViewById(IdRes.CheckBox8);
		modeBoxes[4] = (CheckBox) findViewById(IdRes.CheckBox9);
		for (int i = 0; i < modeBoxes.length; i++)
			modeBoxes[i].setOnCheckedChangeListener(modeListener);
		// Restored like the range box, which sets selectedModeId through modeListener.
		int cfsi = RootApplication.preferences.getInt("type_fangshi_check_id",
				0);
		modeBoxes[cfsi].setChecked(true);

		startButton = (Button) findViewById(IdRes.button1);
		startButton.setBackgroundResource(app.getSkin().highlightBackground);
		startButton.setOnClickListener(this);

		// Night mode recolors the two panel backgrounds and the text of every option.
		if (app.getSkin().isNightMode()) {
			LinearLayout bkView = (LinearLayout) findViewById(IdRes.bkView1);
			bkView.setBackgroundResource(ColorRes.selectedbackground);
			bkView = (LinearLayout) findViewById(IdRes.bkView2);
			bkView.setBackgroundResource(ColorRes.selectedbackground);

			for (int i = 0; i < rangeBoxes.length; i++)
				rangeBoxes[i].setTextColor(getResources().getColor(
						ColorRes.listtextcolor));
			RadioButton rb = (RadioButton) findViewById(IdRes.radio0);
			rb.setTextColor(getResources().getColor(ColorRes.listtextcolor));
			rb = (RadioButton) findViewById(IdRes.radio1);
			rb.setTextColor(getResources().getColor(ColorRes.listtextcolor));
			rb = (RadioButton) findViewById(IdRes.radio2);
			rb.setTextColor(getResources().getColor(ColorRes.listtextcolor));

			for (int i = 0; i < modeBoxes.length; i++)
				modeBoxes[i].setTextColor(getResources().getColor(
						ColorRes.listtextcolor));
		}
	}
}
