/*
 * Hosts the app's five main screens as embedded activities inside one swipeable pager, with a
 * radio-button tab bar kept in step with the page. onCreate starts each screen through a
 * LocalActivityManager under its canonical class name, puts its window view into the pager, and
 * renumbers the tab buttons so each button id equals its page index. The tag of the visible
 * screen, currentTag, is the shared state that lets lifecycle calls, menus, keys and activity
 * results be forwarded to that one screen. onCreate also shows a one-time consent dialog and
 * fetches the newest notice id to decide whether the notice badge is shown.
 */
package com.rentebex.dict.activity;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.dict.StatusBarHelper;
import app.res.IdRes;
import app.res.LayoutRes;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.android.ui.BaseActivity;
import com.rentebex.dict.android.ui.MyViewPager;
import com.rentebex.utils.StringUtils;

import java.util.Calendar;

import http.HttpRequestTask;
import response.NoticesResponse;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Set to the running instance at the start of onCreate; onDestroy here does not reset it.
	 */
	public static MainActivity instance = null;

	private Context context;
	private MyViewPager viewPager = null;
	private RadioGroup tabGroup;
	/**
	 * Canonical class name of the screen on show; every forwarding method looks up the embedded
	 * activity by this tag, and switchTab uses it to skip re-selecting the same tab.
	 */
	private String currentTag;

	LocalActivityManager activityManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.instance = this;
		context = getRootActivity();
		setContentView(LayoutRes.activity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper statusBarUtil = new StatusBarHelper(this);
		statusBarUtil.setTranslucent(true);
		statusBarUtil.setFitsSystemWindows(false);
		MyApplication app = (MyApplication) getApplicationContext();
		statusBarUtil.setLightMode(app.getSkin().statusBarMode);
		getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().getBackgroundRes()));
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int mouth = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Shows an upgrade dialog once the device clock is past a fixed cutoff; Calendar.MONTH
		// counts from zero. The button handler is empty and startup carries on either way.
		if (year > 2024) {
			if (year > 2025 || mouth > 5 || mouth == 5 && day >= 28) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("请升级后使用，新版本地址:www.update.example！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			}
		}
		activityManager = new LocalActivityManager(this, true);
		// The manager must have its create state dispatched before addTab starts any embedded
		// activity through it.
		activityManager.dispatchCreate(savedInstanceState);

		viewPager = (MyViewPager) findViewById(IdRes.viewpage);

		// The order of these calls fixes the page indices, 0 to 4, which must match the order of
		// the radio buttons in the tab bar.
		addTab(MainWordDictActivity.class);
		addTab(MainEtymaDictActivity.class);
		addTab(MainWordBookActivity.class);
		addTab(MainWordCardActivity.class);
		addTab(MainSettingActivity.class);

		tabGroup = (RadioGroup) findViewById(IdRes.RGTabBar);
		int count = tabGroup.getChildCount();
		int id = 0;
		// Renumbers only RadioButton children, 0, 1, 2 and so on, so a checkedId can be passed
		// straight to switchTab as a page index and onPageSelected can check a button by position.
		// Other child views keep their ids and do not take a number.
		for (int i = 0; i < count; i++) {
			View v = tabGroup.getChildAt(i);
			if (v instanceof RadioButton) {
				((RadioButton) v).setId(id++);
			}
		}

		viewPager.setCurrentItem(0);
		currentTag = MainWordDictActivity.class.getCanonicalName();

		// Id 0 is the first radio button after renumbering, matching page 0 and the currentTag set
		// just above.
		RadioButton radButton = tabGroup.findViewById(0);
		radButton.setChecked(true);

		// Listeners are attached only after the first button is checked, so that initial check
		// does not trigger switchTab.
		tabGroup.setOnCheckedChangeListener(this);
		viewPager.setOnPageChangeListener(this);

		// The consent dialog appears on every start until "同意" stores FIRST_LOAD as 1. "拒绝"
		// finishes this activity without storing anything, so the dialog shows again on the next
		// launch.
		if (RootApplication.preferences.getInt("FIRST_LOAD", 0) == 0) {
			new AlertDialog.Builder(this).setTitle("隐私政策").setMessage("关于【词根词缀字典】与隐私的声明\n更新日期：2022年4月26日\n\n【词根词缀字典】是由【李华（以下简称我或我们）】为您提供英语单词的词根分解及背诵的应用。我非常重视您的个人信息和隐私保护，将会按照法律要求和业界成熟的安全标准，为您的个人信息提供相应的安全保护措施。\n" + "\n" + "1 我如何收集和使用您的个人信息\n" + "\n" + "我们将通过【词根词缀字典】为您提供下述业务功能，在您使用相关业务功能的过程中，我们会处理下列提供功能所必需的信息，以便履行我的义务。若您不提供相关信息，会影响到您使用本应用的相关功能。\n" + "\n" + "【帐号登录】\n" + "\n" + "您可以使用帐号登录“词根词缀字典”，我会使用您的注册手机号和密码等信息来认证您的身份、管理您的数据。\n" + "\n" + "您登录后会在您的个人中心展示您注册的名称和头像。在展示和保存您的单词笔记以及生词本、背单词记录时需要使用您的注册信息。\n" + "\n" + "【单词笔记】\n" + "\n" + "当您在“词根词缀字典”编辑单词笔记时，服务器会保存您的笔记并提供给您浏览。\n" + "\n" + "【生词本】\n" + "\n" + "如果您将单词放入生词本后，您可以手动备份或恢复生词本。\n" + "\n" + "【背单词】\n" + "\n" + "您的背单词记录会保存在设备中，来方便您下次复习。\n" + "\n" + "2 对未成年人的保护\n" + "\n" + "我们非常重视对未成年人个人信息的保护，将严格按照国家法律法规要求对未成年人提供服务并对未成年人提供保护。如果您是未成年人，需要您的父母或其他监护人同意您使用本应用并同意相关应用的服务条款。父母或其他监护人也应采取适当的预防措施来保护未成年人，包括监督其对本应用的使用。\n" + "\n" + "3 与第三方共享\n" + "\n" + "您的所有隐私信息不与第三方分享。\n" + "\n" + "4 管理您的个人信息\n" + "\n" + "我非常尊重您对个人信息的关注，并为您提供了以下数据主体权利及选择。\n" + "\n" + "4.1 信息访问\n" + "\n" + "您在登录后，可以设置里展示您的账号（手机号）、用户名和头像。\n" + "\n" + "4.2 信息更正\n" + "\n" + "您可以在登录后修改您的密码。\n" + "\n" + "4.3隐私相关功能设置\n" + "\n" + "您的个人资料不会对第三方展示。\n" + "\n" + "4.4撤销同意\n" + "\n" + "如您对您的数据主体权利有进一步要求或存在任何疑问、意见或建议，可通过本声明中“如何联系我们”章节中所述方式与我们取得联系，并行使您的相关权利。\n" + "\n" + "5 信息存储地点及期限\n" + "\n" + "上述信息将会传输并保存至中华人民共和国境内的服务器。\n" + "\n" + "我们仅在实现本声明所述目的所必需的时间内保留您的个人信息，并在超出下述保留时间后删除或匿名化处理您的个人信息，除非法律法规另有要求。\n" + "\n" + "当您注销帐号后，我们将及时删除您的帐号信息、问题反馈信息等所有相关内容。\n" + "\n" + "此外，当我们的产品或服务发生停止运营的情形时，我们将以推送通知、公告等形式通知您，并在合理的期限内删除您的个人信息或进行匿名化处理。\n" + "\n" + "6 如何联系我们\n" + "\n" + "我是本应用的开发者【李华】，您可以通过我的邮箱contact@mail.example联系我，我会尽快处理并回复。\n" + "\n" + "如果您对我的回复不满意，特别是当我的个人信息处理行为损害了您的合法权益时，您还可以通过向有管辖权的人民法院提起诉讼、向行业自律协会或政府相关管理机构投诉等外部途径进行解决。您也可以向我们了解可能适用的相关投诉途径的信息。\n" + "\n" + "开发者：李华。").setPositiveButton("同意", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RootApplication.preferences.edit().putInt("FIRST_LOAD", 1).commit();
				}
			}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MainActivity.this.finish();
				}
			}).create().show();
		}
		TextView textViewNotice = findViewById(IdRes.textViewNotice);
		textViewNotice.setOnClickListener(this);
		// The badge shows only when the stored newest notice id is greater than lastId2. The value
		// read here comes from an earlier launch, because the request below finishes later.
		if (RootApplication.preferences.getInt("GetNewestNotice_lastId1", 0) > RootApplication.preferences.getInt("GetNewestNotice_lastId2", 0)) {
			textViewNotice.setVisibility(View.VISIBLE);
		}
		applyWindowStyle();
		// The newest notice's id is stored as lastId1 for the check above and on each tab change.
		HttpRequestTask task = new HttpRequestTask(this, false) {
			@Override
			public void onResult(Integer status) {
				NoticesResponse r = new NoticesResponse();
				r.parse(responseText);
				// The response status is checked, the task's status argument is not, and only the
				// first notice's nt_id is stored. With start 0 and end 1 the server is asked for
				// the newest notice only.
				if (r.status == 1 && r.notices != null && r.notices.size() > 0)
					RootApplication.preferences.edit().putInt("GetNewestNotice_lastId1", r.notices.get(0).nt_id).commit();
			}
		};
		task.addParam("start", "0");
		task.addParam("end", "1");
		task.url = "https://www.appserver.example/dict/service/Cms/GetNotices.svc";
		task.start();
	}

	/**
	 * Reapplies the current skin to the tab bar background, the status bar mode and the navigation
	 * bar colour. The status bar setup repeats the same steps as onCreate.
	 */
	public void applyWindowStyle() {
		MyApplication app = (MyApplication) getApplicationContext();
		tabGroup.setBackgroundResource(app.getSkin().getBackgroundRes());
		StatusBarHelper statusBarUtil = new StatusBarHelper(this);
		statusBarUtil.setTranslucent(true);
		statusBarUtil.setFitsSystemWindows(false);
		statusBarUtil.setLightMode(app.getSkin().statusBarMode);
		getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().getBackgroundRes()));
	}

	/**
	 * Starts the screen with its canonical class name as the manager tag. That tag also becomes
	 * the pager item's title, which switchTab reads back to find the activity.
	 */
	private void addTab(Class c) {
		String tag = c.getCanonicalName();
		Intent intent = new Intent(context, c);
		Window window = activityManager.startActivity(tag, intent);
		viewPager.adapter.addItem(viewPager.new PagerItem(tag, window.getDecorView()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pager items are cleared before the embedded activities are removed, so no page keeps a
		// window whose activity is already gone.
		viewPager.adapter.clearItems();
		activityManager.removeAllActivities();
	}

	@Override
	public void onResume() {
		super.onResume();
		// When startedForResult is set, it is cleared and the embedded screen is not resumed on
		// this one return.
		if (this.startedForResult) {
			this.startedForResult = false;
			return;
		}
		if (!StringUtils.isEmpty(currentTag)) {
			BaseActivity activity = ((BaseActivity) activityManager.getActivity(currentTag));
			if (activity != null) {
				activity.runTask();
				activity.onResume();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!StringUtils.isEmpty(currentTag)) {
			BaseActivity activity = ((BaseActivity) activityManager.getActivity(currentTag));
			if (activity != null) {
				activity.runTask();
				activity.onPause();
			}
		}
	}

	/**
	 * Pauses the old screen and resumes the new one, each after its runTask. For example, checking
	 * button 2 looks up item 2's tag, pauses the screen on show, moves the pager to page 2 and
	 * resumes the word-book screen.
	 */
	public void switchTab(int index) {
		String tag = ((MyViewPager.PagerItem) viewPager.adapter.items.get(index)).title;
		// A repeat switch to the tab already on show is skipped, so the screen is not paused and
		// resumed again when the pager and tab bar echo each other's changes.
		if (StringUtils.isEqual(currentTag, tag)) return;
		if (!StringUtils.isEmpty(currentTag)) {
			BaseActivity activity = ((BaseActivity) activityManager.getActivity(currentTag));
			if (activity != null) {
				activity.runTask();
				activity.onPause();
			}
		}
		viewPager.setCurrentItem(index);
		currentTag = tag;
		if (!StringUtils.isEmpty(currentTag)) {
			BaseActivity activity = ((BaseActivity) activityManager.getActivity(currentTag));
			if (activity != null) {
				activity.runTask();
				activity.onResume();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!StringUtils.isEmpty(currentTag)) {
			BaseActivity activity = ((BaseActivity) activityManager.getActivity(currentTag));
			if (activity != null) {
				activity.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Works because button ids equal page indices, so a swipe checks the matching tab and
		// onCheckedChanged then runs switchTab.
		tabGroup.check(position);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		MyApplication app = (MyApplication) getApplicationContext();
		// Re-checks the notice ids on every tab change, so a newer id stored by the startup
		// request can reveal the badge without a restart.
		if (RootApplication.preferences.getInt("GetNewestNotice_lastId1", 0) > RootApplication.preferences.getInt("GetNewestNotice_lastId2", 0)) {
			TextView textViewNotice = findViewById(IdRes.textViewNotice);
			textViewNotice.setVisibility(View.VISIBLE);
		}
		switchTab(checkedId);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!StringUtils.isEmpty(currentTag)) {
			BaseActivity activity = ((BaseActivity) activityManager.getActivity(currentTag));
			if (activity != null) {
				return activity.onPrepareOptionsMenu(menu);
			}
		}
		// With no screen to ask, returning true still lets the menu be shown.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!StringUtils.isEmpty(currentTag)) {
			BaseActivity activity = ((BaseActivity) activityManager.getActivity(currentTag));
			if (activity != null) {
				return activity.onOptionsItemSelected(item);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes the app at once: it asks for confirmation and returns false. Other
		// keys go to the screen on show first, its result is ignored, and then the default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("确定退出字典么？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MainActivity.this.finish();
				}
			}).setNegativeButton("取消", null).show();
			return false;
		} else {
			if (!StringUtils.isEmpty(currentTag)) {
				BaseActivity activity = ((BaseActivity) activityManager.getActivity(currentTag));
				if (activity != null) {
					activity.onKeyDown(event.getKeyCode(), event);
				}
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the badge hides it and then opens the notice list.
		if (v.getId() == IdRes.textViewNotice) {
			TextView textViewNotice = findViewById(IdRes.textViewNotice);
			textViewNotice.setVisibility(View.GONE);
			Intent intent = new Intent(context, NoticesActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * This activity has no work of its own here; tasks run in the embedded screens before their
	 * lifecycle calls.
	 */
	@Override
	public void runTask(Object... params) {
	}
}
