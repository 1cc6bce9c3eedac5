/*
 * Lets the user write and post a feedback text. onCreate builds the skinned title bar and form,
 * and the "type" intent extra selects the hint text; types 1 and 2 also prefill the input with a
 * prompt built from the "word" extra. The submit button sends the trimmed text, the current user's
 * details and the same type to the feedback service, and the screen closes on success. Any other
 * clicked view just closes the screen. onResume offers a login every time the screen returns while
 * no user is signed in.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.rentebex.utils.NetworkUtils;
import com.rentebex.utils.StringUtils;

import response.BaseResponse;
import response.NoteApi;

import http.HttpRequestTask;

import com.rentebex.dict.R;
import app.dict.StatusBarHelper;

public class UpSuggestionActivity extends Activity implements View.OnClickListener {
    private MyApplication app;
    private LinearLayout backgroundLayout;
    private Context context;
    private EditText contentInput;
    private ImageButton leftButton;
    private Button rightButton;
    private Button submitButton;
    private TextView titleText;
    private RelativeLayout titlebarLayout;

    @Override
    public void onClick(View v) {
        // Only button1 submits; the back button and the hidden right button fall through to
        // finish().
        if (v.getId() == R.id.button1) {
            String content = this.contentInput.getText().toString().trim();
            // The text is trimmed first, so input of only spaces counts as empty and only shows a
            // toast.
            if (StringUtils.isEmpty(content)) {
                Toast.makeText(this.context, "请填写内容", Toast.LENGTH_SHORT).show();
                return;
            } else {
                postFeedback(v, content);
                return;
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (MyApplication)getApplication();
        this.context = this;
        setContentView(R.layout.activity_upetyma);
        // FLAG_TRANSLUCENT_STATUS
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintEnabled(false);
        MyApplication app = (MyApplication)getApplicationContext();
        statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this.context, app.getSkin().navigationBarColor));
        this.backgroundLayout = (LinearLayout)findViewById(R.id.background);
        this.backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
        this.titlebarLayout = (RelativeLayout)findViewById(R.id.titlebar_bg);
        this.titlebarLayout.setBackgroundResource(app.getSkin().titleBarRes);
        this.titleText = (TextView)findViewById(R.id.titlebar_center);
        this.titleText.setText("意见与建议");
        this.titleText.setVisibility(View.VISIBLE);
        this.leftButton = (ImageButton)findViewById(R.id.titlebar_left);
        this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(this);
        this.rightButton = (Button)findViewById(R.id.titlebar_right);
        this.rightButton.setBackgroundResource(app.getSkin().buttonBackground);
        this.rightButton.setText("");
        this.rightButton.setVisibility(View.GONE);
        this.rightButton.setOnClickListener(this);
        this.contentInput = (EditText)findViewById(R.id.editText1);
        TextView textView = (TextView)findViewById(R.id.TextView1);
        // Type 0 from the feedback list, or any value other than 1 or 2, gets the default hint and
        // an empty input. Types 1 and 2 prefill different prompt sentences after the word and
        // share the word hint.
        int intExtra = getIntent().getIntExtra("type", 0);
        if (intExtra != 1) {
            if (intExtra != 2) {
                textView.setText(getResources().getString(R.string.suggestion_default));
            } else {
                // The prompt follows the word so the user continues the sentence; the text is
                // still edited and trimmed before it is sent.
                this.contentInput.setText(getIntent().getStringExtra("word") + "的例句应该是这样的：");
                textView.setText(getResources().getString(R.string.suggestion_word));
            }
        } else {
            this.contentInput.setText(getIntent().getStringExtra("word") + "的词根应该是这样的：");
            textView.setText(getResources().getString(R.string.suggestion_word));
        }
        this.submitButton = (Button)findViewById(R.id.button1);
        this.submitButton.setBackgroundResource(app.getSkin().buttonBackground);
        this.submitButton.setOnClickListener(this);
    }

    /**
     * v becomes the task's triggerView when it is given; content is already trimmed and non-empty.
     */
    private void postFeedback(View v, final String content) {
        HttpRequestTask httpRequestTask = new HttpRequestTask(this.context, false) {
            @Override
            public void onResult(Integer result) {
                BaseResponse baseResponse = new NoteApi();
                baseResponse.parse(responseText);
                // On failure the server message is shown and the screen stays open with the text
                // kept, so the user can send it again.
                if (baseResponse.code != 1) {
                    Toast.makeText(UpSuggestionActivity.this.context, baseResponse.message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a success code shows the confirmation and closes the screen.
                Toast.makeText(UpSuggestionActivity.this.context, "成功", Toast.LENGTH_SHORT).show();
                UpSuggestionActivity.this.finish();
            }
        };
        if (v != null) {
            httpRequestTask.triggerView = v;
        }
        // The type is read from the intent again, so the post carries the same type that chose the
        // hint in onCreate, or 0 when the extra is absent.
        httpRequestTask.addParam("type", String.valueOf(getIntent().getIntExtra("type", 0)));
        httpRequestTask.addParam("userId", String.valueOf(MyApplication.currentUser.gu_id));
        // Name and avatar come from the static currentUser as it is at the moment of posting.
        httpRequestTask.addParam("userName", MyApplication.currentUser.gu_real_name);
        httpRequestTask.addParam("userAvatar", MyApplication.currentUser.gu_avatar);
        httpRequestTask.addParam("platform", "3");
        // If the version name cannot be read, a fixed fallback version is sent, so the parameter
        // is always present.
        try {
            httpRequestTask.addParam("app_version", NetworkUtils.getVersionName(this));
        } catch (Exception unused) {
            httpRequestTask.addParam("app_version", "1.0.0");
        }
        httpRequestTask.addParam("title", content);
        httpRequestTask.url = "https://www.app-service.example/dict/service/UserCenter/PostFeedBack.svc";
        httpRequestTask.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from LoginActivity, so the dialog appears
        // again while gu_id is still 0 or less. Cancelling or dismissing it leaves the form open.
        if (MyApplication.currentUser.gu_id <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setCancelable(true);
            builder.setTitle("未登录");
            builder.setMessage("是否登录？");
            builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UpSuggestionActivity.this.startActivity(new Intent(UpSuggestionActivity.this.context, LoginActivity.class));
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }
}
