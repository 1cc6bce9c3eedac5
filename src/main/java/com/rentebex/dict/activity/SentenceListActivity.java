/*
 * Loads and lists example sentences for one word passed in through the starting intent. onCreate
 * reads the word id and the word text, applies the application skin to the bars and background,
 * sets up the list, then calls loadSentences once. The whole result arrives in a single reply that
 * fills the adapter, so there is no paging. A failed reply shows the server message and closes the
 * screen. The back arrow is the only control that onClick acts on.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.viewholder.SentenceListHolder;

import http.HttpRequestTask;

import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

import response.SentenceListResponse;

import app.dict.StatusBarHelper;

public class SentenceListActivity extends Activity implements View.OnClickListener
{
	private Context context;
	public MyApplication app;

	private LinearLayout backgroundLayout;
	private RelativeLayout titlebarLayout;
	private ImageButton backButton;
	private TextView titleView;
	private ImageButton nextButton;

	private ListView listView;
	private ListAdapter adapter;

	/**
	 * Read from the "word_id" extra in onCreate, with 0 if the extra is absent; the request sends
	 * this value plus one.
	 */
	int wordId;
	/**
	 * Read from the "word" extra in onCreate and sent unchanged as the word parameter.
	 */
	String word;

	private void loadSentences()
	{
		HttpRequestTask task = new HttpRequestTask(context, false)
		{
			@Override
			public void onResult(Integer result)
			{
				SentenceListResponse rs = new SentenceListResponse();
				rs.parse(responseText);
				// On failure the toast is shown and the screen closes, which returns the user to
				// the previous screen.
				if (rs.code != 1)
				{
					Toast.makeText(SentenceListActivity.this.context, rs.message, Toast.LENGTH_SHORT).show();
					SentenceListActivity.this.finish();
					return;
				}

				// A successful reply without a sentence list leaves the list empty.
				if (rs.sentences == null)
				{
					return;
				}
				adapter.setItems(rs.sentences);
			}
		};
		// The server receives one more than the extra: a word_id of 5 is sent as "6", and a
		// missing extra is sent as "1".
		task.addParam("word_id", String.valueOf(wordId + 1));
		task.addParam("word", word);
		task.url = "https://api.example/dict/service/Dict/GetSentences.svc";
		task.start();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == (IdRes.titlebar_left))
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		wordId = getIntent().getIntExtra("word_id", 0);
		word = getIntent().getStringExtra("word");
		app = (MyApplication) getApplication();
		context = this;
		setContentView(LayoutRes.activity_titlebar_imgbtn_tv_imgbtn_listview);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		StatusBarHelper h = new StatusBarHelper(this);
		h.setStatusBarTintEnabled(true);
		h.setNavigationBarTintEnabled(false);

		MyApplication app = (MyApplication) getApplicationContext();
		h.setStatusBarTintResource(app.getSkin().titleBarRes);

		getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));

		backgroundLayout = (LinearLayout) findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());

		titlebarLayout = (RelativeLayout) findViewById(IdRes.titlebar_bg);
		titlebarLayout.setBackgroundResource(app.getSkin().titleBarRes);

		titleView = (TextView) findViewById(IdRes.titlebar_center);
		titleView.setText("经典例句");
		titleView.setVisibility(View.VISIBLE);

		backButton = (ImageButton) findViewById(IdRes.titlebar_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		nextButton = (ImageButton) findViewById(IdRes.titlebar_right);
		nextButton.setImageResource(MipmapRes.bt_next_1);
		// The next button is hidden, and onClick ignores its id.
		nextButton.setVisibility(View.GONE);
		nextButton.setOnClickListener(this);

		listView = (ListView) findViewById(IdRes.ListView1);
		adapter = new ListAdapter(this, listView, SentenceListHolder.class);
		listView.setAdapter(adapter);
		// The divider is drawn from the skin's titleBarRes, the same resource used for the title
		// bar.
		listView.setDivider(getResources().getDrawable(app.getSkin().titleBarRes));
		listView.setDividerHeight(1);

		loadSentences();
	}
}
