/*
 * Changes the signed-in user's password. onCreate builds the skinned title bar and a form with
 * fields for the old password, the new one and its confirmation. onClick validates the fields, and
 * changePassword sends MD5 digests of the old and new passwords to the service. On success the new
 * password is written to the static currentUser and saved to preferences through VoPrefs, the
 * fields are cleared and the screen closes.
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.utils.Md5Util;
import com.rentebex.utils.StringUtils;
import com.rentebex.utils.VoPrefs;

import response.BaseResponse;
import response.NoteApi;

import http.HttpRequestTask;

import com.rentebex.dict.R;
import app.dict.StatusBarHelper;

public class UpdatePassWordActivity extends Activity implements View.OnClickListener {
    public MyApplication app;
    private LinearLayout backgroundLayout;
    Context context;
    EditText confirmPasswordInput;
    EditText newPasswordInput;
    EditText oldPasswordInput;
    private ImageButton leftButton;
    private Button rightButton;
    private Button submitButton;
    private TextView titleText;
    private RelativeLayout titlebarLayout;

    @Override
    public void onClick(View v) {
        // Only a click on button1 enters the checks; every other view, including the back button,
        // reaches finish().
        if (v.getId() != R.id.titlebar_left && v.getId() == R.id.button1) {
            // All three fields are trimmed, so blank or space-only entries count as empty. They
            // are checked in order (old, new, confirmation), and any empty one shows the same
            // toast without sending anything.
            String oldPassword = this.oldPasswordInput.getText().toString().trim();
            if (!StringUtils.isEmpty(oldPassword)) {
                String newPassword = this.newPasswordInput.getText().toString().trim();
                if (!StringUtils.isEmpty(newPassword)) {
                    String confirmPassword = this.confirmPasswordInput.getText().toString().trim();
                    if (StringUtils.isEmpty(confirmPassword)) {
                        Toast.makeText(this, "请填写必要数据", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (StringUtils.isEqual(newPassword, confirmPassword)) {
                        changePassword(v, oldPassword, newPassword);
                        return;
                    } else {
                        Toast.makeText(this, "新密码不一致", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(this, "请填写必要数据", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, "请填写必要数据", Toast.LENGTH_SHORT).show();
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (MyApplication)getApplicationContext();
        this.context = this;
        setContentView(R.layout.activity_updatepassword);
        // FLAG_TRANSLUCENT_STATUS
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // As on the other screens, the translucent status bar lets StatusBarHelper tint it with
        // the skin's title bar resource.
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintEnabled(false);
        MyApplication appTheme = (MyApplication)getApplicationContext();
        statusBarHelper.setStatusBarTintResource(appTheme.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this.context, appTheme.getSkin().navigationBarColor));
        this.backgroundLayout = (LinearLayout)findViewById(R.id.background);
        this.backgroundLayout.setBackgroundResource(appTheme.getSkin().getBackgroundRes());
        this.titlebarLayout = (RelativeLayout)findViewById(R.id.titlebar_bg);
        this.titlebarLayout.setBackgroundResource(appTheme.getSkin().titleBarRes);
        this.titleText = (TextView)findViewById(R.id.titlebar_center);
        this.titleText.setText("修改密码");
        this.titleText.setVisibility(View.VISIBLE);
        this.leftButton = (ImageButton)findViewById(R.id.titlebar_left);
        this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(this);
        this.rightButton = (Button)findViewById(R.id.titlebar_right);
        this.rightButton.setBackgroundResource(appTheme.getSkin().buttonBackground);
        this.rightButton.setText("");
        this.rightButton.setVisibility(View.GONE);
        this.rightButton.setOnClickListener(this);
        this.oldPasswordInput = (EditText)findViewById(R.id.editText1);
        this.newPasswordInput = (EditText)findViewById(R.id.editText2);
        this.confirmPasswordInput = (EditText)findViewById(R.id.editText3);
        this.submitButton = (Button)findViewById(R.id.button1);
        this.submitButton.setBackgroundResource(appTheme.getSkin().buttonBackground);
        this.submitButton.setOnClickListener(this);
    }

    /**
     * Receives the trimmed passwords; the callback keeps the new one as typed so it can store it
     * once the server accepts the change.
     */
    private void changePassword(View v, final String old_password, final String new_password) {
        HttpRequestTask httpRequestTask = new HttpRequestTask(this.context, false) {
            @Override
            public void onResult(Integer result) {
                BaseResponse baseResponse = new NoteApi();
                baseResponse.parse(responseText);
                // On failure the server message is shown and the fields keep their text for
                // another try.
                if (baseResponse.code != 1) {
                    Toast.makeText(UpdatePassWordActivity.this.context, baseResponse.message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The in-memory user and the saved preference are updated only after a success
                // code, so later reads of gu_password see the new value.
                MyApplication.currentUser.gu_password = new_password;
                VoPrefs.savePreference("gu_password", MyApplication.currentUser.gu_password);
                // The fields are cleared before the screen closes, so the typed passwords do not
                // stay in the form.
                UpdatePassWordActivity.this.oldPasswordInput.setText("");
                UpdatePassWordActivity.this.newPasswordInput.setText("");
                UpdatePassWordActivity.this.confirmPasswordInput.setText("");
                Toast.makeText(UpdatePassWordActivity.this.context, "成功", Toast.LENGTH_SHORT).show();
                UpdatePassWordActivity.this.finish();
            }
        };
        if (v != null) {
            httpRequestTask.triggerView = v;
        }
        httpRequestTask.addParam("userId", String.valueOf(MyApplication.currentUser.gu_id));
        try {
            // Md5Util.md5 hashes the bytes of String.getBytes() in the platform default charset,
            // so the service receives digests rather than the typed text.
            httpRequestTask.addParam("currentPwd", Md5Util.md5(old_password.getBytes()));
            httpRequestTask.addParam("newPwd", Md5Util.md5(new_password.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpRequestTask.url = "https://www.app-service.example/dict/service/UserCenter/ChangePassword.au";
        httpRequestTask.start();
    }
}
