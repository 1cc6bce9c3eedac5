/*
 * Turns free text typed by the user into word cards for the current user. The import button starts
 * ImportWordsTask. Its background step extracts English word tokens, looks each one up in the
 * dictionary and records etyma sources that are not yet stored. It then shuffles the words and
 * inserts a card for each word the user does not already have. The meaning and phonetics come from
 * the dictionary entry. When the task ends, the chosen library name is saved in preferences and
 * the screen closes.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.WordCardVo;

import app.db.EtymaCardDao;
import app.db.WordCardDao;
import app.dict.DictReader;
import app.dict.DictionaryIndex;
import app.dict.StatusBarHelper;
import app.res.IdRes;
import app.res.LayoutRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.core.content.ContextCompat;

/**
 * 单词卡片库导入.
 */
public class WordCardImportActivity extends Activity
		implements
			View.OnClickListener {

	public MyApplication app;
	private Context context;
	
	private LinearLayout background;
	private RelativeLayout titlebar;
	private TextView titleText;
	private ImageButton backButton;
	private Button rightButton;
	private EditText wordInput;
	private Button importButton;
	
	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.button1) {
			// Surrounding spaces are dropped, and empty input starts no task.
			String words = this.wordInput.getText().toString().trim();
			if (StringUtils.isEmpty(words)) {
				return ;
			}
			new ImportWordsTask().execute(words);
		} else {
			finish();
		}
	}

	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (MyApplication) this.getApplication();
		context = this;

		setContentView(LayoutRes.acitivity_wordcardlibchoosecustom);
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper statusBar = new StatusBarHelper(this);
		statusBar.setLightMode(true);
		statusBar.setTranslucent(false);
		MyApplication myapp = (MyApplication) this.getApplicationContext();
		statusBar.setStatusBarTintResource(myapp.getSkin().titleBarRes);
		getWindow().setNavigationBarColor(ContextCompat.getColor(context, myapp.getSkin().navigationBarColor));

		background = (LinearLayout) this.findViewById(IdRes.background);
		background.setBackgroundResource(myapp.getSkin().getBackgroundRes());

		titlebar = (RelativeLayout)findViewById(IdRes.titlebar_bg);
		titlebar.setBackgroundResource(myapp.getSkin().titleBarRes);
		titleText = (TextView)findViewById(IdRes.titlebar_center);
		titleText.setText("自定义导入");
		titleText.setVisibility(View.VISIBLE);
		backButton = (ImageButton)findViewById(IdRes.titlebar_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		rightButton = (Button)findViewById(IdRes.titlebar_right);
		rightButton.setBackgroundResource(myapp.getSkin().buttonBackground);
		rightButton.setText("");
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);

		wordInput = (EditText)findViewById(IdRes.editText1);
		
		importButton = (Button)this.findViewById(IdRes.button1);
		importButton.setBackgroundResource(myapp.getSkin().buttonBackground);
		importButton.setOnClickListener(this);
	}
	
	/**
	 * A raw AsyncTask. onPreExecute shows a progress dialog, doInBackground does all dictionary
	 * and database work off the main thread, and onPostExecute dismisses the dialog and finishes
	 * the activity.
	 */
	class ImportWordsTask extends AsyncTask {
		ProgressDialog progressDialog;
		int insertIndex;
		
		@Override
		protected Object doInBackground(Object[] params) {
			String words = (String) params[0];
			// Collects runs of ASCII letters and hyphens between word boundaries. For example,
			// "Apple, well-known pie!" yields Apple, well-known and pie.
			Matcher m = Pattern.compile("\\b[A-Za-z-]+\\b").matcher(words);
			List<String> wordList = new ArrayList<String>();
			while (m.find()) {
				wordList.add(m.group());
			}
			DictReader reader = app.getDictReader();
			// Holds one dictionary offset per token, in input order, with -1 for tokens that are
			// not found.
			int[] lisWord = new int[wordList.size()];
			insertIndex = 0;
			for (String w : wordList) {
				int pos = reader.findExactWord(w.getBytes());
				// Any position from 0 counts as found. -1 marks a missing word, so lisWord
				// keeps one slot per token.
				if(pos >= 0){
					int offset = reader.getOffset(pos);
					lisWord[insertIndex++] = offset;
				} else {
					lisWord[insertIndex++] = -1;
				}
			}
			
			// 更新词源记录
			EtymaCardDao etymaDao = new EtymaCardDao(context);
			DictionaryIndex index = app.getDictionaryIndex();
			List<Integer> sids = new ArrayList<Integer>();
			Map srcMap = new HashMap();
			// Gathers etyma for every found word into srcMap, using the word's rank as both the
			// start and the end of the range.
			for (int i=0; i<lisWord.length; i++) {
				int wpos = lisWord[i];
				if (wpos >= 0) {
					int rank = reader.getRank(wpos);
					index.collectEtyma(rank, rank, srcMap);
				}
			}
			// Source ids already in the database are skipped, so only new ones are passed to
			// addSources.
			Set<Integer> pos = etymaDao.getSourceIds();
			for (Map.Entry pair : (Set<Map.Entry>) srcMap.entrySet()) {
				// The map keys are shifted down by one before being used as an etyma index.
				short sid = index.getEtyma(((Integer) pair.getKey()) - 1).getSrcId();
				if (pos.contains((int)sid)) {
					continue;
				}
				sids.add((int)sid);
			}
			etymaDao.addSources(sids);
			
			// 打乱单词顺序
			Random r = new Random();
			// Swaps each slot with a random slot anywhere in the array, so the cards are inserted
			// in a mixed order. The -1 entries are moved too, and are skipped later.
			for (int i=0; i<lisWord.length; i++) {
				int index1 = r.nextInt(lisWord.length);
				int swapTmp = lisWord[i];
				lisWord[i] = lisWord[index1];
				lisWord[index1] = swapTmp;
			}

			WordCardDao dao = new WordCardDao(context);
			// Offsets of the cards the user already has. The set grows during the loop, so a word
			// typed twice gets only one card.
			Set<Integer> exists = dao.getWordPositions(MyApplication.currentUser.gu_id);
			List<WordCardVo> insList = new ArrayList<WordCardVo>();
			for (int i=0; i<lisWord.length; i++) {
				if (lisWord[i] < 0) {
					continue;
				}
				if (exists.contains(lisWord[i])) {
					continue;
				}

				exists.add(lisWord[i]);//防止自我重复
				WordCardVo wcv = new WordCardVo();
				wcv.user_id = MyApplication.currentUser.gu_id;
				wcv.word_pos = lisWord[i];
				wcv.remember_times = 0;
				wcv.next_date = 0;
				wcv.rem_date = 0;
				wcv.err_date = 0;
				wcv.wc_status = 0;
				wcv.t_count = 0;
				wcv.r_count = 0;
				wcv.e_count = 0;
				
				// Offset, rank, word: the stored word is the dictionary headword, lowercased and
				// trimmed, not the token the user typed.
				int wordrank = app.getDictReader().getRank(wcv.word_pos);
				byte[] b = app.getDictReader().getWord(wordrank);
				String word = new String(b).toLowerCase().trim();
				wcv.wc_word = word;
				b = app.getDictReader().getMeaning(wordrank);
				String meaning = new String(b);
				// Keeps only the part before the first "<hr>", and only when some text comes
				// before the marker.
				int i1 = meaning.indexOf("<hr>");
				if(i1 > 0) meaning = meaning.substring(0,i1);
				String uk = "";
				// Moves a leading 英[...] and then 美[...] into the phonetics. For "英[a]美[b]n. x\n",
				// uk is "英[a]", us is "美[b]" and the meaning becomes "n. x\n". Without a "]",
				// indexOf gives -1, so i1 is 0 and nothing is cut.
				if(meaning.startsWith("英[")){
					i1 = meaning.indexOf("]")+1;
					if(i1>0){
						uk = meaning.substring(0,i1);
						meaning = meaning.substring(i1);
					}
				}
				String us = "";
				if(meaning.startsWith("美[")){
					i1 = meaning.indexOf("]")+1;
					if(i1>0){
						us = meaning.substring(0,i1);
						meaning = meaning.substring(i1);
					}
				}
				//去除释义末尾<<...>>部分
				if(meaning.endsWith(">>")){
					i1 = meaning.lastIndexOf("<<");
					if(i1>0)meaning = meaning.substring(0,i1);
				}
				//去除释义末尾的换行
				i1 = meaning.length()-1;
				if(i1 >= 0 && meaning.lastIndexOf("\n")==i1){
					meaning = meaning.substring(0,i1);
				}
				wcv.wc_meaning = meaning;
				wcv.wc_phone = uk+us;
				insList.add(wcv);
			}
			// All new cards are written in one call after the loop.
			dao.insertAll(insList);
			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread after the background work. It dismisses the dialog first, so
			// the dialog never outlives the screen that finish() closes below.
			progressDialog.dismiss();
			if ((Boolean) result) {
		        SharedPreferences p = RootApplication.preferences;
		        // commit() writes the preference synchronously, so the library name is saved
		        // before the screen closes.
		        p.edit().putString("WordCardLibChoose_Name", "自定义").commit();
		        Toast.makeText(context, "已导入", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "失败!", Toast.LENGTH_SHORT).show();
			}
			WordCardImportActivity.this.finish();
		}

		@Override
		protected void onPreExecute() {
            // The dialog appears before the background step starts and stays until onPostExecute.
            progressDialog = ProgressDialog.show(WordCardImportActivity.this.context, "添加词库", "正在添加词库，会有些慢，请稍等...");
		}
	}
}
