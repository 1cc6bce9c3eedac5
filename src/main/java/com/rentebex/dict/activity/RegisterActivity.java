/*
 * Registers a new account from a form of phone number, name, password and password confirmation,
 * and can also show a privacy policy dialog. onCreate inflates the layout, applies the application
 * skin to the status bar, navigation bar, background, title bar and buttons, and sends every click
 * to onClick. The submit handler checks the four fields in order and stops at the first failure
 * with a toast. Only when all four pass does register send the request. A successful reply writes
 * the login name and password into the shared current user and into preferences, then closes the
 * screen.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.utils.Md5Util;
import com.rentebex.utils.StringUtils;
import com.rentebex.utils.VoPrefs;
import com.rentebex.vo.GlbUserItem;

import http.HttpRequestTask;

import app.res.IdRes;
import app.res.LayoutRes;

import response.BaseResponse;
import response.NoteApi;

import app.dict.StatusBarHelper;

public class RegisterActivity extends Activity implements View.OnClickListener
{
	/**
	 * Set to this activity in onCreate; used for toasts and as the context of the request task.
	 */
	private Context context;
	/**
	 * Assigned in onCreate; the local variable of the same name declared there shadows it for the
	 * skin calls.
	 */
	public MyApplication app;

	private LinearLayout backgroundLayout;
	private RelativeLayout titlebarLayout;
	private ImageButton backButton;
	private TextView titleView;
	private Button rightButton;

	private EditText phoneInput;
	private EditText nameInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private Button submitButton;

	/**
	 * 注册
	 */
	private void register(View v, final String loginName, final String password, String realName)
	{
		// loginName receives the phone number and realName the name field from onClick. The server
		// gets the MD5 digest of the password, while the success handler stores the password as
		// typed.
		HttpRequestTask task = new HttpRequestTask(context, true)
		{
			@Override
			public void onResult(Integer result)
			{
				// The reply is parsed through NoteApi; a code of 1 means success. Any other code
				// shows the server's message and leaves the form open for another try.
				BaseResponse rs = new NoteApi();
				rs.parse(responseText);
				if (rs.code != 1)
				{
					Toast.makeText(RegisterActivity.this.context, rs.message, Toast.LENGTH_SHORT).show();
					return;
				}

				// currentUser is a static object shared across the application, so other screens
				// see these values at once. The same two values go to preferences so they survive
				// a restart.
				GlbUserItem user = MyApplication.currentUser;
				user.gu_login_name = loginName;
				user.gu_password = password;
				VoPrefs.savePreference("gu_login_name", loginName);
				VoPrefs.savePreference("gu_password", password);

				Toast.makeText(RegisterActivity.this.context, "注册成功", Toast.LENGTH_SHORT).show();
				RegisterActivity.this.finish();
			}
		};
		// onClick always passes the submit button here, but a null view is accepted and only skips
		// setting triggerView.
		if (v != null)
			task.triggerView = v;
		task.addParam("loginName", loginName);
		try
		{
			// The digest is taken over password.getBytes(), which encodes the text with the
			// platform default charset.
			task.addParam("password", Md5Util.md5(password.getBytes()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// userType and sex are sent as the fixed value "0" for every registration.
		task.addParam("userType", "0");
		task.addParam("realName", realName);
		task.addParam("sex", "0");
		task.url = "https://api.example/dict/service/UserCenter/Register.au";
		task.start();
	}

	@Override
	public void onClick(View v)
	{
		// The back arrow in the title bar closes the screen without sending anything.
		if (v.getId() == (IdRes.titlebar_left))
		{
			finish();
		}
		else if (v.getId() == IdRes.button1)
		{
			// Each field is trimmed before it is checked, so input of only spaces counts as empty;
			// for example "  " in the phone field stops here with its prompt.
			String phone = phoneInput.getText().toString().trim();
			if (StringUtils.isEmpty(phone))
			{
				Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}

			String name = nameInput.getText().toString().trim();
			if (StringUtils.isEmpty(name))
			{
				Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
				return;
			}

			String password = passwordInput.getText().toString().trim();
			if (StringUtils.isEmpty(password))
			{
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}

			// An empty confirmation shows the same prompt as an empty password.
			String passwordConfirm = confirmPasswordInput.getText().toString().trim();
			if (StringUtils.isEmpty(passwordConfirm))
			{
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}

			// The comparison happens after trimming, so "abc " and "abc" count as equal, and "abc"
			// is what gets registered.
			if (!StringUtils.isEqual(password, passwordConfirm))
			{
				Toast.makeText(context, "密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}

			// The phone number becomes the login name and the name field becomes the real name.
			register(v, phone, password, name);
		}
		else if (v.getId() == IdRes.button2)
		{
			// The privacy policy dialog has only a positive button, and only that button has a
			// listener.
			new AlertDialog.Builder(this).setTitle("隐私政策").setMessage(
					"本应用（词根词缀字典）注重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本应用会按照本隐私权政策的规定使用和披露您的个人信息。但本应用将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本应用不会将这些信息对外披露或向第三方提供。本应用会不时更新本隐私权政策。您在同意本应用服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于本应用服务使用协议不可分割的一部分。\n\n"
							+ "1.适用范围\n\n"
							+ "a)在您使用本应用网络服务，本应用不自动接收并记录的您的手机上的信息；\n\n"
							+ "2.信息的使用\n\n"
							+ "a)本应用会将单词笔记和生词本其上传至服务器，以便您能够更好地使用APP。\n\n" + "3.信息披露\n\n" + "a)本应用不会将您的信息披露给不受信任的第三方。\n\n"
							+ "b)根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；\n\n"
							+ "c)如您出现违反中国有关法律、法规或者相关规则的情况，需要向第三方披露；\n\n" + "4.信息存储和交换\n\n"
							+ "本应用收集的有关您的信息和资料将保存在本应用及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或本应用收集信息和资料所在地的境外并在境外被访问、存储和展示。\n\n" + "5.信息安全\n\n"
							+ "a)在使用本应用网络服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，请您立即联络本应用客服，以便本应用采取相应措施。\n\n\n"
							+ "开发者：李华").setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Confirming stores FIRST_LOAD = 1 in the application's preferences;
							// commit writes synchronously on the calling thread.
							RootApplication.preferences.edit().putInt("FIRST_LOAD", 1).commit();
						}
					}).create().show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplicationContext();
		context = this;
		setContentView(LayoutRes.activity_register);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		StatusBarHelper h = new StatusBarHelper(this);
		h.setStatusBarTintEnabled(true);
		h.setNavigationBarTintEnabled(false);

		MyApplication app = (MyApplication) getApplicationContext();
		// The status bar tint and the title bar background both use the skin's titleBarRes, so the
		// two match.
		h.setStatusBarTintResource(app.getSkin().titleBarRes);

		getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));

		backgroundLayout = (LinearLayout) findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());

		titlebarLayout = (RelativeLayout) findViewById(IdRes.titlebar_bg);
		titlebarLayout.setBackgroundResource(app.getSkin().titleBarRes);

		titleView = (TextView) findViewById(IdRes.titlebar_center);
		titleView.setText("注  册");
		titleView.setVisibility(View.VISIBLE);

		backButton = (ImageButton) findViewById(IdRes.titlebar_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		// The right title button is hidden, and onClick has no branch for its id.
		rightButton = (Button) findViewById(IdRes.titlebar_right);
		rightButton.setBackgroundResource(app.getSkin().buttonBackground);
		rightButton.setText("");
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);

		// editText1 to editText4 hold the phone, name, password and confirmation, in the order
		// that onClick reads them.
		phoneInput = (EditText) findViewById(IdRes.editText1);
		nameInput = (EditText) findViewById(IdRes.editText2);
		passwordInput = (EditText) findViewById(IdRes.editText3);
		confirmPasswordInput = (EditText) findViewById(IdRes.editText4);

		submitButton = (Button) findViewById(IdRes.button1);
		submitButton.setBackgroundResource(app.getSkin().buttonBackground);
		submitButton.setOnClickListener(this);
		// button2 opens the privacy policy dialog.
		findViewById(IdRes.button2).setOnClickListener(this);
	}
}
