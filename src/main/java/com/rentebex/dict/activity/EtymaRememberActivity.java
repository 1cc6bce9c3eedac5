/*
 * Runs a multiple-choice quiz over the etyma whose ids arrive in the launching intent, one
 * question per entry of etymaIds. showQuestion fills the question text, either from a sample word
 * that contains the etyma or from the etyma itself. It fills four option views with meanings,
 * exactly one of which is tagged as correct. A tap on an option colours it, records the attempt
 * through EtymaTimesDao, and posts a delayed message to the handler. The handler then either moves
 * on to the next entry or repeats the current one, and the shared position field ties these steps
 * together.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.utils.DateHelper;
import com.rentebex.vo.EtymaVo;
import com.rentebex.vo.WordTimesVo;

import app.db.EtymaTimesDao;
import app.dict.DictReader;
import app.dict.DictionaryIndex;
import app.dict.StatusBarHelper;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import search.ByteSearcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EtymaRememberActivity extends Activity implements OnClickListener{
    public MyApplication app;
	private Context context;
	private TextView titleCenterText;
	private ImageButton titleLeftButton;
	private Button titleRightButton;
	private RelativeLayout titleBarLayout;
	private Button countButton;
	private TextView questionText;
	private TextView meaningText;
	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * Ids of the etyma to quiz, in order, read from the "etymas_array" extra; position indexes
	 * into this array.
	 */
	private int[] etymaIds;
	
	private DictReader dictDao;
	private DictionaryIndex etymaManager;
	private Random random = new Random();
	/**
	 * Four answer views; each tag holds a Boolean set by showQuestion that marks the one correct
	 * choice.
	 */
	private TextView[] optionViews = new TextView[4];
	private LinearLayout backgroundLayout;
	/**
	 * Handles taps on the four answer views: it gives colour feedback, schedules the next display
	 * a second later, and stores one attempt record for the etyma at the current position.
	 */
	OnClickListener optionClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// A pending message 1 or 2 means feedback for this question is still showing, so
			// further taps are ignored until the handler has redrawn the options.
			if(handler.hasMessages(1) || handler.hasMessages(2)){
				return;
			}
			// The tag is always set in showQuestion before any option can be tapped, so it is
			// never null here.
			Boolean isCorrect = (Boolean)v.getTag();
			if(isCorrect){
				v.setBackgroundColor(Color.rgb(0, 128, 0));
				((TextView)v).setTextColor(EtymaRememberActivity.this.getResources().getColor(ColorRes.listtextcolor));
				
				// Message 1 makes the handler advance to position+1 after one second.
				handler.sendEmptyMessageDelayed(1, 1000);
			}
			else{
				v.setBackgroundColor(Color.rgb(128, 0, 0));
				((TextView)v).setTextColor(EtymaRememberActivity.this.getResources().getColor(ColorRes.listtextcolor));
				Vibrator vibrator=(Vibrator) getSystemService(VIBRATOR_SERVICE);
	              //震动100毫秒  
	             vibrator.vibrate(100);
				// Message 2 makes the handler redisplay the same position, with a fresh option
				// order and possibly a different sample word.
				handler.sendEmptyMessageDelayed(2, 1000);
			}
			
			DateHelper dh = new DateHelper();
			long month = dh.getMillis();
			
			// position still refers to the question just answered, because the handler only
			// changes it once the delay has passed.
			int etyma_id = etymaIds[position];
			EtymaVo etyma = etymaManager.getEtyma(etyma_id);
			
		    EtymaTimesDao db = new EtymaTimesDao(context);
			WordTimesVo item = new WordTimesVo();
			item.user_id = MyApplication.currentUser.gu_id;
			item.remember_date = month;
			item.remember_times = 1;
			item.remember_type = isCorrect?1:0;
			item.src_id =  etyma.getSrcId();
			item.r_count = 0;
			item.e_count = 0;
			// Each tap adds one row whose remember_type is 1 for right and 0 for wrong;
			// countBySource in showQuestion later reports the rows stored for this etyma's source
			// id.
			db.addTimes(item);
		}
		
	};
	
	/**
	 * Runs on the main thread, so showQuestion is always called from the UI thread after the
	 * one-second feedback delay.
	 */
	public Handler handler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		
    		switch (msg.what) {
    		case 1:
    			showQuestion(position+1);
    			break;
    		case 2:
    			showQuestion(position);
    			break;
    		}
    		
    		super.handleMessage(msg);
    	}
    	
	};
	
	/**
	 * Draws the question at the given index and stores it in the position field. Past the last
	 * index it shows a toast and closes the activity, so a correct answer on the final question
	 * ends the quiz.
	 */
	private void showQuestion(int position){
		if(position >= etymaIds.length){
			Toast.makeText(context, "恭喜您，完成今天的目标了！", Toast.LENGTH_SHORT).show();
			finish();
			
			return;
		}
		// Resets the colours that optionClickListener changed on the previous question.
		if(app.getSkin().isNightMode()){
			for(int i=0;i<optionViews.length;i++){
				optionViews[i].setBackgroundResource(ColorRes.selectedbackground);
				optionViews[i].setTextColor(this.getResources().getColor(ColorRes.listtextcolor));
			}
		}
		else{		
			for(int i=0;i<optionViews.length;i++){
				optionViews[i].setBackgroundColor(Color.rgb(238, 238, 238));
				
				optionViews[i].setTextColor(Color.BLACK);
			}
		}
		
		this.position = position;
		
		int etyma_id = etymaIds[position];
		EtymaVo etyma = etymaManager.getEtyma(etyma_id);
		
		EtymaTimesDao db = new EtymaTimesDao(context);
		
		// A count of zero or less hides the count button.
		int times = db.countBySource(etyma.getSrcId());
		if(times <= 0){
			countButton.setVisibility(View.GONE);
		}
		else{
			countButton.setText(String.valueOf(times));
			countButton.setVisibility(View.VISIBLE);
		}
		
		boolean showed = false;
		if(etymaManager.etymaWords.size() > 0){
			// etymaWords is keyed by etyma_id+1 and lists word indices; for each word the code
			// loads its etyma list and looks for the entry whose id minus one equals etyma_id.
			List<Integer> a_words = (List<Integer>) etymaManager.etymaWords.get(etyma_id+1);
			if(a_words != null){
				for (Integer i:a_words) {
					etymaManager.loadEtymas(i+1);
					for(EtymaVo etyma_1:(List<EtymaVo>) DictionaryIndex.currentEtymas){
						if(etyma_1.getEtymaId()-1 == etyma_id){
							// subpos minus 10 gives a 1-based position among the word's
							// dot-separated parts; for example, subpos 12 gives offset 2, which
							// selects a_etymas[1].
							int offset = etyma_1.getSubpos()-10;
							if(offset>0){
								ByteSearcher searcher = app.getByteSearcher();
								int word_max_offset = 0;
								if(searcher!=null){
									// The searcher key is the 1-based word index padded to six
									// digits, so word index 41 is looked up as "000042".
									word_max_offset = searcher.findIndex(
									String.format("%06d", i+1).getBytes());		
									if(word_max_offset >= 0){
										String word_etymas = new String(searcher.readAt(word_max_offset));
										String[] a_etymas = word_etymas.split("\\."); 
										if(offset<=a_etymas.length){
											byte[] meaning = this.app.getDictReader().getMeaning(i);
										    String m = new String(meaning);
										    // The meaning is cut at its last "<<", and a "<<" at
										    // index 0 is left in place.
										    int pos = m.lastIndexOf("<<");
										    if(pos>0){
										    	m = m.substring(0,pos);
										    }
										    String etyma_suffix = a_etymas[offset-1];
										        
											questionText.setText(word_etymas+"中的-"+etyma_suffix+"-表示：");
											meaningText.setText(m);
											meaningText.setVisibility(View.VISIBLE);
											
											showed=true;
										}
									}
								}
							}
							// This break leaves only the inner loop, so every later word in
							// a_words is checked as well, and a later match replaces the text set
							// here.
							break;
						}
					}
					
				}			
			}
		}
		
		
		if(!showed){
			// This fallback runs when no sample word was found through etymaWords. us and offsets
			// are read as parallel lists, and only indices whose offset is positive are kept as
			// candidates.
			List<Integer> us = etymaManager.getWordIds(etyma_id, 1, app.getDictReader());
			List<Integer> offsets = etymaManager.getEtymaOffsets(etyma_id, 1, app.getDictReader());
			
			List<Integer> rands = new ArrayList<Integer>();
			for(int i=0;i<offsets.size();i++){
				if(offsets.get(i)>0){
					rands.add(i);
				}
			}
			
			
			if(rands.size()>0){
				showed = true;
			}
			
			int pos = -1;
			int offset = 0;
			if(rands.size()>0)
			{
				// A random candidate is picked; for example, with offsets [0, 3, 2] the candidates
				// are indices 1 and 2.
				int rand_pos = rands.get(random.nextInt(rands.size()));
				pos = us.get(rand_pos);
				offset = offsets.get(rand_pos);
			}
			
			
			if(showed){			
				ByteSearcher searcher = app.getByteSearcher();
				if(searcher!=null){
					int word_max_offset = searcher.findIndex(
					String.format("%06d", pos+1).getBytes());
					if(word_max_offset >= 0){
						String word_etymas = new String(searcher.readAt(word_max_offset));
						String[] a_etymas = word_etymas.split("\\."); 
						// offset must fall in the range 1 to the number of parts; outside that
						// range, or with no searcher or no index entry, showed falls back to
						// false.
						if(offset<=a_etymas.length&&offset > 0){
							byte[] meaning = this.app.getDictReader().getMeaning(pos);
						    String m = new String(meaning);
						    
						    int final_postion = m.lastIndexOf("<<");
							if(final_postion>0){
								m = m.substring(0,final_postion);
							}
							String etyma_suffix = a_etymas[offset-1];
							
							questionText.setText(word_etymas+"中的-"+etyma_suffix+"-表示：");
							meaningText.setText(m);
							meaningText.setVisibility(View.VISIBLE); 
						}
						else{
							showed = false;
						}
					}
					else{
						showed = false;
					}
				}
				else{
					showed = false;
				}
			}
			
		}
		
		// When no sample word can be shown, the etyma's own word is shown and the meaning line is
		// hidden.
		if(!showed)
		{
			questionText.setText(new String(etyma.getWord()));
			meaningText.setVisibility(View.GONE);
		}

		//当前词根加上随机选出的另外三个不重复的选项
		List<Integer> ids = new ArrayList<Integer>(4);
		int index=position;
		boolean exists = false;
		// Builds four distinct indices into etymaIds, with the current position always first. The
		// inner loop keeps drawing until it finds an unused index, so etymaIds must hold at least
		// four entries. For example, position 2 with draws 2, 5, 0, 5, 7 yields [2, 5, 0, 7].
		do{
			ids.add(index);
			exists = false;
			while(ids.size()<4){
				index = random.nextInt(etymaIds.length);
				if(!ids.contains(index)){
					exists = true;
					break;
				}
			}
			
		}
		while(exists);
		
		// Removing a random remaining index for each view shuffles the four choices across the
		// views.
		for(int i=0;i<optionViews.length;i++){
			index = random.nextInt(ids.size());
			int rand_pos = ids.get(index);
			ids.remove(index);
			
			etyma = etymaManager.getEtyma(etymaIds[rand_pos]);
			optionViews[i].setText(new String(etyma.getMeaning()));
			// Only the view whose index equals position is tagged true, so exactly one option is
			// correct.
			optionViews[i].setTag(rand_pos==position);
		}
		
		// The progress bar's maximum is length-1, so the bar is full on the last question while
		// the text reads length/length.
		progressText.setText(position+1+"/"+etymaIds.length);
		progressBar.setProgress(position);
	}
	
    
    @Override
    public void onClick(View v) {
    	if(v.getId() == IdRes.titlebar_left){
    		finish();
    	}
    	else if(v.getId() == IdRes.titlebar_right){
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user id of zero or less closes the quiz before any view is set up.
        if(MyApplication.currentUser.gu_id<=0){
        	this.finish();
        	return;
        }
        
        Bundle bundle = this.getIntent().getExtras();
        etymaIds = bundle.getIntArray("etymas_array");
        app =  (MyApplication)this.getApplication();
        context = this;
		dictDao = app.getDictReader();
		etymaManager = app.getDictionaryIndex();
        setContentView(LayoutRes.activity_etyma_remember);
        

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.setStatusBarTintEnabled(true);
		statusBarHelper.setNavigationBarTintEnabled(false);

        MyApplication application = (MyApplication) getApplicationContext();
		statusBarHelper.setStatusBarTintResource(application.getSkin().titleBarRes);
		getWindow().setNavigationBarColor(ContextCompat.getColor(context, application.getSkin().navigationBarColor));


		backgroundLayout = findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(application.getSkin().getBackgroundRes());
		
		titleBarLayout  = (RelativeLayout) this.findViewById(IdRes.titlebar_bg);
		titleBarLayout.setBackgroundResource(application.getSkin().titleBarRes);
		
		titleCenterText = (TextView) findViewById(IdRes.titlebar_center);
		titleCenterText.setText("请选择正确的答案");
		titleCenterText.setVisibility(View.VISIBLE);
		
        titleLeftButton = findViewById(IdRes.titlebar_left);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(this);
        
        titleRightButton = (Button) findViewById(IdRes.titlebar_right);
        titleRightButton.setBackgroundResource(application.getSkin().buttonBackground);
        titleRightButton.setVisibility(View.GONE);
        titleRightButton.setOnClickListener(this);
              
        this.countButton = (Button)findViewById(IdRes.btn_count);
        countButton.setOnClickListener(this);
        
        questionText = (TextView)findViewById(IdRes.textView1);
        meaningText = (TextView)findViewById(IdRes.textView2);
        optionViews[0] = (TextView)findViewById(IdRes.TextViewa);
        optionViews[1] = (TextView)findViewById(IdRes.TextViewb);
        optionViews[2] = (TextView)findViewById(IdRes.TextViewc);
        optionViews[3] = (TextView)findViewById(IdRes.TextViewd);
        
        for(int i=0;i<optionViews.length;i++){
        	optionViews[i].setOnClickListener(optionClickListener);
        }
        

        this.progressBar = (ProgressBar) findViewById(IdRes.progressBar1);
        this.progressText = (TextView)findViewById(IdRes.TextView3);
        // Must be set before showQuestion(0) so the first setProgress call scales against the
        // right maximum.
        progressBar.setMax(etymaIds.length-1);
        
        showQuestion(0);
        
        // In night mode the question text is recoloured as well; showQuestion only recolours the
        // options.
        if(application.getSkin().isNightMode()){
            for(int i=0;i<optionViews.length;i++){
            	questionText.setTextColor(getResources().getColor(ColorRes.listtextcolor) );
            	
            	optionViews[i].setBackgroundResource(ColorRes.selectedbackground);
            	optionViews[i].setTextColor(getResources().getColor(ColorRes.listtextcolor));
            }
    	}
        
    }
    
    /**
     * Index of the question on screen, written only by showQuestion and read by the handler and
     * the option listener.
     */
    int position ;
}
