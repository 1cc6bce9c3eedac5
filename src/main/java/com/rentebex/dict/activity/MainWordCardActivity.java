/*
 * Drives the daily word-card screen: onCreate binds the layout, syncs the order checkboxes and
 * migrates old preference keys, and refreshView rebuilds the screen each time the activity
 * resumes. refreshView applies the skin and rewrites the stored text of type-10 cards from the
 * dictionary. At most once per calendar day, tracked by the "update_wordcard" preference, it picks
 * the day's new cards: either in bulk through the DAO, or, for order 3, grouped by etyma with the
 * largest groups first. addWordEtymas fills the shared etymaWords map from etyma ID to word ranks,
 * and that map becomes etyma card sources when ETYMA_REMEMBER is 1. onClick sends each button to
 * an activity, a dialog or new-task creation, and treats the three checkboxes as one exclusive
 * choice of the "word_card_order" preference.
 */
package com.rentebex.dict.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.android.ui.BaseActivity;
import com.rentebex.utils.DateHelper;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.EtymaVo;
import com.rentebex.vo.WordCardVo;

import app.dict.DictReader;
import app.dict.DictionaryIndex;

import app.db.BaseDao;
import app.db.EtymaCardDao;
import app.db.WordCardDao;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

//记忆Activity
public class MainWordCardActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Set from getRootActivity in onCreate and used for every DAO, dialog and intent here.
	 */
	private Context context;
	public MyApplication app;
	private TextView titleText;
	private ImageButton titleLeftButton;
	private Button titleRightButton;
	private LinearLayout backgroundLayout;
	private RelativeLayout titleBarLayout;
	private LinearLayout firstBkLayout;
	private LinearLayout secondBkLayout;
	private ScrollView scrollView;
	private TextView wordLibText;//单词库显示文本
	private TextView wordCountText;//单词量显示文本
	private TextView newWordsText;//新单词显示
	private TextView reviewWordsText;//复习单词显示
	
	private Button libButton;
	private Button countButton;
	private Button startButton;
	private Button moreButton;
	private Button jiaoCaiButton;
	private Button howToButton;;
	private Button examButton;
	private Button etymaButton, etymaTodayButton;
	
	
	private CheckBox rootCheckBox, orderCheckBox, randomCheckBox;
	
	private Button wordListButton;
	
	
	/**
	 * Raw map from etyma ID to a List<Integer> of word ranks, created in onCreate. It is cleared
	 * before each rebuild, so addWordEtymas and refreshView need onCreate to have run first.
	 */
	public Map etymaWords;//词根，缓存词根list
	/**
	 * Records wordID under every etyma of the dictionary entry at index. It recurses for etyma IDs
	 * above 10000, so nested references end up under plain IDs.
	 */
	private void addWordEtymas(int index, int wordID)
	{
		//add to etymas here
		List<EtymaVo> etymas = new ArrayList<EtymaVo>();
		
		// The loader takes index plus one and fills the static DictionaryIndex.currentEtymas.
		app.getDictionaryIndex().loadEtymas(index + 1 );
		if(DictionaryIndex.currentEtymas.size() > 0)
		{
			// Copied into a local list because the recursive call below reloads the same static
			// list and would otherwise change it mid-loop.
			etymas.addAll(DictionaryIndex.currentEtymas);
			for(int i = 0;i < etymas.size(); ++ i)
			{
				EtymaVo e = etymas.get(i);
				if(e.getEtymaId() <= 10000){
					// Unchecked cast, because etymaWords is declared as a raw Map.
					List<Integer> etymaWordLists = (List<Integer>) etymaWords.get(e.getEtymaId());
					if(etymaWordLists == null)
					{
						etymaWordLists = new ArrayList<Integer>();
						etymaWords.put(e.getEtymaId(), etymaWordLists);
					}
					boolean result = false;
					// Linear scan keeps a rank from being listed twice under the same etyma.
					for(Integer u : etymaWordLists){
						if(u.intValue() == wordID){
							result = true;
							break;
						}
					}
					if(!result)
						etymaWordLists.add(wordID);
				}
				else
				{
					// The ID minus 12589 is used as a new index, still carrying the same wordID;
					// for example, ID 12600 recurses with index 11, which loads entry 12.
					addWordEtymas(e.getEtymaId() - 12589, wordID);
				}
			}
		}
	}
	
	/**
	 * Splits a dictionary entry into {lowercased trimmed word, UK plus US phonetics, meaning}. For
	 * example, "英[a]美[b]n. cat\n【名】" gives phone "英[a]", phoneE "美[b]" and meaning "n. cat".
	 */
	private String[] parseWordCard(int index)
	{
		byte[] cardByte = app.getDictReader().getWord(index);
		String[] parseResult = new String[3]; 
		// new String(byte[]) decodes with the platform default charset.
		String word = new String(cardByte).toLowerCase().trim();
		
		byte[] mBytes = app.getDictReader().getMeaning(index);
		String meaning = new String(mBytes);
		int hr =  meaning.indexOf("<hr>");
		// hr must be above zero, so text starting with "<hr>" is kept whole.
		if (hr > 0)
		{
			meaning = meaning.substring(0, hr);//cut the html part.
		}
		String phone = "";
		String phoneE = "";
		// The UK bracket is stripped only when it comes first; if the US bracket leads, a later UK
		// bracket stays in the meaning.
		if (meaning.startsWith("英["))
		{
			// indexOf finds the first "]" anywhere, so the phonetic runs up to the earliest
			// closing bracket.
			int first = meaning.indexOf("]");
			if (first > 0)
			{
				phone = meaning.substring(0, first + 1);
				meaning = meaning.substring(first + 1);
			}
		}
		if (meaning.startsWith("美["))
		{
			int second = meaning.indexOf("]");
			if (second > 0)
			{
				phoneE = meaning.substring(0, second + 1);
				meaning = meaning.substring(second + 1);
			}
		}
		
		if (meaning.endsWith("】"))//cut the trailing 【】 part
		{
			// speech must be above zero, so a meaning that is only a 【】 block is not emptied.
			int speech = meaning.lastIndexOf("【");
			if (speech > 0)
			{
				meaning = meaning.substring(0, speech);
			}
		}
		int pos = meaning.length() - 1;
		int reg = meaning.lastIndexOf("\n");
		// Only one trailing newline is removed; an empty meaning gives pos -1 and is skipped.
		if (reg == pos && pos >= 0)//cut the last \'\n\'
		{
			meaning = meaning.substring(0, pos);
		}
		parseResult[0] = word;
		parseResult[1] = phone + phoneE;
		parseResult[2] = meaning;
		return parseResult;
	}
	
	/**
	 * Item 0 opens the etyma progress list and item 1 the word list; item 2, cancel, only
	 * dismisses.
	 */
	public void showWordListMenu()
	{
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setCancelable(true);
		alertDlg.setTitle("操作");
		
		String[] actions = new String[]{"词根进度", "单词进度", "取消"};
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent;
				switch (arg1) {
				case 1:
					intent = new Intent(context, WordCardWordListActivity.class);
					startActivity(intent);
					break;
				case 0:
					intent = new Intent(context, EtymaCardListActivity.class);
					startActivity(intent);
					break;
				}
				arg0.dismiss();
			}
		};
		alertDlg.setItems(actions, onClickListener);
		alertDlg.show();
	}

	/**
	 * Reapplies the skin and recomputes every count and label. Once per day it also generates the
	 * day's learning task and etyma sources, so it writes to the database, not just the view.
	 */
	public void refreshView()
	{
		//set background and title bar
		firstBkLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
		secondBkLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
		scrollView.setBackgroundResource(app.getSkin().getBackgroundRes());
		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
		titleBarLayout.setBackgroundResource(app.getSkin().titleBarRes);
		
		libButton.setBackgroundResource(app.getSkin().buttonBackground);
		countButton.setBackgroundResource(app.getSkin().buttonBackground);
		etymaButton.setBackgroundResource(app.getSkin().buttonBackground);
		etymaTodayButton.setBackgroundResource(app.getSkin().buttonBackground);
		startButton.setBackgroundResource(app.getSkin().buttonBackground);
		moreButton.setBackgroundResource(app.getSkin().buttonBackground);
		jiaoCaiButton.setBackgroundResource(app.getSkin().buttonBackground);
		examButton.setBackgroundResource(app.getSkin().buttonBackground);
		howToButton.setBackgroundResource(app.getSkin().buttonBackground);
		wordListButton.setBackgroundResource(app.getSkin().buttonBackground);
		// Night mode takes the list text colour resource; otherwise all labels and checkboxes are
		// black.
		if (app.getSkin().isNightMode())
		{
			wordLibText.setTextColor(getResources().getColor(ColorRes.listtextcolor));
			wordCountText.setTextColor(getResources().getColor(ColorRes.listtextcolor));
			newWordsText.setTextColor(getResources().getColor(ColorRes.listtextcolor));
			reviewWordsText.setTextColor(getResources().getColor(ColorRes.listtextcolor));
			rootCheckBox.setTextColor(getResources().getColor(ColorRes.listtextcolor));
			randomCheckBox.setTextColor(getResources().getColor(ColorRes.listtextcolor));
			orderCheckBox.setTextColor(getResources().getColor(ColorRes.listtextcolor));
		}
		else
		{
			wordLibText.setTextColor(Color.BLACK);
			wordCountText.setTextColor(Color.BLACK);
			newWordsText.setTextColor(Color.BLACK);
			reviewWordsText.setTextColor(Color.BLACK);
			rootCheckBox.setTextColor(Color.BLACK);
			randomCheckBox.setTextColor(Color.BLACK);
			orderCheckBox.setTextColor(Color.BLACK);
		}
		
		WordCardDao wordcardDao = new WordCardDao(context);
		EtymaCardDao etymaDao = new EtymaCardDao(context);
		String libName = RootApplication.preferences.getString("WordCardLibChoose_Name", "未选择");
		
		// Counts all cards the current user owns; it decides whether start is clickable and
		// whether the "add 10" label appears.
		final int learnedCount = wordcardDao.countAll(MyApplication.currentUser.gu_id);
		// Daily quota, defaulting to 20 when no choice was ever saved.
		int choosedCount = RootApplication.preferences.getInt("word_count_choose_now", 20);
		
		DateHelper dateHelper = new DateHelper();
		Button startView = startButton;
		if (learnedCount <= 0)
		{
			startView.setClickable(false);//CAN NOT CLCK to start
		}
		else
		{
			startView.setClickable(true);
		}
		
		countButton.setText(choosedCount + "个/天");
		
		//delete the effect of dict id
		System.out.println("delete the effect of dict id");
		WordCardDao tempWordDao = wordcardDao;
		// For every card of type 10, re-reads word, phonetics and meaning from the dictionary by
		// rank and writes them back inside the DAO's transaction helper.
		tempWordDao.runInTransaction(new BaseDao.Transaction() {
			@Override
			public boolean run(BaseDao dao) {
				WordCardDao wcDao = (WordCardDao) dao;
				List<WordCardVo> wcs = wcDao.getCardsByType(MyApplication.currentUser.gu_id, 10);
				for(WordCardVo w : wcs)
				{
					String[] detail = parseWordCard(app.getDictReader().getRank(w.word_pos));
					w.wc_word = detail[0];
					w.wc_meaning = detail[2];
					w.wc_phone = detail[1];
					wcDao.updateWordText(w);
				}
				return true;
			}
		});
		
		String today = "", lastUpdateDate="";
		final int etymaRemember = RootApplication.preferences.getInt("ETYMA_REMEMBER", 2);
		DictReader dictReader = app.getDictReader();
		
		lastUpdateDate = RootApplication.preferences.getString("update_wordcard", "");
		today = dateHelper.format2("yyyyMMdd");
		
		// Generation runs only when no card is currently finished and the stored date differs from
		// today's yyyyMMdd. Stamping the date below stops a second run the same day, unless the
		// order checkboxes clear it.
		if (wordcardDao.countFinished(MyApplication.currentUser.gu_id) <= 0 && !StringUtils.isEqual(today, lastUpdateDate))
		{
			// Cleared so that etyma sources come only from this generation.
			etymaWords.clear();
			int current_order = RootApplication.preferences.getInt("word_card_order", 1);
			// Order 3, the root checkbox, groups candidate cards by etyma instead of letting the
			// DAO pick them.
			if(current_order == 3)
			{
				Map<Integer, List<WordCardVo>> wcEtyma = new HashMap<Integer, List<WordCardVo>>();
				// Candidate cards are those of category 5.
				List<WordCardVo> newWords = wordcardDao.getCardsByCategory(MyApplication.currentUser.gu_id, 5);
				for( WordCardVo wc : newWords){
					int pos = app.getDictReader().getRank(wc.word_pos);
					app.getDictionaryIndex().loadEtymas(pos + 1);
					boolean result = false;
					for(int i = 0; i< DictionaryIndex.currentEtymas.size(); ++ i)//to etyma, add to etyma classified map.
					{
						EtymaVo e = (EtymaVo) DictionaryIndex.currentEtymas.get(i);
						// Etymas of type 1 or 3 are ignored; a card with only those lands in the
						// -1 group.
						if(e.getType() == 1 
								|| e.getType() == 3)
							continue;
						result = true;
						List<WordCardVo> wcs4Et = wcEtyma.get(e.getEtymaId());
						if(wcs4Et == null){
							wcs4Et = new ArrayList<WordCardVo>();
							wcEtyma.put(e.getEtymaId(), wcs4Et);
						}
						// A card with several qualifying etymas is added to each of their groups.
						wcs4Et.add(wc);//add to the map, cache them.
					}
					if(!result)//no etyma,没有词根，加到-1的Key下面
					{
						List<WordCardVo> wcsNow = wcEtyma.get(-1);
						if(wcsNow == null){
							wcsNow = new ArrayList<WordCardVo>();
							wcEtyma.put(-1, wcsNow);
						}
						wcsNow.add(wc);
					}
				}
				//按照词根包含的单词到多少来排序。
				List<Map.Entry<Integer, List<WordCardVo>>> wcEtyList =
						new ArrayList<Map.Entry<Integer,List<WordCardVo>>>(wcEtyma.entrySet());
				// Sorts groups by size, largest first; Collections.sort is stable, so equal-sized
				// groups keep the HashMap's iteration order.
				Collections.sort(wcEtyList, new Comparator<Map.Entry<Integer, List<WordCardVo>>>(){
					//降序排序
					public int compare(Map.Entry<Integer, List<WordCardVo>> max,
							Map.Entry<Integer, List<WordCardVo>> min) {
						List<WordCardVo> wc1 =max.getValue();
						List<WordCardVo> wc2 =min.getValue();
						if(wc1.size() < wc2.size())
							return 1;
						else if(wc1.size() == wc2.size())
							return 0;
						return -1;
					}
				});
				//选出指定数量的
				int countNow = 0;
				List<WordCardVo> finalWC = new ArrayList<WordCardVo>();
				// Whole groups are taken, and the quota is checked only before each group. With a
				// quota of 20 and sizes 15, 8 and 4, it takes 15 then 8 (23) and stops, and a card
				// in two groups is added twice.
				for(Map.Entry<Integer, List<WordCardVo>> m : wcEtyList){
					int key = m.getKey();
					List<WordCardVo> wcs = m.getValue();
					if(key == -1)
						continue;
					if(countNow > choosedCount)
						break;
					for(WordCardVo w : wcs){
						finalWC.add(w);
						++ countNow;
					}
				}
				
				// Cards with no etyma only fill remaining room. With a quota of 20 and 15 already
				// taken, five of them are added.
				List<WordCardVo> wc_noEtyma = wcEtyma.get(-1);
				if(wc_noEtyma != null)
					for(WordCardVo wc : wc_noEtyma){
						if(countNow < choosedCount){
							finalWC.add(wc);
							++ countNow;
						}
						if(countNow > choosedCount)
							break;
					}
				//更新任务到任务表中
				if(finalWC.size() > 0)
				{
					//batch update
					StringBuffer sb = new StringBuffer();
					// Builds a comma-separated wc_id list such as "3,7,9" for a single batch
					// update.
					for(WordCardVo wc : finalWC)
					{
						if(sb.length() > 0)
							sb.append(",");
						sb.append(wc.wc_id);
					}
					wordcardDao.markIdsLearned(MyApplication.currentUser.gu_id, sb.toString());
					// The date is stamped only when something was selected, so an empty result
					// retries on the next refresh.
					RootApplication.preferences.edit().putString("update_wordcard", today).commit();
					
					for(WordCardVo wc : finalWC)
					{
						int id = dictReader.getRank(wc.word_pos);
						//save etyma words
						addWordEtymas(id, id);
					}
				}
			}
			else {
				// Other orders let the DAO mark the quota of cards in that order, and the date is
				// stamped unconditionally.
				wordcardDao.markBatchLearned(MyApplication.currentUser.gu_id, choosedCount, current_order);
				RootApplication.preferences.edit().putString("update_wordcard", today).commit();
				if(etymaRemember == 1){
					List<WordCardVo> wcs6 = wordcardDao.getFinishedCards();
					for(int i = 0; i < wcs6.size(); ++ i)
					{
						int id = dictReader.getRank(wcs6.get(i).word_pos);
						//save etyma words
						addWordEtymas(id, id);
					}
				}
			}//重新生成啦
			// Each etyma key is turned into a source ID through the dictionary index at key minus
			// one, then added as an etyma card source.
			if(etymaRemember == 1){
				//cache etyma wordcards
				DictionaryIndex dictIndex = app.getDictionaryIndex();
				if(etymaWords.size() > 0)
				{
					Set<Map.Entry<Integer, List<Integer>>> entryset = etymaWords.entrySet();
					for(Map.Entry<Integer, List<Integer>> kv : entryset)
					{
						int id = kv.getKey();
						id = dictIndex.getEtyma(id - 1).getSrcId();
						etymaDao.addSource(id);
					}
				}
			}
		}
		wordLibText.setText("词库:");
		wordLibText.append(libName);
		
		// Shown as "learning/total", for example 单词量:35/200个.
		final int wordLearnedCount = wordcardDao.countLearning(MyApplication.currentUser.gu_id);
		wordCountText.setText("单词量:");
		wordCountText.append(String.valueOf(wordLearnedCount));
		wordCountText.append("/");
		wordCountText.append(String.valueOf(learnedCount));
		wordCountText.append("个");
		
		//new words
		int newWordsCount = wordcardDao.countFinished(MyApplication.currentUser.gu_id);//新单词总量
		// Etyma cards counted by countWrong are shown as today's new etymas.
		int newEtymasCount = etymaDao.countWrong();
		newWordsText.setText("今日需新学单词:");
		newWordsText.append(String.valueOf(newWordsCount));
		if(etymaRemember == 1){
			newWordsText.append("个，词根");
			newWordsText.append(String.valueOf(newEtymasCount));
		}
		newWordsText.append("个");
		
		// Both review counts are still zero here, so these two additions leave the totals
		// unchanged; the real due counts are added after they are read.
		int needReviewed = 0; 
		newWordsCount += needReviewed ;
		int needReviewedEtymaCount = 0, needETData = 0; 
		newEtymasCount += needReviewedEtymaCount;
		
		//reviewing words
		needReviewed = wordcardDao.countDueRemember(MyApplication.currentUser.gu_id, dateHelper.getMillis());
		needReviewedEtymaCount = etymaDao.countDueNotWrong(dateHelper.getMillis());
		needETData = needReviewedEtymaCount;
		reviewWordsText.setText("今日需复习单词:");
		reviewWordsText.append(String.valueOf(needReviewed));
		if(etymaRemember == 1){
			reviewWordsText.append("个，词根");
			reviewWordsText.append(String.valueOf(needETData));
		}
		reviewWordsText.append("个");

		// The start button totals are new plus due, for words and etymas separately.
		newWordsCount += needReviewed ;// 复习的单词总量
		newEtymasCount += needETData ;// 词根总量
		
		
		//display it here
		if (newWordsCount <= 0 && newEtymasCount <= 0 && learnedCount > 0)
		{
			if(etymaRemember == 1)
				startButton.setText("加10个单词及其词根");
			else 
				startButton.setText("加10个单词");
		}
		else
		{
			if(etymaRemember == 1)
				startButton.setText("开始背单词及其词根");
			else 
				startButton.setText("开始背单词");
			// For example, 12 words and 3 etymas give "开始背单词及其词根(12 + 3)"; the etyma part is left
			// out when it is zero or etymas are off.
			startButton.append("(");
			startButton.append(String.valueOf(newWordsCount));
			if (etymaRemember == 1){
				if (newEtymasCount > 0)
				{
					startButton.append(" + ");
					startButton.append(String.valueOf(newEtymasCount));
				}
			}
			startButton.append(")");
		}
	}

	
	@Override
	public void runTask(Object... params) {
		
	}
	
	
	/**
	 * Binds views, hides the left and right title-bar buttons, and makes this activity the click
	 * listener. It then syncs the checkboxes from word_card_order, creates etymaWords and converts
	 * two old preference keys to their newer form.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		app = (MyApplication) getApplicationContext();
		context = this.getRootActivity();
		
		setContentView(LayoutRes.activity_wordcard);
		
		
		//set background
		backgroundLayout = (LinearLayout) findViewById(IdRes.background);
		
		//init title bar
		scrollView = (ScrollView) findViewById(IdRes.scrollView);
		firstBkLayout = (LinearLayout) findViewById(IdRes.bkView1);
		secondBkLayout = (LinearLayout) findViewById(IdRes.bkView2);
		titleBarLayout = (RelativeLayout) findViewById(IdRes.titlebar_bg);
		
		titleText = (TextView) findViewById(IdRes.titlebar_center);
		titleText.setText("背单词");
		titleText.setVisibility(View.VISIBLE);
		
		titleLeftButton = (ImageButton) findViewById(IdRes.titlebar_left);
		titleLeftButton.setVisibility(View.INVISIBLE);
		
		titleRightButton = (Button) findViewById(IdRes.titlebar_right);
		titleRightButton.setBackgroundResource(app.getSkin().buttonBackground);
		titleRightButton.setText("");
		titleRightButton.setVisibility(View.GONE);
		
		//词库选择
		wordLibText = (TextView) findViewById(IdRes.textView1);
		wordCountText = (TextView) findViewById(IdRes.textView2);
		libButton = (Button) findViewById(IdRes.button1);
		libButton.setOnClickListener(this);
		
		countButton = (Button) findViewById(IdRes.button2);
		countButton.setOnClickListener(this);
		
		etymaButton = (Button) findViewById(IdRes.btEtymas);
		etymaButton.setOnClickListener(this);
		
		etymaTodayButton = (Button) findViewById(IdRes.btEtymasToday);
		etymaTodayButton.setOnClickListener(this);
		//显示今日背诵单词数量
		newWordsText = (TextView) findViewById(IdRes.textView3);
		reviewWordsText = (TextView) findViewById(IdRes.textView4);
		
		startButton = (Button) findViewById(IdRes.button3);
		startButton.setOnClickListener(this);
		
		moreButton = (Button) findViewById(IdRes.button6);
		moreButton.setOnClickListener(this);
		
		examButton = (Button) findViewById(IdRes.button9);
		examButton.setOnClickListener(this);
		
		jiaoCaiButton = (Button) findViewById(IdRes.button8);
		jiaoCaiButton.setOnClickListener(this);
		
		howToButton = (Button) findViewById(IdRes.button7);
		howToButton.setOnClickListener(this);
		
		wordListButton = (Button) findViewById(IdRes.btWordList);
		wordListButton.setOnClickListener(this);
		
		
		rootCheckBox = (CheckBox) findViewById(IdRes.cbRoot);
		rootCheckBox.setOnClickListener(this);
		orderCheckBox = (CheckBox) findViewById(IdRes.cbOrder);
		orderCheckBox.setOnClickListener(this);
		randomCheckBox = (CheckBox) findViewById(IdRes.cbRandom);
		randomCheckBox.setOnClickListener(this);
		
		// Order 1 is random (the default), 2 is sequential and 3 is by root; exactly one checkbox
		// ends up checked.
		int order = (RootApplication.preferences.getInt("word_card_order", 1));
		if(order == 1)
			randomCheckBox.setChecked(true);
		else 
			randomCheckBox.setChecked(false);
		if(order == 2)
			orderCheckBox.setChecked(true);
		else 
			orderCheckBox.setChecked(false);
		if(order == 3)
			rootCheckBox.setChecked(true);
		else 
			rootCheckBox.setChecked(false);
		//词根 以及 背单词通用map
		etymaWords = new HashMap<Integer, List<Integer>>();
		
		//判断是否选择过词库
		int libChoose = RootApplication.preferences.getInt("WordCardLibChoose", 0);
		// The old key holds an index starting at 1 into the name list, so 2 gives "大学英语六级".
		// Removing the old key makes this conversion run once.
		if (libChoose > 0)
		{
			String[] style = new String[]{"大学英语四级","大学英语六级","专业四级","专业八级","研究生英语入学考试","托福","GRE", "高考", "雅思", "未选择"};
			RootApplication.preferences.edit().putString("WordCardLibChoose_Name", style[libChoose - 1]).remove("WordCardLibChoose").commit();
		}
		//判断是否选择过
		int wordChoose = RootApplication.preferences.getInt("word_count_choose", -1);
		// An old index such as 2 becomes 50 words a day under "word_count_choose_now", and the old
		// key is removed.
		if (wordChoose < 10 && wordChoose > -1)
		{
			int[] count = new int[]{10,20,50,100,150,200, 500};
			RootApplication.preferences.edit().putInt("word_count_choose_now", count[wordChoose]).remove("word_count_choose").commit();
		}
	}
	
	
	/**
	 * Clearing the menu and returning false means no options menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		return false;
	}

	/**
	 * Reports every item as handled without acting on it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return true;
	}
	
	/**
	 * Refreshing on every resume picks up changes made in the activities this screen opens.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		refreshView();
	}

	
	/**
	 * Branches that assign intent fall through to the shared startActivity at the end; dialogs,
	 * checkboxes and unknown IDs return early.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == IdRes.buttonLogin)
		{
			intent = new Intent(context, LoginActivity.class);
		}
		else if (v.getId() == IdRes.button1)//选择词库
		{
			intent = new Intent(context, WordCardLibChooseActivity.class);
		}
		else if (v.getId() == IdRes.button2)//选择每天的学习单词数量
		{
			// Finds the current quota's position to preselect it; an unmatched value such as 30
			// leaves index 0, the 10-a-day entry.
			int index = 0;
			int choose_count = RootApplication.preferences.getInt("word_count_choose_now", 0);
			final int[] intValues = new int[]{10,20,50,100,150,200, 500};
			for(int i = 0; i < intValues.length; ++ i)
			{
				if(choose_count == intValues[i])
				{
					index = i; 
					break;
				}
			}
			final String[] countValues = new String[]{"10个/天","20个/天","50个/天","100个/天","150个/天","200个/天", "500个/天"};
			
			AlertDialog.Builder dlg = new AlertDialog.Builder(context);
			dlg.setCancelable(true);
			dlg.setTitle("选择单词数量");
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// The choice is saved and the label changed at once, without a refreshView, so
					// today's task keeps its old size.
					RootApplication.preferences.edit().putInt("word_count_choose_now", intValues[arg1]).commit();
					countButton.setText(countValues[arg1]);
					arg0.dismiss();
				}
			};
			dlg.setSingleChoiceItems(countValues, index, onClickListener);
			dlg.setNegativeButton("取消", null);
			dlg.show();
			return ;
		}
		else if (v.getId() == IdRes.button3)//背单词
		{
			// A gu_id of zero or less is treated as no signed-in user.
			if (MyApplication.currentUser.gu_id <= 0)
			{
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				return;
			}
			
			WordCardDao dao = new WordCardDao(context);
			EtymaCardDao eDao = new EtymaCardDao(context);
			// Due word cards come first, then due etyma cards when ETYMA_REMEMBER is 1; only when
			// neither exists is a new task created.
			if (dao.countDue(MyApplication.currentUser.gu_id, new DateHelper().getMillis()) > 0)
			{
				//show word card has not been finished.
				intent = new Intent(context, WordCardRememberActivity.class);
				startActivity(intent);
				return;
			}else{
				final int etymaRemember = RootApplication.preferences.getInt("ETYMA_REMEMBER", 2);
				//词根任务有未完成的任务
				if(etymaRemember == 1 &&  eDao.countDue(new DateHelper().getMillis()) > 0)
				{
					//show etyma card has not been finished.
					app.getDictionaryIndex().cachedList.clear();
					intent = new Intent(context, EtymaCardRememberActivity.class);
					startActivity(intent);
					return;
				}else{
					//no task before. create new task.
					int current_order = RootApplication.preferences.getInt("word_card_order", 1);
					// Adds ten cards in the current order, the amount promised by the "add 10"
					// label.
					dao.markBatchLearned(MyApplication.currentUser.gu_id, 10, current_order);
					if(etymaRemember == 1){
						//add etymas here
						DictionaryIndex etymaIndex = app.getDictionaryIndex();
						DictReader dictReader = app.getDictReader();
						// Same etyma source flow as in refreshView, built from the cards just
						// marked.
						etymaWords.clear();
						List<WordCardVo> wcs = dao.getFinishedCards();
						for(int i = 0; i < wcs.size(); ++ i)
						{
							int id = dictReader.getRank(wcs.get(i).word_pos);
							//save etyma words
							addWordEtymas(id, id);
						}
						//cache etyma wordcards
						if(etymaWords.size() > 0)
						{
							Set<Map.Entry<Integer, List<Integer>>> entryset = etymaWords.entrySet();
							for(Map.Entry<Integer, List<Integer>> kv : entryset)
							{
								int id = kv.getKey();
								id = etymaIndex.getEtyma(id - 1).getSrcId();
								eDao.addSource(id);
							}
						}
					}
					// Refreshes the counts; the update date is left as it is, so the daily
					// generation condition is unchanged.
					refreshView();
				}
				return;
			}
		}
		else if (v.getId() == IdRes.button6)
		{
			intent = new Intent(context, WordCardMoreActivity.class);
		}
		else if (v.getId() == IdRes.button7)//如何背单词
		{
			// Opens a bundled asset page in the in-app browser, with an empty share title.
			intent = new Intent(context, Browser.class);
			intent.putExtra("url", "file:///android_asset/howtolearn.html");
			intent.putExtra("title", "怎样背单词");
			intent.putExtra("wx_share_title", "");
		}
		else if (v.getId() == IdRes.button8)//单词教材
		{
			intent = new Intent(context, WordCardJiaoCaiActivity.class);
		}
		else if (v.getId() == IdRes.button9)//单词测验
		{
			intent = new Intent(context, WordCardExamLibActivity.class);
		}
		else if (v.getId() == IdRes.btWordList)//词汇表
		{
			showWordListMenu();
			return;
		}
		else if(v.getId() == IdRes.cbOrder){
			// If the order changes, the user is asked whether to regenerate today's task. The new
			// order and the checkbox states are saved at once whatever the answer.
			int old_order = RootApplication.preferences.getInt("word_card_order", 1);
			if(old_order != 2)
			{
				final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
				dlg.setCancelable(true);
				dlg.setTitle("重新生成今日任务么?");
				dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						WordCardDao dao = new WordCardDao(context);
						EtymaCardDao eDao = new EtymaCardDao(context);
						//remove task from here
						dao.resetLearning(MyApplication.currentUser.gu_id);
						eDao.resetStatus();
						// An empty stored date never equals today's, so the following refreshView
						// regenerates the task in the new order.
						RootApplication.preferences.edit().putString("update_wordcard", "").commit();
						refreshView();
					}
				});
				dlg.setNegativeButton("取消", null);
				dlg.show();
			}
			RootApplication.preferences.edit().putInt("word_card_order", 2).commit();
			randomCheckBox.setChecked(false);
			orderCheckBox.setChecked(true);
			rootCheckBox.setChecked(false);
			return;
		}
		else if(v.getId() == IdRes.cbRandom){
			int old_order = RootApplication.preferences.getInt("word_card_order", 1);
			// Same flow as the sequential checkbox, for order 1.
			if(old_order != 1)
			{
				final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
				dlg.setCancelable(true);
				dlg.setTitle("重新生成今日任务么?");
				dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						WordCardDao dao = new WordCardDao(context);
						EtymaCardDao eDao = new EtymaCardDao(context);
						//remove task from here
						dao.resetLearning(MyApplication.currentUser.gu_id);
						eDao.resetStatus();
						RootApplication.preferences.edit().putString("update_wordcard", "").commit();
						refreshView();
					}
				});
				dlg.setNegativeButton("取消", null);
				dlg.show();
			}
			RootApplication.preferences.edit().putInt("word_card_order", 1).commit();
			orderCheckBox.setChecked(false);
			rootCheckBox.setChecked(false);
			randomCheckBox.setChecked(true);
			return;
		}
		else if(v.getId() == IdRes.cbRoot){
			
			int old_order = RootApplication.preferences.getInt("word_card_order", 1);
			// Same flow as the sequential checkbox, for order 3.
			if(old_order != 3)
			{
				final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
				dlg.setCancelable(true);
				dlg.setTitle("重新生成今日任务么?");
				dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						WordCardDao dao = new WordCardDao(context);
						EtymaCardDao eDao = new EtymaCardDao(context);
						//remove task from here
						dao.resetLearning(MyApplication.currentUser.gu_id);
						eDao.resetStatus();
						RootApplication.preferences.edit().putString("update_wordcard", "").commit();
						refreshView();
					}
				});
				dlg.setNegativeButton("取消", null);
				dlg.show();
			}
			RootApplication.preferences.edit().putInt("word_card_order", 3).commit();
			randomCheckBox.setChecked(false);
			orderCheckBox.setChecked(false);
			rootCheckBox.setChecked(true);
			return;
		}
		else if(v.getId() == IdRes.btEtymas){
			intent = new Intent(context, EtymaListActivity.class);
			// Both etyma buttons open the same list activity, told apart only by words_type 20 or
			// 21.
			intent.putExtra("words_type", 20);
		}else if(v.getId() == IdRes.btEtymasToday){
			intent = new Intent(context, EtymaListActivity.class);
			intent.putExtra("words_type", 21);
		}
		else 
			return;
		// Shared launch for every branch that assigned an intent.
		startActivity(intent);
	}
}
