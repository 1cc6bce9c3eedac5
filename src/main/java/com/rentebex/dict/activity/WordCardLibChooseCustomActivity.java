/*
 * Screen with one text box whose confirm button hands the trimmed text to a new ImportTask built
 * with this activity. Any other click closes the screen. Skin resources color the status bar,
 * title bar, background and confirm button, and the right title button is hidden.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.util.StringUtil;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.R;
import com.rentebex.dict.helper.StatusBarHelper;

public class WordCardLibChooseCustomActivity extends Activity implements
		View.OnClickListener {

	public MyApplication app;

	Context context;

	private LinearLayout background;
	private RelativeLayout titleBar;
	private TextView titleCenter;
	private ImageButton titleLeft;
	private Button titleRight;
	private EditText input;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		context = this;
		setContentView(R.layout.acitivity_wordcardlibchoosecustom);

		// The status bar is made translucent, then tinted through StatusBarHelper with the skin's
		// title bar resource. The navigation bar tint stays off.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper sb = new StatusBarHelper(this);
		sb.setStatusBarTintEnabled(true);
		sb.setNavigationBarTintEnabled(false);
		MyApplication application = (MyApplication) getApplicationContext();
		sb.setStatusBarTintResource(application.getSkin().titleBarBackground);

		background = (LinearLayout) findViewById(R.id.background);
		background.setBackgroundResource(application.getSkin().getBackground());

		titleBar = (RelativeLayout) findViewById(R.id.titlebar_bg);
		titleBar.setBackgroundResource(application.getSkin().titleBarBackground);

		titleCenter = (TextView) findViewById(R.id.titlebar_center);
		titleCenter.setText("自定义导入");
		titleCenter.setVisibility(View.VISIBLE);

		titleLeft = (ImageButton) findViewById(R.id.titlebar_left);
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(this);

		titleRight = (Button) findViewById(R.id.titlebar_right);
		titleRight.setBackgroundResource(application.getSkin().buttonBackground);
		titleRight.setText("");
		// Hidden with GONE but still given this listener. If it were shown, a tap would reach the
		// default branch and close the screen.
		titleRight.setVisibility(View.GONE);
		titleRight.setOnClickListener(this);

		input = (EditText) findViewById(R.id.editText1);
		confirmButton = (Button) findViewById(R.id.button1);
		confirmButton.setBackgroundResource(application.getSkin().buttonBackground);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button1: {
			final String text = input.getText().toString().trim();
			// Text that StringUtil.isEmpty rejects after trimming starts nothing. Otherwise every
			// press calls execute on a fresh ImportTask with the text as its only argument, so
			// repeated taps start separate tasks.
			if (!StringUtil.isEmpty(text)) {
				new ImportTask(this).execute(text);
			}
			break;
		}
		// Every other id, including the left title button, finishes the activity.
		default: {
			this.finish();
			break;
		}
		}
	}

}
