/*
 * Runs a multiple-choice test on one passage fetched from a server. loadPassage fills `passage`
 * and calls populateNumberButtons, which builds one numbered radio button per question. Checking a
 * number sets currentQuestion and redraws it through showQuestion. Tapping an option records its
 * index and drops the question from unansweredList; half a second later questionHandler checks the
 * next unanswered number, and once none are left confirmSubmit builds the result string for
 * postResult. A successful post, or the isFinish extra, puts the screen in review mode with
 * colored answers and analysis. Dragging or tapping the caption strip resizes the passage panel,
 * and the height is kept in preferences.
 */
package com.rentebex.dict.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.OptionVo;
import com.rentebex.vo.PassageVo;
import com.rentebex.vo.QuestionVo;
import com.rentebex.vo.VO;

import java.util.ArrayList;
import java.util.List;

import app.ui.translate.TranslateDialog;

import http.HttpRequestTask;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;

import response.BaseResponse;
import response.NoteApi;
import response.PassageResponse;

import app.dict.StatusBarHelper;

/**
 * 单词卡考试
 */
@SuppressLint("NewApi")
public class WordCardExamActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener {
	public MyApplication app;
	private Context context;
	private LayoutInflater inflater;
	private String title;
	/**
	 * Read from the "p_id" extra, defaulting to 0, and sent as the p_id parameter when loading the
	 * passage.
	 */
	private int passageId;
	/**
	 * 回顾时用户已提交的答案，逗号分隔
	 */
	private String answerString;
	/**
	 * 标题栏控件: 背景, 标题，返回按钮，右侧图标
	 */
	private LinearLayout rootLayout;
	private RelativeLayout titleBar;
	private TextView titleText;
	private ImageButton backButton;
	private Button rightButton;
	private RelativeLayout contentLayout;
	private ScrollView scrollView;
	private RelativeLayout.LayoutParams scrollParams;
	private TextView passageText;
	private TextView passageCaption;
	private TextView questionTitle;
	private LinearLayout optionsContainer;
	private TextView analysisText;
	private HorizontalScrollView numberScroll;
	private RadioGroup questionNumbers;
	private Button submitButton;
	/**
	 * Raw list of boxed question indexes still unanswered, in ascending order. It stays null until
	 * the passage loads, which the submit handler checks.
	 */
	private List unansweredList;
	private PassageVo passage;
	private QuestionVo currentQuestion;
	/**
	 * Set from the "isFinish" extra or after a successful post. While true, taps on options are
	 * ignored, correct options show green and analysis is visible.
	 */
	private boolean reviewMode = false;
	/**
	 * 开始测试时间
	 */
	private long startTime;
	/**
	 * 答题用时
	 */
	private long elapsedTime;
	/**
	 * 文章区域高度
	 */
	private int panelHeight;
	/**
	 * Drag state for the caption strip. dragOffset is the touch Y minus the panel height at press
	 * time, so during a move panelHeight = evtY - dragOffset keeps the finger at the same spot
	 * relative to the panel edge.
	 */
	int dragStartX;
	int dragStartY;
	int dragOffset;
	int maxPanelHeight;

	/**
	 * Handles a tap on the passage: movement of more than 10 px on either axis counts as a scroll
	 * and is ignored. Returning false lets the TextView keep its own selection handling.
	 */
	View.OnTouchListener passageTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = (int) event.getX();
				touchDownY = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (Math.abs(event.getY() - touchDownY) > 10
						|| Math.abs(event.getX() - touchDownX) > 10)
					;// 如果有滑动
				else {
					// 弹出单词对话框
					try {
						// Without a non-empty forward selection there is nothing to look up.
						if (passageText.getSelectionStart() < 0
								|| passageText.getSelectionEnd() < 0
								|| passageText.getSelectionStart() >= passageText
										.getSelectionEnd())
							return false; // 没有选中
						String s = passageText
								.getText()
								.subSequence(passageText.getSelectionStart(),
										passageText.getSelectionEnd())
								.toString().trim();
						if (!StringUtils.isBlank(s)) {
							// Keeps the first run of letters. For example, "(hello, world" gives
							// begin = 1 and stops at the comma with i = 6, yielding "hello". If
							// there is no letter, begin stays -1, substring throws and the catch
							// below skips the dialog.
							int begin = -1;
							int len = s.length();
							int i = 0;
							for (; i < len; i++) {
								if (!Character.isLetter(s.charAt(i))) {
									if (begin != -1)
										break;
									continue;
								}
								if (begin == -1)
									begin = i;
							}
							// 遇到非字母时在该处截断，否则截到最后一个字母
							s = s.substring(begin, i);
						}
						// The dialog is given the extracted word, with sectionIndex set to -1.
						TranslateDialog dialog = new TranslateDialog(
								WordCardExamActivity.this);
						dialog.word = s;
						dialog.sectionIndex = -1;
						dialog.show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			}
			return false;
		}
	};
	/**
	 * 当前是否也可答题
	 */
	private boolean answerEnabled = true;
	/**
	 * msg.what carries a question index. Checking that question's radio id fires onCheckedChanged,
	 * which shows the question.
	 */
	Handler questionHandler = new Handler() {
		public void handleMessage(Message msg) {
			questionNumbers.check(passage.questions.get(msg.what).q_id);
		}
	};

	/**
	 * 选项单击事件
	 */
	final View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Locks on the listener instance. answerEnabled is cleared here and only set again at
			// the end of showQuestion or in confirmSubmit, so repeated taps during the 500 ms
			// delay are dropped.
			synchronized (this) {
				if (reviewMode)
					return;
				if (!answerEnabled)
					return;
				answerEnabled = false;
				TextView viewOption = (TextView) v;
				int answer = (Integer) viewOption.getTag();
				// A negative answer means no earlier choice. Otherwise the earlier pick, found by
				// its child index, is turned back to black.
				if (currentQuestion.answer >= 0) {
					TextView viewUnsel = (TextView) optionsContainer
							.getChildAt(currentQuestion.answer);
					viewUnsel.setTextColor(Color.BLACK);
				}
				// 设置当前回话
				currentQuestion.answer = answer;
				viewOption.setTextColor(Color.RED);
				RadioButton rb = (RadioButton) questionNumbers
						.getChildAt(((VO) currentQuestion).id);
				rb.setBackgroundDrawable(createNumberDrawable(DrawableRes.wordcardexam_rb_bg4));
				// 去除未作答列表
				unansweredList.remove((Integer) ((VO) currentQuestion).id);
				// Prefers the next question. For example, after answering index 1 with index 2
				// still open, index 2 shows after 500 ms; if index 2 is done, the lowest remaining
				// index is used instead, and with none left the submit dialog opens.
				int nextQ = ((VO) currentQuestion).id + 1;
				if (nextQ < passage.questions.size()
						&& unansweredList.contains(nextQ)) {
					questionHandler.sendEmptyMessageDelayed(nextQ, 500);
					return;
				} else {
					if (unansweredList.size() > 0) {
						nextQ = (Integer) unansweredList.get(0);
						questionHandler.sendEmptyMessageDelayed(nextQ, 500);
					} else
						confirmSubmit();
				}
			}
		}
	};
	int touchDownY;
	int touchDownX;

	/**
	 * 生成题号列表
	 */
	private void populateNumberButtons() {
		// Rebuilds the number strip and resets unansweredList to every index. Each button gets the
		// question index as its tag and the server q_id as its view id, so check() takes a q_id
		// while onCheckedChanged reads the tag.
		questionNumbers.removeAllViews();
		int size = passage.questions.size();
		unansweredList = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			QuestionVo vo = passage.questions.get(i);
			vo.id = i;
			unansweredList.add(i);
			RadioButton rb = (RadioButton) inflater.inflate(
					LayoutRes.radiogroup_wordcardexam, null);
			questionNumbers.addView(rb);
			// Layout params are read only after addView, because inflating with a null parent
			// leaves none; the RadioGroup supplies them when the button is added.
			RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) rb.getLayoutParams();
			params.leftMargin = 5;
			params.rightMargin = 5;
			rb.setLayoutParams(params);
			rb.setTag(i);
			rb.setId(vo.q_id);
			rb.setText(String.valueOf(i + 1));
			rb.setOnCheckedChangeListener(this);
		}
		// Colors are applied before the first check so the initial display already shows results
		// in review mode.
		if (reviewMode)
			markAnswers();
		// 展示第一题
		questionNumbers.check(passage.questions.get(0).q_id);
	}

	/**
	 * Builds a two-state background: the checked state uses bg1, and any other state uses the
	 * given resource. The empty state set matches everything, so it must be added last or it would
	 * hide the checked state.
	 */
	private StateListDrawable createNumberDrawable(int otherResourceId) {
		StateListDrawable sd = new StateListDrawable();
		sd.addState(new int[] { android.R.attr.state_checked }, getResources()
				.getDrawable(DrawableRes.wordcardexam_rb_bg1));
		sd.addState(new int[] {}, getResources().getDrawable(otherResourceId));
		return sd;
	}

	/**
	 * 标记用户回答的结果
	 */
	private void markAnswers() {
		int size = passage.questions.size();
		for (int i = 0; i < size; i++) {
			QuestionVo vo = passage.questions.get(i);
			RadioButton rb = (RadioButton) questionNumbers.getChildAt(i);
			// Stored answers are 0-based and q_answer is compared as a 1-based string. For
			// example, answer 2 is compared as "3", and an unanswered -1 becomes "0".
			boolean right = StringUtils.isSameAnswer(
					String.valueOf(vo.answer + 1), vo.q_answer);
			rb.setBackgroundDrawable(createNumberDrawable(right ? DrawableRes.wordcardexam_rb_bg4
					: DrawableRes.wordcardexam_rb_bg3));
		}
	}

	/**
	 * 显示当前页面
	 */
	private void showQuestion() {
		// Reuses option TextViews by position and inflates new ones only when this question has
		// more options than any shown before. Leftover views are hidden by the second loop. Taps
		// are blocked while the views are rewritten.
		answerEnabled = false;
		if (StringUtils.isEmpty(currentQuestion.q_title)) {
			questionTitle.setText("");
			questionTitle.setVisibility(View.GONE);
		} else {
			questionTitle.setText(currentQuestion.q_title);
			questionTitle.setVisibility(View.VISIBLE);
		}
		TextView viewOption;
		int optionSize = currentQuestion.options.size();
		for (int i = 0; i < optionSize; i++) {
			OptionVo optionVo = (OptionVo) currentQuestion.options.get(i);
			if (i < optionsContainer.getChildCount())
				viewOption = (TextView) optionsContainer.getChildAt(i);
			else {
				viewOption = (TextView) inflater.inflate(
						LayoutRes.layout_wordcardexam, null);
				optionsContainer.addView(viewOption);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewOption
						.getLayoutParams();
				params.bottomMargin = 6;
				viewOption.setLayoutParams(params);
				viewOption.setOnClickListener(optionClickListener);
			}
			viewOption.setTag(i);
			viewOption.setId(optionVo.o_id);
			viewOption.setText(optionVo.o_title);
			int color = Color.BLACK;
			// In review mode the correct option's green takes priority over the red used for the
			// user's own choice.
			if (reviewMode
					&& StringUtils.isSameAnswer(String.valueOf(i + 1),
							currentQuestion.q_answer))
				color = Color.GREEN;
			else if (currentQuestion.answer == i) {
				color = Color.RED;
			}
			viewOption.setTextColor(color);
			viewOption.setVisibility(View.VISIBLE);
		}
		optionSize = currentQuestion.options.size();
		for (int i = optionSize, len = optionsContainer.getChildCount(); i < len; i++) {
			optionsContainer.getChildAt(i).setVisibility(View.GONE);
		}
		if (reviewMode) {
			analysisText.setText(currentQuestion.q_analysis);
		}
		answerEnabled = true;
	}

	/**
	 * Re-enables answering first, so choosing Cancel leaves the options usable. Elapsed time is
	 * measured only when OK is pressed.
	 */
	private void confirmSubmit() {
		answerEnabled = true;
		new AlertDialog.Builder(context)
				.setTitle("测试完成，交卷么？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						elapsedTime = System.currentTimeMillis() - startTime;
						StringBuffer resultBuffer = new StringBuffer();
						int size = passage.questions.size();
						int wrongCount = 0;
						for (int i = 0; i < size; i++) {
							QuestionVo vo = passage.questions
									.get(i);
							String answer = String.valueOf(vo.answer + 1);
							if (!StringUtils.isSameAnswer(answer, vo.q_answer))
								++wrongCount;
							// Each answer is written 1-based behind a comma, for example indexes
							// 0, 2, 1 give ",1,3,2", and substring(1) drops the leading comma.
							resultBuffer.append(",");
							resultBuffer.append(answer);
						}
						String result = resultBuffer.substring(1);
						// Answering and the submit button are disabled once the post is started,
						// whatever its outcome.
						postResult(result, wrongCount);
						answerEnabled = false;
						submitButton.setClickable(false);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 显示测试结果
	 * 
	 * @param wrongCount 答错的题数
	 */
	private void showResultDialog(int wrongCount) {
		// Correct count is the total minus wrongCount, e.g. 10 questions with 3 wrong report 7.
		// Time is formatted by DateHelper as minutes and seconds.
		StringBuffer messageBuffer = new StringBuffer();
		messageBuffer.append("本次答题共 ").append(passage.questions.size())
				.append("道，正确")
				.append(passage.questions.size() - wrongCount).append("道, 用时")
				.append(new DateHelper(elapsedTime).format2("mm分ss秒"));
		new AlertDialog.Builder(context).setTitle("答完题啦，分享一下！")
				.setMessage(messageBuffer.toString())
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(context, "还没分享呐！", Toast.LENGTH_SHORT)
								.show();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * On any response code other than 1, a missing passage or an empty question list, the activity
	 * finishes. The timer starts only once a usable passage arrives.
	 */
	private void loadPassage() {
		HttpRequestTask rt = new HttpRequestTask(context, false) {
			@Override
			public void onResult(Integer result) {
				PassageResponse resp = new PassageResponse();
				resp.parse(responseText);
				if (resp.code != 1) {
					Toast.makeText(context, resp.message, Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				PassageVo passageVo = resp.passage;
				if (passageVo == null) {
					finish();
					return;
				}
				passage = passageVo;
				if (passage.questions == null || passage.questions.size() <= 0) {
					finish();
					return;
				}
				startTime = System.currentTimeMillis();
				titleText.setText(passage.p_title);
				passageText.setText(passage.p_content);
				// 如果是回顾，标记用户回答的结果
				if (reviewMode) {
					// Review answers arrive 1-based and comma-separated in the "er_result" extra
					// and are turned back into 0-based indexes, one per question in order.
					String[] answers = answerString.split(",");
					int size = passage.questions.size();
					for (int i = 0; i < size; i++) {
						QuestionVo vo = passage.questions.get(i);
						int ans = Integer.parseInt(answers[i].trim());
						vo.answer = ans - 1;
					}
					analysisText.setVisibility(View.VISIBLE);
					answerEnabled = false;
					submitButton.setClickable(false);
				}
				// Called last so review answers and flags are in place before the first question
				// is checked and drawn.
				populateNumberButtons();
			}
		};
		rt.addParam("p_id", String.valueOf(passageId));
		rt.url = "http://203.0.113.10:83/service/Qdb/GetPassage.svc";
		rt.start();
	}

	/**
	 * Only a response with code 1 switches to review mode. The current question is redrawn to show
	 * green answers and analysis, and then the score dialog opens.
	 */
	private void postResult(String result, final int wrongCount) {
		HttpRequestTask rt = new HttpRequestTask(context, false) {
			@Override
			public void onResult(Integer result) {
				BaseResponse resp = new NoteApi();
				resp.parse(responseText);
				if (resp.code != 1) {
					Toast.makeText(context, resp.message, Toast.LENGTH_SHORT).show();
					return;
				}
				analysisText.setVisibility(View.VISIBLE);
				reviewMode = true;
				markAnswers();
				showQuestion();
				showResultDialog(wrongCount);
			}
		};
		// er_result_flag carries the wrong count, and er_seconds is whole seconds, e.g. 83450 ms
		// sends 83.
		rt.addParam("user_id", String.valueOf(MyApplication.currentUser.gu_id));
		rt.addParam("passage_id", String.valueOf(passage.p_id));
		rt.addParam("passage_title", title);
		rt.addParam("passage_type", String.valueOf(passage.p_type));
		rt.addParam("er_result", result);
		rt.addParam("er_result_flag", String.valueOf(wrongCount));
		rt.addParam("er_seconds", String.valueOf(elapsedTime / 1000));
		rt.url = "http://203.0.113.10:83/service/Qdb/PostResult.svc";
		rt.start();
	}

	/**
	 * RadioGroup also reports the button that became unchecked, so only the newly checked one,
	 * found through its index tag, is shown.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked)
			return;
		int position = (Integer) buttonView.getTag(); // 问题索引
		currentQuestion = passage.questions.get(position);
		showQuestion();
	}

	/**
	 * The submit button proceeds only when the passage has loaded and every question is answered.
	 * Any other clicked view, such as the back button, closes the activity.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.button1) {
			if (unansweredList == null)
				return;
			if (unansweredList.size() > 0) {
				Toast.makeText(context, "请作答全部题后提交！", Toast.LENGTH_SHORT).show();
				return;
			}
			confirmSubmit();
		} else
			finish();
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		title = getIntent().getStringExtra("title");
		reviewMode = getIntent().getBooleanExtra("isFinish", false);
		passageId = getIntent().getIntExtra("p_id", 0);
		answerString = getIntent().getStringExtra("er_result");
		app = (MyApplication) this.getApplicationContext();
		context = this;
		inflater = LayoutInflater.from(this);
		panelHeight = RootApplication.preferences.getInt("wcx_h", 0);
		if (panelHeight <= 0)
			panelHeight = RootApplication.displayMetrics.heightPixels / 2;
		setContentView(LayoutRes.activity_wordcardexam);
		// 透明状态栏
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 实例化状态栏助手
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.setLightMode(true);// 设置浅色状态栏模式
		statusBarHelper.setTranslucent(false);
		MyApplication app = ((MyApplication) getApplicationContext());
		statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);
		getWindow().setNavigationBarColor(
				ContextCompat.getColor(context,
						((MyApplication) getApplicationContext()).getSkin().navigationBarColor));
		rootLayout = (LinearLayout) findViewById(IdRes.background);
		rootLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
		titleBar = (RelativeLayout) findViewById(IdRes.titlebar_bg);// 标题栏
		titleBar.setBackgroundResource(app.getSkin().titleBarRes);
		titleText = (TextView) findViewById(IdRes.titlebar_center);
		titleText.setText("答题");// 设置文字
		titleText.setVisibility(View.VISIBLE);// 显示标题
		backButton = (ImageButton) findViewById(IdRes.titlebar_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		rightButton = (Button) findViewById(IdRes.titlebar_right);
		// 设置右侧按钮的背景样式
		rightButton
				.setBackgroundResource(app.getSkin().buttonBackground);
		rightButton.setText("");// 设置文字为空
		rightButton.setVisibility(View.GONE);// gone表示彻底消失, 占用的空间也会被释放
		rightButton.setOnClickListener(this);
		contentLayout = (RelativeLayout) findViewById(IdRes.relativeLayout1);
		contentLayout.setOnTouchListener(this);
		scrollView = (ScrollView) findViewById(IdRes.scrollView1);
		scrollParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
		scrollParams.height = panelHeight;
		scrollView.setLayoutParams(scrollParams);
		passageText = (TextView) findViewById(IdRes.textView1);
		passageText.setOnTouchListener(passageTouchListener);
		// Returning false from onCreateActionMode cancels the selection action mode, so no
		// copy/paste bar appears and a selection stays available for the word lookup.
		passageText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
		passageCaption = (TextView) findViewById(IdRes.textView2);
		questionTitle = (TextView) findViewById(IdRes.textView3);
		optionsContainer = (LinearLayout) findViewById(IdRes.linearLayout1);
		analysisText = (TextView) findViewById(IdRes.textView4);
		analysisText.setVisibility(reviewMode ? View.VISIBLE : View.GONE);

		numberScroll = (HorizontalScrollView) findViewById(IdRes.horizontalScrollView1);
		numberScroll.setBackgroundResource(app.getSkin().titleBarRes);
		questionNumbers = (RadioGroup) findViewById(IdRes.radioGroup1);
		// Scrolls the number strip so the checked button is centered. For example, a button center
		// at 600 with scrollX 200 and a 400 px wide strip scrolls by 200. A width of 0 before
		// layout skips the scroll.
		questionNumbers
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						RadioButton rb = (RadioButton) questionNumbers
								.findViewById(checkedId);
						int rbmid = rb.getLeft() + rb.getWidth() / 2;
						int wwmid = 0;
						try {
							wwmid = numberScroll.getWidth() >> 1;
						} catch (Exception ex) {
						}
						if (wwmid <= 0)
							return;
						numberScroll.smoothScrollBy(rbmid
								- numberScroll.getScrollX() - wwmid, 0);
					}
				});
		View linearCommit = findViewById(IdRes.linearLayout2);
		linearCommit.setBackgroundResource(app.getSkin().titleBarRes);
		submitButton = (Button) findViewById(IdRes.button1);
		submitButton.setBackgroundResource(app.getSkin().buttonBackground);
		submitButton.setOnClickListener(this);
		loadPassage();
	}

	/**
	 * A drag starts only on a press inside the caption's vertical bounds; returning true there
	 * keeps later events coming to this view. Moves under 10 px are ignored, and the height is
	 * clamped between 10 and maxPanelHeight.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int evtY = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (evtY < passageCaption.getTop()
					|| evtY > passageCaption.getBottom())
				break;
			dragStartX = (int) event.getX();
			dragStartY = evtY;
			dragOffset = evtY - panelHeight;
			maxPanelHeight = contentLayout.getHeight()
					- passageCaption.getHeight() - 10;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(evtY - dragStartY) < 10
					&& Math.abs(event.getX() - dragStartX) < 10)
				break;
			panelHeight = evtY - dragOffset;
			if (panelHeight < 10)
				panelHeight = 10;
			if (panelHeight > maxPanelHeight)
				panelHeight = maxPanelHeight;
			scrollParams.height = panelHeight;
			scrollView.setLayoutParams(scrollParams);
			break;
		// A release within 10 px counts as a tap and flips the panel to the remaining space, e.g.
		// 1200 - 500 = 700 before clamping. Every release saves the current height.
		case MotionEvent.ACTION_UP:
			if (Math.abs(evtY - dragStartY) < 10
					&& Math.abs(event.getX() - dragStartX) < 10) {
				// 单击
				panelHeight = contentLayout.getHeight() - panelHeight;
				if (panelHeight < 10)
					panelHeight = 10;
				if (panelHeight > maxPanelHeight)
					panelHeight = maxPanelHeight;
				scrollParams.height = panelHeight;
				scrollView.setLayoutParams(scrollParams);
			}
			RootApplication.preferences.edit().putInt("wcx_h", panelHeight)
					.commit();
			break;
		}
		return super.onTouchEvent(event);
	}

}
