/*
 * Shows a reading passage with several blank questions that share one pool of answer options, and
 * lets the user assign an option to each question and submit the result. loadPassage downloads the
 * passage and options, gives each question a colour, and in review mode restores earlier answers
 * from er_result; then buildQuestionUi adds one radio button per question and one TextView per
 * option. Checking a radio button makes that question current, and refreshOptionStyles recolours
 * the options. Tapping an option stores its index in question.answer, takes it from any question
 * that held it, updates unansweredList and moves on after a short delay; when none are left,
 * showSubmitConfirm builds the answer string and submitResult posts it, then switches the screen
 * to review mode. Dragging or tapping the bar below the passage resizes the passage area, and the
 * height is saved in preferences.
 */
package com.rentebex.dict.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.utils.DateHelper;
import com.rentebex.utils.NetworkUtils;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.OptionVo;
import com.rentebex.vo.PassageVo;
import com.rentebex.vo.QuestionVo;

import app.dict.StatusBarHelper;
import app.dict.ThemeState;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;

import app.ui.translate.TranslateDialog;

import java.util.ArrayList;
import java.util.List;

import response.BaseResponse;
import response.NoteApi;
import response.PassageResponse;

import net.DownloadTask;

/**
 * Lint's NewApi check is suppressed for the whole class, so calls such as setNavigationBarColor
 * are not flagged against the minimum SDK.
 */
@SuppressLint("NewApi")
public class WordCardExam1Activity extends Activity implements View.OnClickListener, View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener {

	public MyApplication application;
	private LayoutInflater inflater;
	private Context context;
	private LinearLayout background;

	private RelativeLayout rl_titlebar;
	private ImageButton btnLeft;
	private Button btnRight;
	private TextView tvTitle;

	private RelativeLayout relativeLayout1;
	private ScrollView scrollView1;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Drag state for onTouch: dragStartX and dragStartY hold the ACTION_DOWN point on the divider,
	 * dragOffsetY keeps the gap between that point and the passage bottom so the divider stays
	 * under the finger, and maxScrollHeight caps the passage height.
	 */
	int dragStartY;
	int dragStartX;
	int dragOffsetY;
	int maxScrollHeight;
	/**
	 * Down position of the last touch on textView1, used to tell a tap from a scroll or drag.
	 */
	int tapDownX;
	int tapDownY;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private LinearLayout linearLayout1;
	private TextView textView4;
	private HorizontalScrollView horizontalScrollView1;
	private RadioGroup radioGroup1;

	private Button btnSubmit;// 提交
	private String title;
	private boolean isFinish = false;
	private int p_id;
	/**
	 * Comma-separated one-based option numbers, one per question in order; read only when isFinish
	 * is true.
	 */
	private String er_result;
	/**
	 * Current pixel height of scrollView1; saved under the preference key "wcx_h" after each
	 * resize.
	 */
	private int scrollHeight;

	private PassageVo passage;
	/**
	 * Question selected in radioGroup1; set by onCheckedChanged and read by refreshOptionStyles
	 * and the option click listener.
	 */
	private QuestionVo question;
	// 每道题对应的颜色资源
	private int[] q_colors;
	/**
	 * Holds the start time in milliseconds once the passage loads, then the elapsed milliseconds
	 * after the user confirms submission.
	 */
	private long er_seconds;
	/**
	 * A touch counts as a tap when ACTION_UP lands within 10 px of ACTION_DOWN on both axes; on a
	 * tap with a non-empty selection, the first run of letters in it opens a TranslateDialog.
	 * Returning false lets the TextView still handle the touch, so selection keeps working.
	 */
	View.OnTouchListener textViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			int action = motionEvent.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				tapDownX = (int) motionEvent.getX();
				tapDownY = (int) motionEvent.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (Math.abs(motionEvent.getY() - tapDownY) > 10)
					break;
				if (Math.abs(motionEvent.getX() - tapDownX) > 10)
					break;
				// 如果点击选区不为空，视为翻译该生词

				try {
					// Stops when there is no selection or it is empty, that is when start is not
					// below end.
					if (textView1.getSelectionStart() < 0 || textView1.getSelectionEnd() < 0
							|| textView1.getSelectionStart() >= textView1.getSelectionEnd()) {
						break;
					}
					String word = textView1.getText().subSequence(textView1.getSelectionStart(),
							textView1.getSelectionEnd()).toString().trim();
					// A blank selection skips the trimming loop, and the dialog below gets the
					// trimmed text as it is.
					if (!StringUtils.isBlank(word)) {
						int len = word.length();
						int begin = -1;
						int end = 0;
						// Keeps the first run of letters in the selection, so "(hello," becomes
						// "hello". The i == len - 1 check makes a run that reaches the last
						// character include it: for "ab", end goes 1 then 2. If the selection has
						// no letters, begin stays -1, substring throws, the catch swallows it and
						// no dialog opens.
						for (int i = 0; i < len; i++) {
							char letter = word.charAt(i);
							if (Character.isLetter(letter)) {
								if (begin == -1) {
									begin = i;
								} else {
									end = i;
								}
								if (i == len - 1) {
									end = len;
								}
							} else {
								if (begin != -1) {
									end = i;
									break;
								}
							}
						}
						word = word.substring(begin, end);
					}
					TranslateDialog tDialog = new TranslateDialog(WordCardExam1Activity.this);
					tDialog.word = word;
					tDialog.sectionIndex = -1;
					tDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			return false;
		}
	};
	/**
	 * Indexes of questions that have no answer yet, in the order they were added. Submission is
	 * allowed only when it is empty; it is null until the passage loads.
	 */
	private List unansweredList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = this.getIntent().getStringExtra("title");
		isFinish = this.getIntent().getBooleanExtra("isFinish", false);
		p_id = this.getIntent().getIntExtra("p_id", 0);
		er_result = this.getIntent().getStringExtra("er_result");
		application = (MyApplication) this.getApplicationContext();
		this.context = this;
		inflater = LayoutInflater.from(this);

		scrollHeight = RootApplication.preferences.getInt("wcx_h", 0);
		// A stored value of 0 or less means no height was saved, so half the screen is used; a
		// 1920 px tall display gives 960 px.
		if (0 >= scrollHeight) {
			scrollHeight = RootApplication.displayMetrics.heightPixels / 2;
		}
		setContentView(LayoutRes.activity_wordcardexam);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper sb = new StatusBarHelper(this);
		sb.setTranslucent(true);
		sb.setLightMode(false);
		final MyApplication app = (MyApplication) this.getApplicationContext();
		sb.setStatusBarTintResource(app.getSkin().titleBarRes);

		this.getWindow().setNavigationBarColor(ContextCompat.getColor(this.context, app.getSkin().navigationBarColor));

		background = (LinearLayout) findViewById(IdRes.background);
		background.setBackgroundResource(app.getSkin().getBackgroundRes());

		rl_titlebar = (RelativeLayout) findViewById(IdRes.titlebar_bg);
		rl_titlebar.setBackgroundResource(app.getSkin().titleBarRes);

		tvTitle = (TextView) findViewById(IdRes.titlebar_center);
		tvTitle.setText("答题");
		tvTitle.setVisibility(View.VISIBLE);

		btnLeft = (ImageButton) findViewById(IdRes.titlebar_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);

		btnRight = (Button) findViewById(IdRes.titlebar_right);
		btnRight.setBackgroundResource(app.getSkin().buttonBackground);
		btnRight.setText("");
		btnRight.setVisibility(View.GONE);
		btnRight.setOnClickListener(this);

		relativeLayout1 = (RelativeLayout) findViewById(IdRes.relativeLayout1);
		relativeLayout1.setOnTouchListener(this);

		scrollView1 = (ScrollView) findViewById(IdRes.scrollView1);
		layoutParams = (RelativeLayout.LayoutParams) scrollView1.getLayoutParams();
		layoutParams.height = scrollHeight;
		scrollView1.setLayoutParams(layoutParams);

		textView1 = (TextView) findViewById(IdRes.textView1);
		textView1.setOnTouchListener(textViewTouchListener);

		// onCreateActionMode returns false, which cancels the selection action mode, so no copy or
		// paste bar covers the passage.
		textView1.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});

		textView2 = (TextView) findViewById(IdRes.textView2);
		textView3 = (TextView) findViewById(IdRes.textView3);

		linearLayout1 = (LinearLayout) findViewById(IdRes.linearLayout1);// 选项

		textView4 = (TextView) findViewById(IdRes.textView4);// 解析
		// The analysis text is shown only in review mode.
		textView4.setVisibility(isFinish ? View.VISIBLE : View.GONE);

		horizontalScrollView1 = (HorizontalScrollView) findViewById(IdRes.horizontalScrollView1);
		horizontalScrollView1.setBackgroundResource(app.getSkin().titleBarRes);

		radioGroup1 = (RadioGroup) findViewById(IdRes.radioGroup1);
		// Scrolls the question strip so the checked button's centre lands mid-view. With the
		// centre at 500, scrollX 100 and half width 300, it scrolls by 100: the centre then sits
		// at 500 - 200 = 300. Before layout the width is 0, so nothing scrolls.
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) radioGroup1.findViewById(checkedId);
				final int left = rb.getLeft() + rb.getWidth() / 2;
				int width = 0;
				try {
					width = horizontalScrollView1.getWidth() >> 1;
				} catch (Exception e) {
				}
				if (width <= 0)
					return; // 取不到值
				horizontalScrollView1.smoothScrollBy(left - horizontalScrollView1.getScrollX() - width, 0);
			}
		});

		findViewById(IdRes.linearLayout2).setBackgroundResource(app.getSkin().titleBarRes);

		btnSubmit = (Button) findViewById(IdRes.button1);// 提交
		btnSubmit.setBackgroundResource(app.getSkin().buttonBackground);
		btnSubmit.setOnClickListener(this);

		loadPassage();
	}

	/**
	 * Numbers questions by position into question.id, which other methods use as the child index
	 * in radioGroup1 and as the index into q_colors. Each radio button gets the question's q_id as
	 * its view id, so check calls must pass q_id; its tag holds the index. Option views get their
	 * list index as tag, and that index is what question.answer stores. The final check fires
	 * onCheckedChanged, which sets question and styles the options, so it must come after the
	 * options are added.
	 */
	private void buildQuestionUi(List<OptionVo> items) {
		radioGroup1.removeAllViews();
		// 构建试题列表
		int TotalCount = passage.questions.size();
		unansweredList = new ArrayList(TotalCount);
		for (int i = 0; i < TotalCount; i++) {
			QuestionVo question = passage.questions.get(i);
			question.id = i;
			unansweredList.add(i);
			RadioButton rb = (RadioButton) inflater.inflate(LayoutRes.radiogroup_wordcardexam, null);
			radioGroup1.addView(rb);
			RadioGroup.LayoutParams rbLayoutParams = (RadioGroup.LayoutParams) rb.getLayoutParams();
			rbLayoutParams.leftMargin = 5;
			rbLayoutParams.rightMargin = 5;
			rb.setLayoutParams(rbLayoutParams);
			rb.setTag(i);
			rb.setId(question.q_id);
			rb.setText(String.valueOf(i + 1));
			rb.setOnCheckedChangeListener(this);
		}
		// Review colours need the radio buttons already added, since showAnswerStates reads them
		// by child index.
		if (isFinish) {
			showAnswerStates();
		}
		// 构建选项列表
		int count = items.size();
		for (int i = 0; i < count; i++) {
			OptionVo answer = items.get(i);
			TextView tv = (TextView) inflater.inflate(LayoutRes.layout_wordcardexam, null);
			linearLayout1.addView(tv);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
			layoutParams.bottomMargin = 6;
			tv.setLayoutParams(layoutParams);
			tv.setOnClickListener(optionClickListener);
			tv.getPaint().setAntiAlias(true);
			tv.setTag(i);
			tv.setId(answer.o_id);
			tv.setText(answer.o_title);
			tv.setTextColor(Color.BLACK);
		}

		radioGroup1.check(passage.questions.get(0).q_id);
	}

	/**
	 * 创建选中背景
	 * 
	 * @param backcolor 未选中时的背景资源
	 */
	private StateListDrawable createRadioBackground(int backcolor) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_checked }, this.getResources()
				.getDrawable(DrawableRes.wordcardexam_rb_bg1));
		drawable.addState(new int[] {}, this.getResources().getDrawable(backcolor));
		return drawable;
	}

	/**
	 * 创建选中背景
	 * 
	 * @param backcolor 背景颜色资源
	 */
	private StateListDrawable createOptionBackground(int backcolor) {

		GradientDrawable NotFocusDrawable = new GradientDrawable();
		NotFocusDrawable.setColor(this.getResources().getColor(backcolor));
		NotFocusDrawable.setStroke(NetworkUtils.dpToPx(this.context, 1.0F), Color.parseColor("#777777"));

		GradientDrawable FocusDrawable = new GradientDrawable();
		FocusDrawable.setColor(this.getResources().getColor(backcolor));
		FocusDrawable.setStroke(NetworkUtils.dpToPx(this.context, 1.0F), Color.WHITE);

		StateListDrawable drawable2 = new StateListDrawable();
		drawable2.addState(new int[] { android.R.attr.state_checked }, FocusDrawable);
		drawable2.addState(new int[] {}, NotFocusDrawable);
		return drawable2;
	}

	private void showAnswerStates() {
		// q.answer is a zero-based option index and q_answer a one-based string, so answer 2 is
		// compared as "3"; an unanswered -1 becomes "0". Correct buttons get rb_bg4, others
		// rb_bg3.
		int count = passage.questions.size();
		for (int i = 0; i < count; i++) {
			QuestionVo q = passage.questions.get(i);
			RadioButton rb = (RadioButton) radioGroup1.getChildAt(i);
			String optionId = String.valueOf(q.answer + 1);
			boolean equal = StringUtils.isEqual(optionId, q.q_answer);
			int backcolor = equal ? DrawableRes.wordcardexam_rb_bg4 : DrawableRes.wordcardexam_rb_bg3;
			rb.setBackgroundDrawable(createRadioBackground(backcolor));
		}
	}

	private void refreshOptionStyles() {
		// Shows the question title, or hides the row when the title is empty.
		if (StringUtils.isEmpty(question.q_title)) {
			textView3.setText("");
			textView3.setVisibility(View.GONE);
		} else {
			textView3.setText(question.q_title);
			textView3.setVisibility(View.VISIBLE);
		}
		// In review mode, the correct option gets the question's colour and an underline, the
		// user's wrong choice turns red, and other options turn black.
		if (isFinish) {
			textView4.setText(question.q_analysis);
			int count = linearLayout1.getChildCount();
			for (int i = 0; i < count; i++) {
				TextView tv = (TextView) linearLayout1.getChildAt(i);
				tv.getPaint().setUnderlineText(false);
				if (StringUtils.isEqual(String.valueOf(i + 1), question.q_answer)) {
					tv.setTextColor(this.getResources().getColor(q_colors[question.id]));
					tv.getPaint().setUnderlineText(true);
				} else {
					tv.setTextColor(question.answer == i ? Color.RED : Color.BLACK);
				}
			}
		} else {
			// Option clicks are blocked while the options are recoloured, and this also re-enables
			// them after an option click's delayed move to another question.
			answerEnabled = false;
			// 已选的选项显示为所属题目的颜色，当前题目的选项加下划线
			int questionCount = passage.questions.size();
			for (int i = 0; i < questionCount; i++) {
				QuestionVo q = passage.questions.get(i);
				int p = q.answer;
				// Each chosen option takes its question's colour; only the current question's
				// choice is underlined. An unanswered current question (-1) underlines nothing,
				// since -1 entries are skipped.
				if (p == -1)
					continue;
				TextView answer = (TextView) linearLayout1.getChildAt(p);
				answer.setTextColor(this.getResources().getColor(q_colors[q.id]));
				answer.getPaint().setUnderlineText(false);
				if (q.answer == question.answer) {
					answer.getPaint().setUnderlineText(true);
				}
			}
			answerEnabled = true;
		}
	}

	private void showSubmitConfirm() {
		// On confirm, the start time turns into elapsed milliseconds and f counts questions whose
		// answer does not match q_answer. Each number is added after a comma, and substring(1)
		// drops the leading one: answers 0 and 2 give ",1,3", then "1,3". This needs at least one
		// question, which loadPassage guarantees.
		answerEnabled = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("测试完成，交卷么？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				er_seconds = System.currentTimeMillis() - er_seconds;

				int f = 0;
				StringBuffer strBuffer = new StringBuffer();
				int count = passage.questions.size();
				for (int i = 0; i < count; i++) {
					QuestionVo q = passage.questions.get(i);
					String optionId = String.valueOf(q.answer + 1);
					if (!StringUtils.isEqual(optionId, q.q_answer)) {
						f++;
					}
					strBuffer.append(",");
					strBuffer.append(optionId);
				}
				String result = strBuffer.substring(1);

				submitResult(result, f);

				// Answering and submitting stay disabled until submitResult reports a failure.
				answerEnabled = false;
				btnSubmit.setClickable(false);
			}
		}).setNegativeButton("取消", null).show();
	}

	private void showResultDialog(int FailedCount) {
		// Correct count is the total minus FailedCount: 5 questions with 2 wrong gives 3. The time
		// comes from er_seconds as milliseconds, formatted with the minutes and seconds pattern.
		String msg = new StringBuffer().append("本次答题共 ").append(passage.questions.size()).append("道，正确")
				.append(passage.questions.size() - FailedCount).append("道, 用时")
				.append(new DateHelper(er_seconds).format2("mm分ss秒")).toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("答完题啦，分享一下！").setMessage(msg)
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The share button only shows a toast.
						Toast.makeText(context, "还没分享呐！", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void loadPassage() {
		// Any response code other than 1, a missing passage, no questions or no options closes the
		// activity.
		DownloadTask task = new DownloadTask(this.context, false) {
			@Override
			public void onResult(Integer result) {
				PassageResponse data = new PassageResponse();
				data.parse(responseText);
				if (data.code != 1) {
					Toast.makeText(WordCardExam1Activity.this.context, data.message, Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				PassageVo vo = data.passage;
				if (vo == null) {
					finish();
					return;
				}
				passage = vo;
				if (passage.questions == null || passage.questions.size() <= 0) {
					finish();
					return;
				}
				final List<OptionVo> items = data.options;
				if (items == null || items.size() <= 0) {
					finish();
					return;
				}
				ThemeState ts = WordCardExam1Activity.this.application.getSkin();
				int questionCount = passage.questions.size();
				q_colors = new int[questionCount];
				int questionIndex = 0;
				// Walks the skin's colour sets from 1 and skips any whose third entry equals the
				// title bar resource, until each question has a colour. The loop ends on
				// questionIndex, not i.
				for (int i = 0; questionIndex < questionCount; i++) {
					int[] c = ts.getColorSet(i + 1);
					if (c[2] == ts.titleBarRes)
						continue;
					q_colors[questionIndex] = c[2];
					questionIndex++;
				}

				// Timing starts when the passage arrives, not when the activity opens.
				er_seconds = System.currentTimeMillis();
				tvTitle.setText(passage.p_title);
				textView1.setText(passage.p_content);

				if (isFinish) {
					// Entry i is question i's one-based option, so "3" becomes answer 2.
					String[] results = er_result.split(",");
					int length = passage.questions.size();
					for (int i = 0; i < length; i++) {
						QuestionVo q = passage.questions.get(i);
						q.answer = Integer.parseInt(results[i].trim()) - 1;
					}
					textView4.setVisibility(View.VISIBLE);
					answerEnabled = false;
					btnSubmit.setClickable(false);
				}
				buildQuestionUi(data.options);
			}
		};
		task.addParam("p_id", String.valueOf(p_id));
		task.url = "http://192.168.1.121:83/service/Qdb/GetPassageBlank.svc";
		task.start();
	}

	/**
	 * Gate for option clicks; cleared while styles refresh, after submission and in review mode.
	 */
	boolean answerEnabled = true;

	private void submitResult(String result_json, final int FailedCount) {
		DownloadTask task = new DownloadTask(this.context, false) {
			@Override
			public void onResult(Integer result) {
				BaseResponse data = new NoteApi();
				data.parse(responseText);
				if (data.code != 1) {
					Toast.makeText(WordCardExam1Activity.this.context, data.message, Toast.LENGTH_SHORT).show();
					// Turns the elapsed time back into a start time, so a retry measures from near
					// the original start, and re-enables answering and the submit button.
					er_seconds = System.currentTimeMillis() - er_seconds;
					answerEnabled = true;
					btnSubmit.setClickable(true);
					return;
				}
				// On success, the screen switches to review mode: answer states on the radio
				// buttons, review styles for the current question, then the result dialog.
				textView4.setVisibility(View.VISIBLE);
				isFinish = true;
				showAnswerStates();
				refreshOptionStyles();
				showResultDialog(FailedCount);
			}
		};
		task.addParam("user_id", String.valueOf(MyApplication.currentUser.gu_id));
		task.addParam("passage_id", String.valueOf(passage.p_id));
		task.addParam("passage_title", title);
		task.addParam("passage_type", String.valueOf(passage.p_type));
		task.addParam("er_result", result_json);
		task.addParam("er_result_flag", String.valueOf(FailedCount));
		// Milliseconds are sent as whole seconds, so 83500 becomes 83.
		task.addParam("er_seconds", String.valueOf(er_seconds / 1000));
		task.url = "http://192.168.1.121:83/service/Qdb/PostResult.svc";
		task.start();
	}

	@Override
	public void onClick(View v) {
		// Submission is refused while the list is null, before load, or still has entries. Any
		// other clicked view here, such as the title bar's back button, closes the activity.
		if (v.getId() == IdRes.button1) {
			if (unansweredList == null || unansweredList.size() > 0) {
				Toast.makeText(context, "请作答全部题后提交！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				showSubmitConfirm();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// RadioGroup also sends the uncheck event of the previous button; only the newly checked
		// one is handled. Its tag is the question index.
		if (!isChecked)
			return;
		int p = (Integer) buttonView.getTag();
		question = passage.questions.get(p);
		refreshOptionStyles();
	}

	/**
	 * 选项点击事件响应
	 */
	final View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			synchronized (this) {
				if (isFinish) {
					return;
				}
				if (!answerEnabled) {
					return;
				}
				answerEnabled = false;
				TextView answer = (TextView) v;
				int p = (Integer) answer.getTag();
				int questionCount = passage.questions.size();
				// Takes this option from whichever question held it, which may be the current
				// question itself; that question goes back to the plain background and into
				// unansweredList.
				for (int i = 0; i < questionCount; i++) {
					QuestionVo q = passage.questions.get(i);
					if (q.answer == p) {
						q.answer = -1;
						RadioButton rb = (RadioButton) radioGroup1.getChildAt(q.id);
						StateListDrawable drawable = createRadioBackground(DrawableRes.wordcardexam_rb_bg);
						rb.setBackgroundDrawable(drawable);
						unansweredList.add(q.id);
						break;
					}
				}

				// Clears the colour and underline from the option the current question held
				// before.
				if (question.answer >= 0) {
					TextView notFocusTextView = (TextView) linearLayout1.getChildAt(question.answer);
					notFocusTextView.setTextColor(Color.BLACK);
					notFocusTextView.getPaint().setUnderlineText(false);
				}
				question.answer = p;
				answer.setTextColor(WordCardExam1Activity.this.getResources().getColor(q_colors[question.id]));
				answer.getPaint().setUnderlineText(true);
				RadioButton rb = (RadioButton) radioGroup1.getChildAt(question.id);
				rb.setBackgroundDrawable(createOptionBackground(q_colors[question.id]));
				// The cast makes remove drop the object, not the element at that position.
				unansweredList.remove((Integer) question.id);

				// 如果下一题未答，进行下一题
				int next = question.id + 1;
				if (next < passage.questions.size() && unansweredList.contains(next)) {
					nextQuestionHandler.sendEmptyMessageDelayed(next, 500);
					return;
				}
				// 否则跳到第一道未答题目
				if (unansweredList.size() > 0) {
					int toIndex = (Integer) unansweredList.get(0);
					nextQuestionHandler.sendEmptyMessageDelayed(toIndex, 500);
					return;
				}
				showSubmitConfirm();
			}
		}
	};

	Handler nextQuestionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is a question index, mapped to its q_id because the radio button ids are
			// q_id values.
			radioGroup1.check(passage.questions.get(msg.what).q_id);
		}
	};

	/**** 调整滚动区域大小 ****/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (y < textView2.getTop() || y > textView2.getBottom())
				break;
			dragStartX = (int) event.getX();
			dragStartY = y;
			dragOffsetY = y - scrollHeight;
			maxScrollHeight = relativeLayout1.getHeight() - textView2.getHeight() - 10;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(y - dragStartY) < 10 && Math.abs(event.getX() - dragStartX) < 10)
				break;
			scrollHeight = y - dragOffsetY;
			scrollHeight = scrollHeight < 10 ? 10 : scrollHeight;
			scrollHeight = scrollHeight > maxScrollHeight ? maxScrollHeight : scrollHeight;
			layoutParams.height = scrollHeight;
			scrollView1.setLayoutParams(layoutParams);
			break;
		case MotionEvent.ACTION_UP:
			// A tap on the divider flips the height to the container height minus the current one,
			// clamped: 1200 and 300 give 900. Each up then commits the height to preferences.
			if (Math.abs(y - dragStartY) < 10 && Math.abs(event.getX() - dragStartX) < 10) {
				scrollHeight = relativeLayout1.getHeight() - scrollHeight;
				scrollHeight = scrollHeight < 10 ? 10 : scrollHeight;
				scrollHeight = scrollHeight > maxScrollHeight ? maxScrollHeight : scrollHeight;
				layoutParams.height = scrollHeight;
				scrollView1.setLayoutParams(layoutParams);
			}
			RootApplication.preferences.edit().putInt("wcx_h", scrollHeight).commit();
			break;
		}
		return super.onTouchEvent(event);
	}
}
