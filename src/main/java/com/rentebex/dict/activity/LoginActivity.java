/*
 * Sign-in screen. Each time it resumes, the account and password fields are filled from
 * app.currentUser. Both fields must be non-empty before they are sent to a login service, with the
 * password MD5-hashed. On a success code, the typed password and the returned profile fields are
 * copied into currentUser and persisted through VoPrefs, and then the screen closes. The right
 * title button opens RegisterActivity, and a second button shows a privacy policy dialog whose
 * confirm button records FIRST_LOAD in the shared preferences.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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

import http.HttpRequestTask;
import app.res.IdRes;
import app.res.LayoutRes;
import app.dict.StatusBarHelper;
import userapi.LoginResult;

public class LoginActivity extends Activity implements View.OnClickListener{
	private Context context;
	private LinearLayout background;
	private RelativeLayout titleBar;
	private TextView titleText;
	private ImageButton leftButton;
	private Button rightButton;
	
	private EditText accountInput;
	private EditText passwordInput;
	
	private Button loginButton;
	
	public MyApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login callback and onResume read this field, so it must be set before either runs.
		app=(MyApplication)getApplicationContext();
		this.context = this;
		
		setContentView(LayoutRes.activity_login);
		
		Window window = getWindow();
		// A translucent status bar lets the tint set through StatusBarHelper show behind it.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper helper = new StatusBarHelper((Activity) context);
        helper.setStatusBarTintEnabled(true);
	    helper.setNavigationBarTintEnabled(false);
        MyApplication app = (MyApplication) getApplicationContext();
        helper.setStatusBarTintResource(app.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));
        
		this.background=(LinearLayout)findViewById(IdRes.background);
		this.background.setBackgroundResource(app.getSkin().getBackgroundRes());
		
		this.titleBar=(RelativeLayout)findViewById(IdRes.titlebar_bg);
		this.titleBar.setBackgroundResource(app.getSkin().titleBarRes);
		this.titleText=(TextView)findViewById(IdRes.titlebar_center);
		this.titleText.setText("登  录");
		this.titleText.setVisibility(View.VISIBLE);
		this.leftButton=(ImageButton)findViewById(IdRes.titlebar_left);
		this.leftButton.setVisibility(View.VISIBLE);
		this.leftButton.setOnClickListener(this);
		this.rightButton=(Button)findViewById(IdRes.titlebar_right);
		this.rightButton.setBackgroundResource(app.getSkin().buttonBackground);
		this.rightButton.setText("注册");
		this.rightButton.setVisibility(View.VISIBLE);
		this.rightButton.setOnClickListener(this);
		
		this.accountInput=(EditText)findViewById(IdRes.editText1);
		this.passwordInput=(EditText)findViewById(IdRes.editText2);
		this.loginButton=(Button)findViewById(IdRes.button1);
		this.loginButton.setBackgroundResource(app.getSkin().buttonBackground);
		this.loginButton.setOnClickListener(this);
		findViewById(IdRes.button2).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs on return from RegisterActivity, so whatever currentUser holds
		// replaces any text the user had typed.
		this.accountInput.setText(app.currentUser.gu_login_name);
		this.passwordInput.setText(app.currentUser.gu_password);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==IdRes.titlebar_left){
			finish();
		}
		else if(v.getId()==IdRes.titlebar_right){
			Intent intent=new Intent(context,RegisterActivity.class);
			this.startActivity(intent);
		}
		else if(v.getId()==IdRes.button1){
			// The trimmed value is both checked and sent, so leading and trailing spaces never
			// reach the server.
			String account=this.accountInput.getText().toString().trim();
			if(StringUtils.isEmpty(account)){
				Toast.makeText(context, "请输入账号", Toast.LENGTH_SHORT).show();
				return;
			}
			String password=this.passwordInput.getText().toString().trim();
			if(StringUtils.isEmpty(password)){
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			login(v,account,password);
		}
		else if(v.getId()==IdRes.button2){
		  // The preference is written only by the confirm button; dismissing the dialog any other
		  // way leaves FIRST_LOAD unchanged.
		  new AlertDialog.Builder(this)
		   .setTitle("隐私政策")
		   .setMessage("本应用（词根词缀字典）注重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本应用会按照本隐私权政策的规定使用和披露您的个人信息。但本应用将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本应用不会将这些信息对外披露或向第三方提供。本应用会不时更新本隐私权政策。您在同意本应用服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于本应用服务使用协议不可分割的一部分。\n\n"
        +"1.适用范围\n\n"
        +"a)在您使用本应用网络服务，本应用不自动接收并记录的您的手机上的信息；\n\n"
        +"2.信息的使用\n\n"
        +"a)本应用会将单词笔记和生词本其上传至服务器，以便您能够更好地使用APP。\n\n"
        +"3.信息披露\n\n"
        +"a)本应用不会将您的信息披露给不受信任的第三方。\n\n"
        +"b)根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；\n\n"
        +"c)如您出现违反中国有关法律、法规或者相关规则的情况，需要向第三方披露；\n\n"
        +"4.信息存储和交换\n\n"
        +"本应用收集的有关您的信息和资料将保存在本应用及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或本应用收集信息和资料所在地的境外并在境外被访问、存储和展示。\n\n"
        +"5.信息安全\n\n"
		+"a)在使用本应用网络服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，请您立即联络本应用客服，以便本应用采取相应措施。\n\n\n"
		+"开发者：张三")
		   .setPositiveButton("确定", new DialogInterface.OnClickListener(){
		       public void onClick(DialogInterface dialog,int which){
			       // commit writes the value synchronously before the dialog closes.
			       RootApplication.preferences.edit().putInt("FIRST_LOAD",1).commit();
		       }
		   })
		   .create()
		   .show();
		}
	}
	
	private void login(View view,String account,String password){
		HttpRequestTask task=new HttpRequestTask(this.context,true){
			@Override
			public void onResult(Integer id)
			{
				LoginResult res=new LoginResult();
				res.parse((String)this.responseText);
				// Any code other than 1 shows the server message and leaves currentUser and the
				// saved preferences untouched.
				if(res.code!=1){
					Toast.makeText(LoginActivity.this.context, res.message, Toast.LENGTH_SHORT).show();
				    return;
				}
				
				// The assignment updates currentUser and also passes the same plain typed password
				// to be saved.
				VoPrefs.savePreference("gu_password", app.currentUser.gu_password=password);//更新密码
				// The same field list is used for setValues and saveFields, so memory and
				// preferences hold the same set; change both together.
				app.currentUser.setValues(res.data, "gu_id,gu_type,gu_avatar,gu_login_name,gu_real_name,gu_bcode,gu_mobile,gu_gender");//更新账户其它字段
				VoPrefs.saveFields(app.currentUser, "gu_id,gu_type,gu_avatar,gu_login_name,gu_real_name,gu_bcode,gu_mobile,gu_gender");
				
				LoginActivity.this.finish();
			}
		};
		if(view!=null)
			task.triggerView=view;
		task.addParam("userId", account);
		try
		{
			// If md5 throws, the stack trace is printed and the request still goes out without a
			// password parameter.
			task.addParam("password", Md5Util.md5(password.getBytes()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		task.addParam("loginType", "1");
		task.url="https://www.lexicon.example/dict/service/UserCenter/Login.au";
		task.start();
	}	
}
