/*
 * Runs a flashcard review session over the user's due word cards, showing one word at a time with
 * its meaning, example sentences, root breakdown and note hidden until the user reveals them.
 * onCreate loads due cards from WordCardDao, resets per-day counters, wires the views and calls
 * showCard(0). showCard fills every section from the application's shared dictionary indexes and
 * registers one-shot layout listeners whose measured heights meet in updateLayoutHeights. Grading
 * buttons in onClick update the card's counters and save it, then either schedule its next review
 * date and advance, or move it a random number of places later in the in-memory list and show
 * whatever card now sits at the current index. playWordSound plays a cached pronunciation file,
 * downloading it when missing and falling back to text-to-speech when the download fails.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.android.ui.ObservableScrollView;
import com.rentebex.utils.DateHelper;
import com.rentebex.utils.Md5Util;
import com.rentebex.utils.NetworkUtils;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.EtymaVo;
import com.rentebex.vo.SentenceVO;
import com.rentebex.vo.WordCardVo;
import com.rentebex.vo.WordTimesVo;

import app.dict.DictReader;
import app.dict.DictionaryIndex;
import app.dict.StatusBarHelper;

import search.ByteSearcher;
import search.SentenceIndex;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parser.SentenceParser;

import app.db.WordCardDao;
import app.db.WordTimesDao;

import app.res.ColorRes;
import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

import net.DownloadTask;

import app.ui.translate.TranslateDialog;

public class WordCardRememberActivity extends Activity implements View.OnClickListener
,ObservableScrollView.ScrollViewListener  {

	private LinearLayout backgroundLayout;
	
	private RelativeLayout titleBar;
	private TextView titleText;
	private ImageButton leftButton,rightButton;
	private TextView wordText,phoneticText,meaningText,etymaText,sentenceText,labelText;
	
	private ProgressBar progressBar;
	private TextView progressText;
	
	private View divider;
	private RelativeLayout answerLayout;
	private ObservableScrollView scrollView;
	private ImageButton speakButton,detailButton,noteButton;
	private Button rememberButton,fuzzyButton,forgetButton;
    
	/**
	 * 0 while the answer sections are hidden and 1 once revealed; the three grading buttons read
	 * it so their first tap only reveals and their second tap records the grade.
	 */
	private int answerState;

	String currentWord;
	private Random random = new Random();
	/**
	 * currentIndex and currentCard track the card on screen; the grading branches read both to
	 * update counters and to pick the next index.
	 */
	int currentIndex;
	WordCardVo currentCard;
	/**
	 * Due WordCardVo objects for this session, reordered in place when a card is not yet learned;
	 * each removal is paired with an insert, so the size stays fixed and the progress bar maximum
	 * set in onCreate stays valid.
	 */
	private List wordCards;

	private DictReader wordDictionary;
	
	private SentenceIndex translationIndex;
	private SentenceIndex sentenceIndex;
	private ByteSearcher explanationIndex;
	private DictionaryIndex etymaManager;
	
	private WordCardDao wordCardDao;
	
	private TextToSpeech tts;
	
	private String audioPath;
	/**
	 * Highlight colour for the headword inside sentences and translations.
	 */
	int greenColor = Color.rgb(0, 128, 77);
	/**
	 * Heights in pixels, where -1 means not yet measured for the current card; hideThreshold is
	 * the scroll offset at or beyond which onScrollChanged2 hides the label.
	 */
	private int meaningHeight=-1,sentenceHeight=-1,etymaHeight=-1,scrollHeight=-1,labelHeight=-1,hideThreshold=0;

	public MyApplication app;
	private Context context;

	/**
	 * Builds a span for one space-separated token; on tap it reads the clicked range back from the
	 * TextView selection, which LinkMovementMethod sets to the span bounds, and opens the
	 * translate dialog for the first run of letters and hyphens in it.
	 */
	private ClickableSpan newWordSpan() {
		ClickableSpan ss = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				TextView textView = (TextView) widget;
				// 获取用户所点击单词的起始标记
				int start = textView.getSelectionStart();
				int end = textView.getSelectionEnd();

				// 获取该单词
				String w = textView.getText().subSequence(start, end)
						.toString();

				// 判断该字符
				Pattern p = Pattern.compile("\\b[A-Za-z-]+\\b");
				Matcher m = p.matcher(w);
				ArrayList<String> list = new ArrayList<String>();
				// Only the first match is kept, e.g. a token "well-known," yields "well-known",
				// while "42" has no match and the tap is ignored.
				if (m.find()) {
					w = m.group();
				} else
					w = "";

				w = w.trim();

				if (w.length() <= 0)
					return;

				showWordDialog(w);

			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Keeps the tappable words looking like plain text.
				ds.setUnderlineText(false);
			}
		};
		return ss;
	}
	
	/**
	 * Returns every position of c in text in ascending order, e.g. "go on now" with ' ' gives [2,
	 * 5]; the array is empty when c is absent.
	 */
	public static Integer[] indexesOf(String text, char c) {

	    int pos = text.indexOf(c, 0);
	    List<Integer> indexList = new ArrayList<Integer>();

	    while (pos != -1) {
	        indexList.add(pos);
	        pos = text.indexOf(c, pos + 1);
	    }

	    Integer[] indexes = indexList.toArray(new Integer[]{});

	    return indexes;
	}
	
    /**
     * One-shot listener registered by showCard: it removes itself so it fires for a single layout
     * pass, stores the meaning view height and lets updateLayoutHeights try to finish.
     */
    ViewTreeObserver.OnGlobalLayoutListener meaningLayoutListener  =  new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			ViewTreeObserver obs = meaningText.getViewTreeObserver();
			obs.removeGlobalOnLayoutListener( this );
			
			meaningHeight = meaningText.getHeight();
			updateLayoutHeights();
		}
	  };

    /**
     * Same one-shot pattern for the sentence view, registered only after its text has been filled.
     */
    ViewTreeObserver.OnGlobalLayoutListener sentenceLayoutListener  =  new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			ViewTreeObserver obs = sentenceText.getViewTreeObserver();
			obs.removeGlobalOnLayoutListener( this );
			
			sentenceHeight = sentenceText.getHeight();
			updateLayoutHeights();
		}
	  };
	  
    /**
     * Same one-shot pattern for the root and note view; registered only when that section has
     * content.
     */
    ViewTreeObserver.OnGlobalLayoutListener etymaLayoutListener  =  new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			ViewTreeObserver obs = etymaText.getViewTreeObserver();
			obs.removeGlobalOnLayoutListener( this );
			
			etymaHeight = etymaText.getHeight();
			
			updateLayoutHeights();
		}
	  };
	  
	  // Stretches the sentence area to fill the scroll view once all heights are measured
	  private void updateLayoutHeights(){
		  // Each listener calls in, so this returns early until the meaning, etyma, sentence and
		  // scroll view heights are all known for the current card; labelHeight is not checked
		  // here.
		  if(meaningHeight==-1) return;
		  if(etymaHeight==-1) return;
		  if(sentenceHeight==-1) return;
		  if(scrollHeight==-1) return;
		  
		  labelText.setVisibility(View.GONE);
		  
		  // Worked example: meaning 600 and sentence 500 with 1dp as 3 px give top 1103; with
		  // scroll 1000 and etyma 200, h is -303 and hideThreshold is 303 - 200 + labelHeight, so
		  // 153 for a 50 px label.
		  int top = meaningHeight+sentenceHeight+NetworkUtils.dpToPx(context, 1.0f);
		  int h = scrollHeight - (top + etymaHeight);
		  hideThreshold = -h-etymaHeight+labelHeight;
		  // When the content is shorter than the scroll view, the sentence view absorbs the spare
		  // pixels, e.g. scroll 1000, top 503 and etyma 400 give h 97, so the sentence height
		  // becomes sentenceHeight + 97.
		  if(h>0){
			  //resize
			  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)sentenceText.getLayoutParams();
			  params.height = sentenceHeight+h;
			  sentenceText.setLayoutParams(params);
		  }
		  else if(etymaHeight==0){
			  labelText.setVisibility(View.GONE);
		  }
		  else {
			  
			  // When meaning and sentences alone overflow the scroll view, the label is set
			  // INVISIBLE so the reveal in onClick can show it; the GONE set at the top of this
			  // method would keep it hidden, because onClick only promotes INVISIBLE views.
			  if(scrollHeight-top<0){
				  labelText.setVisibility(View.INVISIBLE);
				  
			  }
		  }
	  }


	@SuppressWarnings("deprecation")
	private void showCard(int index){

		// Passing the last index is how a session ends: a completion toast, then the activity
		// closes; advancing after the last card's successful grade lands here.
		if(index>=wordCards.size()){
        	Toast.makeText(context, "恭喜您，完成今天的目标了！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Each card starts at the top of the scroll view.
		scrollView.scrollTo(0, 0);
		
		currentIndex = index;
		currentCard = (WordCardVo)wordCards.get(index);
		
		// A card that has failed before but not yet today gets the "斩" label on the fuzzy button,
		// which turns that button into a one-tap dismiss in onClick.
		if(currentCard.e_count>0&&currentCard.today_ecount<=0){
			fuzzyButton.setText("斩");
		}
		else fuzzyButton.setText("模糊");
		
		currentWord = currentCard.wc_word;
		
		// Converts word_pos into the id used by the dictionary lookups below, the flag table and
		// the six-digit keys built from wordId + 1.
		int wordId = app.getDictReader().getRank(currentCard.word_pos);
		
		wordText.setText(currentWord);
    	phoneticText.setText(currentCard.wc_phone);
    	
    	// Heights are reset so updateLayoutHeights waits for fresh measurements; scrollHeight is
    	// kept from onCreate.
    	sentenceHeight=-1;
    	etymaHeight=-1;
    	 meaningHeight=-1;

    	// Answer sections start INVISIBLE rather than GONE, so they still take part in layout and
    	// can be measured before being revealed.
    	meaningText.setVisibility(View.INVISIBLE);
    	etymaText.setVisibility(View.INVISIBLE);
    	sentenceText.setVisibility(View.INVISIBLE);
    	divider.setVisibility(View.INVISIBLE);
    	meaningText.setText(currentCard.wc_meaning);
    	
    	meaningText.getViewTreeObserver().addOnGlobalLayoutListener(meaningLayoutListener );
    	
    	// Undoes any stretch applied by updateLayoutHeights for the previous card before measuring
    	// again.
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)sentenceText.getLayoutParams();
    	params.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
    	sentenceText.setLayoutParams(params);
    	
    	byte[] word = this.wordDictionary.getWord(wordId);
    	sentenceText.setText("");
    	// Sentence sources are tried in order, each only when the previous one had no entry:
    	// sentence index, translation index, explanation index, then the application's example
    	// searcher.
    	if(word!=null){
    		boolean displaySentence = false;
			if(sentenceIndex!=null) {
				
				int par  = sentenceIndex.findIndex(word);
				if(par>=0){
					displaySentence= true;
					
	            	byte[] senc =  sentenceIndex.readAt(par);
	                String content="";
	                SentenceParser sParser;
	                try {
	        			content=new String(senc,"utf-8");
	        			// Carriage returns become HTML breaks before SentenceParser reads the
	        			// record.
	        			content = content.replaceAll("\r", "</br>");

	        			sParser = new SentenceParser();
	                    sParser.parse(content);
	                    
	        			if(sParser.sentences!=null&&sParser.sentences.size()>0){
	        				sentenceText.setText("");
	        				for(int i=0;i<sParser.sentences.size();i++)
	        				{
	        					SentenceVO s = (SentenceVO) sParser.sentences.get(i);

		                    	// The English sentence is shown with characters s to s+l in green;
		                    	// its translation follows on the next line.
		                    	SpannableStringBuilder builder = new SpannableStringBuilder(s.e);
		                    	ForegroundColorSpan colorSpan = new ForegroundColorSpan(greenColor);
		                    	
		    					builder.setSpan(colorSpan, s.s, s.s+s.l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    					sentenceText.append(builder);
		    					sentenceText.append("\n");
	                    		
	        					// A non-negative sc marks a highlighted range in the translation,
	        					// e.g. c "abcdef" with sc 2 and lc 3 gives gray "ab", green "cde",
	        					// gray "f"; otherwise the whole translation is gray.
	        					if(s.sc>=0){
		    						
		    						String s1 = s.c.substring(0,s.sc);
		    						String s2 = s.c.substring(s.sc,s.sc+s.lc);
		    						String s3 = s.c.substring(s.sc+s.lc);
		    						
		    						builder = new SpannableStringBuilder(s1);
		    						colorSpan = new ForegroundColorSpan(Color.GRAY);
		    						builder.setSpan(colorSpan, 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    					sentenceText.append(builder);

		    						builder = new SpannableStringBuilder(s2);
		    						colorSpan = new ForegroundColorSpan(greenColor);
		    						builder.setSpan(colorSpan, 0, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    					sentenceText.append(builder);
		    						
		    						builder = new SpannableStringBuilder(s3);
		    						colorSpan = new ForegroundColorSpan(Color.GRAY);
		    						builder.setSpan(colorSpan, 0, s3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    					sentenceText.append(builder);	
		    					}
		    					else{
		    						builder = new SpannableStringBuilder(s.c);
		    						colorSpan = new ForegroundColorSpan(Color.GRAY);
		    						builder.setSpan(colorSpan, 0, s.c.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    					sentenceText.append(builder);
		    					}
	                    		sentenceText.append("\n\n");
	        				}

		    				// WORD_CARD_TRANSLATE defaults to 1, which makes each word of the
		    				// sentences tappable for lookup.
		    				int w =  RootApplication.preferences.getInt("WORD_CARD_TRANSLATE", 1);
		    				if(w==1){
								sentenceText.setMovementMethod(LinkMovementMethod.getInstance());
		                         linkifyWords(sentenceText);
		    				}

	        			}
	                      
	        			
	        		} catch (UnsupportedEncodingException e) {
	        			e.printStackTrace();
	        		}
	                catch(Exception ex){
	                	ex.printStackTrace();
	                }

	            	
				}

			}
    			
			// Same parsing and rendering as the sentence index, used only when that index is
			// absent or has no entry for the word.
			if(displaySentence==false&& (translationIndex!=null) ) {
				
				int par  = translationIndex.findIndex(word);
				if(par>=0){
					displaySentence= true;
					
	            	byte[] senc =  translationIndex.readAt(par);
	                String content="";
	                SentenceParser sParser;
	                try {
	        			content=new String(senc,"utf-8");
	        			content = content.replaceAll("\r", "</br>");
	
	        			sParser = new SentenceParser();
	                    sParser.parse(content);
	                    
	        			if(sParser.sentences!=null&&sParser.sentences.size()>0){
	        				sentenceText.setText("");
	        				for(int i=0;i<sParser.sentences.size();i++)
	        				{
	        					SentenceVO s = (SentenceVO) sParser.sentences.get(i);

		                    	SpannableStringBuilder builder = new SpannableStringBuilder(s.e);
		                    	ForegroundColorSpan colorSpan = new ForegroundColorSpan(greenColor);
		                    	
		    					builder.setSpan(colorSpan, s.s, s.s+s.l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    					sentenceText.append(builder);
		    					sentenceText.append("\n");
	                    		
	        					if(s.sc>=0){
		    						
		    						String s1 = s.c.substring(0,s.sc);
		    						String s2 = s.c.substring(s.sc,s.sc+s.lc);
		    						String s3 = s.c.substring(s.sc+s.lc);
		    						
		    						builder = new SpannableStringBuilder(s1);
		    						colorSpan = new ForegroundColorSpan(Color.GRAY);
		    						builder.setSpan(colorSpan, 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    					sentenceText.append(builder);
	
		    						builder = new SpannableStringBuilder(s2);
		    						colorSpan = new ForegroundColorSpan(greenColor);
		    						builder.setSpan(colorSpan, 0, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    					sentenceText.append(builder);
		    						
		    						builder = new SpannableStringBuilder(s3);
		    						colorSpan = new ForegroundColorSpan(Color.GRAY);
		    						builder.setSpan(colorSpan, 0, s3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    					sentenceText.append(builder);	
		    					}
		    					else{
		    						builder = new SpannableStringBuilder(s.c);
		    						colorSpan = new ForegroundColorSpan(Color.GRAY);
		    						builder.setSpan(colorSpan, 0, s.c.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    					sentenceText.append(builder);
		    					}
	                    		sentenceText.append("\n\n");
	        				}

		    				int w =  RootApplication.preferences.getInt("WORD_CARD_TRANSLATE", 1);
		    				if(w==1){
								sentenceText.setMovementMethod(LinkMovementMethod.getInstance());
		                         linkifyWords(sentenceText);
		    				}

	        			}
	                      
	        			
	        		} catch (UnsupportedEncodingException e) {
	        			e.printStackTrace();
	        		}
	                catch(Exception ex){
	                	ex.printStackTrace();
	                }
	
	            	
				}
	
			}
			
			if(displaySentence==false){
				// Tried only when bit 0x400 of the word's flags is set; the key is wordId + 1
				// padded to six digits, e.g. wordId 41 gives "000042".
				if((this.wordDictionary.flags[wordId]& 0x400)!=0&&explanationIndex!=null){

					String number = String.format("%06d", wordId+1);
					int par   = explanationIndex.findIndex(number.getBytes());
					if(par>=0){
						String content = new String(explanationIndex.readAt(par));
						
						// The part after the first "----" is split on <br>; item 1 is shown, plus
						// item 2 when there are three or more items, and with a single item this
						// source is skipped.
						String[] items = content.split("----");
						items = items[1].split("<br>");
						if(items.length>1){
							sentenceText.setText("");
							
							String text = "";
							if(items.length==2){
								
								text = items[1];
								
							}
							else{
								text = items[1]+"\n"+items[2];
							}
							sentenceText.setText(text, TextView.BufferType.SPANNABLE);
	
							int w =  RootApplication.preferences.getInt("WORD_CARD_TRANSLATE", 1);
				              if(w==1){
	
				                  sentenceText.setMovementMethod(LinkMovementMethod.getInstance());
				                  linkifyWords(sentenceText);
				              }
				              displaySentence = true;
						}
				
					}
				}
			}
			
			if(displaySentence==false){
				// Last source: the example record is shown as is, with <br> turned into newlines.
				ByteSearcher examples1  = app.getExampleSearcher();
				if(examples1!=null) {
					int par  = examples1.findIndex(word);
					if(par>=0) {
						try{
							byte[] ary =  examples1.readAt(par);
							String meaning = "";
							try {
								meaning = new String(ary,"utf-8");
								meaning = meaning.replaceAll("<br>", "\n");
								
								sentenceText.setText(meaning, TextView.BufferType.SPANNABLE);
								
					            int w =  RootApplication.preferences.getInt("WORD_CARD_TRANSLATE", 1);
					              if(w==1){
		
					                  linkifyWords(sentenceText);
					                  sentenceText.setMovementMethod(LinkMovementMethod.getInstance());
					              }	} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
	
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
	
	
					}
				}
			}
			
    	}
    	
    	// Registered after the sentence text is final, so the measured height matches what is
    	// shown.
    	sentenceText.getViewTreeObserver().addOnGlobalLayoutListener(sentenceLayoutListener );
    	
    	etymaText.setText("");
    	
    	boolean hasEtymas = false;
    	ByteSearcher etymas = app.getByteSearcher();
    	if(etymas!=null){
    		
    		// Only the presence of this six-digit key decides whether the root section is built.
    		int par   = etymas.findIndex(String.format("%06d", wordId+1).getBytes());
    		if(par>=0){
    			hasEtymas=true;
        		labelText.setText("词根分解:");
    		}
    	}
    	
		if(hasEtymas){
			etymaText.append("词根分解:\n");
			// loadEtymas is keyed by wordId + 1, the same one-based form as the key checked above.
			etymaManager.loadEtymas(wordId+1);
				
			// loadEtymas fills the shared static DictionaryIndex.currentEtymas list that this loop reads.
			for(int i = 0; i< DictionaryIndex.currentEtymas.size(); i++){
				EtymaVo syy = (EtymaVo) DictionaryIndex.currentEtymas.get(i);
				
				// Ids above 10000 point at dictionary entries: word and meaning are read at id -
				// 12589 and the meaning is trimmed, e.g. "英[x]美[y]n. foo<<z>>" becomes "n. foo".
				if(syy.getEtymaId()>10000){
					
					syy.setWord(this.wordDictionary.getWord(syy.getEtymaId()-12589));
					
					byte[] meaning = this.wordDictionary.getMeaning(syy.getEtymaId()-12589);
					String m = new String(meaning);
					// The trailing segment is cut only when "<<" starts after position 0.
					if(m.endsWith(">>")){
						int pos = m.lastIndexOf("<<");
						if(pos>0)
							m = m.substring(0,pos);
					}
					if(m.startsWith("英[")){
						int idx = m.indexOf("]")+1;
				if(idx>0)
					m = m.substring(idx);
					}
					
					if(m.startsWith("美[")){
						int idx = m.indexOf("]")+1;
				if(idx>0)
					m = m.substring(idx);
					}
					
					syy.setMeaning(m.getBytes());
				}
				

            	// Each root is listed as a tappable word followed by its HTML meaning on an
            	// indented line.
            	final String word1 = new String(syy.getWord());
    			etymaText.append("  ");
            	SpannableString content = new SpannableString(word1);
                 ClickableSpan clickSpan = new ClickableSpan() {

    				 private EtymaVo etyma = syy;
					@Override
					public void onClick(View widget) {

						//etymas in dict
						Intent intent;
						// Dictionary-backed roots open the word page at the same id - 12589
						// offset; other roots open the root's word list with the id made
						// zero-based.
						if(etyma.getEtymaId()>10000){
							 intent = new Intent(context, WordMeaning.class);
							 int src = etyma.getEtymaId()-12589;
				             intent.putExtra("wordId", src);
				             intent.putExtra("insertIntoDao", true);
				             intent.putExtra("meaningType", 8);
						}
						else 
						{
							intent = new Intent(context, EtymaWordsActivity.class);		
				             intent.putExtra("etymaId", etyma.getEtymaId()-1);
						}

						startActivity(intent);
					}
	
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
	
						  // Link colour follows the skin: green in night mode, blue otherwise.
						  if(app.getSkin().isNightMode())
		                  {
		   					ds.setColor(Color.rgb(0, 128, 77));
		                  }
		                  else
		                  {
		   					ds.setColor(Color.BLUE);
		                  }
		
						
						ds.setUnderlineText(true);
					}
					
				};
				
				content.setSpan(clickSpan, 0, word1.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// A transparent highlight stops the tapped span from being painted with the
				// selection colour.
				etymaText.setHighlightColor(Color.TRANSPARENT);
				etymaText.append(content);
				etymaText.setMovementMethod(LinkMovementMethod.getInstance());
				
				etymaText.append("\n");

				etymaText.append("    ");

				etymaText.append(Html.fromHtml(new String(syy.getMeaning())));
				etymaText.append("\n");

				
			}
			
		
		}
			
    	
    	String explanation = null;
    	ByteSearcher explans = app.getNoteSearcher();
    	int par;
    	// The note record is parsed with the same SentenceParser, but only its description is
    	// used; a parse exception is printed and the description is still read.
    	if(explans!=null && (par = explans.findIndex(word))>=0){
                String content="";
                byte[] word1 =  explans.readAt(par);
				try {
					content=new String(word1,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
                
                content = content.replaceAll("\r", "</br>");
                SentenceParser reader = new SentenceParser();
                try
                {
                    reader.parse(content);
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                }

                explanation = reader.description;
    	}
    	
    	boolean hasExplanation = !StringUtils.isEmpty(explanation);
    	// With no root section, the label names the note instead, and hasEtymas is reused to mean
    	// that the lower section has content.
    	if(!hasEtymas && hasExplanation){
    		labelText.setText("说明:");
    		hasEtymas = true;
    	}
    	if(hasExplanation){
        	if(etymaText.getText().length()>0){
        		etymaText.append("\n\n");
        	}
        	etymaText.append("说明:\n");
        	etymaText.append("  ");
        	etymaText.append(explanation);
    	}
    	
    	// When the lower section is empty its height counts as 0 and the view becomes GONE, so the
    	// reveal in onClick leaves it hidden.
    	if(hasEtymas){
	    	etymaText.getViewTreeObserver().addOnGlobalLayoutListener(etymaLayoutListener );
    	}
    	else
    	{
    		etymaHeight = 0;
    		updateLayoutHeights();
    		
    		etymaText.setVisibility(View.GONE);
    	}
    	
    	
    	// Example: 20 cards on index 0 show "1/20" with bar 0 of max 19; the last card fills the
    	// bar.
    	progressText.setText((index+1)+"/"+wordCards.size());
    	progressBar.setProgress(index);
    	
		// AUTO_WORD_SOUND defaults to 1, playing each card's word as it appears.
		int w2 =  RootApplication.preferences.getInt("AUTO_WORD_SOUND", 1);
		if(w2==1)

    	playWordSound(currentWord);
    	
	}

	
    @SuppressWarnings("deprecation")
	private synchronized void playWordSound(final String word){
    	
    	if(word==null) return;
		
		// The word's lowercased first letter is a path segment of both source URLs, and the cache
		// name is the hash of the full URL, so one word always maps to the same file name per
		// source.
		String h = word.substring(0,1).toLowerCase();
		String path1 ="http://sound1.example:81/"+"dictmp3"+"/"+h+"/"+word+".mp3";
		try {
			audioPath = RootApplication.soundDir+"/"+Md5Util.md5(path1.getBytes());
		} catch (Exception e1) {
			e1.printStackTrace();
			audioPath = "";
		}
		
		if(StringUtils.isEmpty(audioPath)){
        	Toast.makeText(getBaseContext(), "未知错误", Toast.LENGTH_SHORT).show();
        	return;
		}
		
		boolean downloadSuccess = new File(audioPath).exists();
		
       	// When the first cache file is absent, path1 and audioPath switch to the second source,
       	// and the download below uses that pair.
       	if(!downloadSuccess){
    		path1 = "http://sound2.example/"+"dictmp3"+"/"+h+"/"+word+".mp3";
    		try {
				audioPath = RootApplication.soundDir+"/"+Md5Util.md5(path1.getBytes());
			} catch (Exception e1) {
				e1.printStackTrace();
				audioPath = "";
			}
    		
    		if(StringUtils.isEmpty(audioPath)){
            	Toast.makeText(getBaseContext(), "未知错误", Toast.LENGTH_SHORT).show();
            	return;
    		}
    		
    		downloadSuccess = new File(audioPath).exists();
    	}
       	
		if(!downloadSuccess){
			// With no cached file and no network, the user is told and the method stops without
			// the text-to-speech fallback.
			if(!NetworkUtils.isNetworkAvailable(context)){
	        	Toast.makeText(getBaseContext(), "无法连接到语音服务器.", Toast.LENGTH_SHORT).show();
	        	return;
			}
		}	
		else {
			// One MediaPlayer is kept for the activity; reset returns it to idle so a new data
			// source can be set.
			if(mediaPlayer==null)
				mediaPlayer= new MediaPlayer();
			else {
				mediaPlayer.reset();
			}
			
			
			FileInputStream is = null;
			try {

				
				is = new FileInputStream(audioPath);
				// The stream is closed once setDataSource returns; prepare runs synchronously
				// before start begins playback.
				try {
					mediaPlayer.setDataSource(is.getFD());
				} finally {
					is.close();
				}
				
				mediaPlayer.prepare();
				mediaPlayer.start();
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			
			
			
		}
		
		if(!downloadSuccess){
    		
    		// Copies are taken because audioPath is a field that a later call can overwrite before
    		// the download finishes.
    		final String path = path1;
    		final String soundPath = audioPath;
			
	        DownloadTask task = new DownloadTask(context, false){

				@Override
				public void onResult(Integer result) {
					// A result of 1 plays the downloaded file the same way as the cached path; any
					// other result speaks the word, but only if the speech engine initialised with
					// English.
					if(result==1){
						
						if(mediaPlayer==null)
							mediaPlayer= new MediaPlayer();
						else {
							mediaPlayer.reset();
						}
						
						
						FileInputStream is = null;
						try {

							
							is = new FileInputStream(soundPath);
							try {
								mediaPlayer.setDataSource(is.getFD());
							} finally {
								is.close();
							}
							
							mediaPlayer.prepare();
							mediaPlayer.start();
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					
						
						
					}

					else{
						// download failed, fall back to text-to-speech
						if(tts!=null){
							tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, null);
						}
					}

				}
	        	
	        };
	        // The download runs quietly, with no progress dialog and no error messages.
	        task.showProgress = false;
	        task.showErrors = false;
	        task.savePath = audioPath;
	        task.url = path;
	        
	        task.start();
		}
    	
    }
    
	MediaPlayer mediaPlayer = null;

	@Override
	public void onScrollChanged2(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		
		// Once the scroll reaches hideThreshold the label becomes GONE and stays hidden for this
		// card, since the reveal only promotes INVISIBLE views.
		if(this.hideThreshold<=y) {
			labelText.setVisibility(View.GONE);
		}
		
	}
	
    /**
     * Makes each space-separated token a separate clickable span, e.g. "go on now" gets spans
     * [0,2), [3,5) and [6,9); the cast needs a Spannable buffer, which callers get by appending
     * spans or by BufferType.SPANNABLE.
     */
    public void linkifyWords(TextView textView) {

        Spannable spannable = (Spannable) textView.getText();
        String textString = textView.getText().toString().trim();
        Integer[] indexes = indexesOf(textString, ' ');

        int start = 0;

        for (int k = 0; k <= indexes.length; k++) {

        	ClickableSpan newWordsSpan = newWordSpan();
            int end = k < indexes.length ? indexes[k] : spannable.length();
            spannable.setSpan(newWordsSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + 1;
        }

    }    

    

    /**
     * Opens TranslateDialog for the tapped word with sectionIndex set to -1.
     */
    public void showWordDialog(String word) {
    	
    		TranslateDialog dialog = new TranslateDialog(WordCardRememberActivity.this);

            dialog.word=word;
            dialog.sectionIndex = -1;

            dialog.show();

	             
    }	
    
	@Override
	public void onClick(View arg0) {
		// Leaving keeps earlier grades, because each grade is written through wordCardDao as it
		// happens.
		if(arg0.getId()==IdRes.titlebar_left){
			finish();
			
		}
		
		else if(arg0.getId()==IdRes.titlebar_right)
	    {
	    	Intent intent = new Intent(context, UpSuggestionActivity.class);
	    	intent.putExtra("type", 2);
	    	intent.putExtra("word", currentWord);
	    	startActivity(intent);
	    	
	    }
		else if(arg0.getId()==IdRes.textView7) {
			scrollView.post(new Runnable() { 
				  @Override 
				  public void run() { 
					  scrollView.fullScroll(View.FOCUS_DOWN); 
				  } 
				}); 	
			
		}
		else if(arg0.getId()==IdRes.button1) {
			
				playWordSound(currentWord);

			
		}
		else if(arg0.getId()==IdRes.RelativeLayout) {
			
			meaningText.setVisibility(View.VISIBLE);
			sentenceText.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			if(	etymaText.getVisibility()==View.INVISIBLE)
				etymaText.setVisibility(View.VISIBLE);
			if(labelText.getVisibility()==View.INVISIBLE) {
				labelText.setVisibility(View.VISIBLE);
			}
			
			answerState=1;
		}
		else if(arg0.getId()==IdRes.button2) {
			
			 Intent intent = new Intent(context, WordMeaning.class);	
             intent.putExtra("wordId", currentCard.word_pos);
             intent.putExtra("insertIntoDao", false);
             intent.putExtra("meaningType", 7);
             startActivity(intent);
			
		}
		else if(arg0.getId()==IdRes.button3) {
			
			Intent intent = new Intent(context, WordNoteActivity.class);		
            intent.putExtra("wordId", currentCard.word_pos+1);
            intent.putExtra("word", currentWord);
            startActivity(intent);
		}
		else if(arg0.getId()==IdRes.button4) {
			
			// First tap reveals, second tap grades the card as remembered.
			if(answerState==0){
				answerState=1;
	  			meaningText.setVisibility(View.VISIBLE);
				sentenceText.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
				if(	etymaText.getVisibility()==View.INVISIBLE)
					etymaText.setVisibility(View.VISIBLE);
				if(labelText.getVisibility()==View.INVISIBLE) {
					labelText.setVisibility(View.VISIBLE);
				}
			}
			else {
				answerState=0;

				long currenttime = new DateHelper().getMillis();
				currentCard.today_rcount++;
				currentCard.today_count++;
				currentCard.r_count++;
				currentCard.t_count++;
				currentCard.rem_date=currenttime;

				
				int w = currentIndex;
				// The card advances only when today's remembered grades exceed today's error
				// count; forget adds 2 to today_ecount, so after one forget the card needs three
				// remembered grades that day, the first two reinserting it.
				if(currentCard.today_rcount>currentCard.today_ecount){
					
					// f is the interval in days. With no errors today remember_times grows by one;
					// after an error today a level below 4 resets to 0 with half a day, and a
					// level of 4 or more restarts at 1 with one day.
					float f =  1;
					if(currentCard.today_ecount<=0) {
						
						currentCard.remember_times++;
					}
					else {
						if(currentCard.remember_times<4){
							currentCard.remember_times=0;
							f = 0.5f;
						}
						else {
							currentCard.remember_times=1;
							f = 1f;
						}
					}
					
					// The level then picks the interval: 1, 2, 3 or 4 days for levels 1 to 4 and 5
					// days above that, e.g. level 3 gives next_date = now + 3 * 86,400,000 ms.
					if(currentCard.remember_times==1){
					}
					else if(currentCard.remember_times==2){
						f=2f;
					}
					else if(currentCard.remember_times==3){

						f=3f;
					}
					else if(currentCard.remember_times==4){
						f=4f;

					}
					else{
						// a reset card keeps its half-day interval
						if(currentCard.remember_times==5||currentCard.remember_times==6||f!=0.5f)
							f=5f;
					}
					
					
					currentCard.next_date = (long)(currenttime + f*24*60*60*1000);
					currentCard.wc_status=1;
					wordCardDao.updateProgress(currentCard);

		             // Each advancing grade also logs a history row, with remember_type 1 once
		             // remember_times reaches 9.
		             WordTimesDao dao = new WordTimesDao(context);
		             WordTimesVo vo =new WordTimesVo();
		             vo.user_id = MyApplication.currentUser.gu_id;
		             vo.remember_date = currenttime;
		             vo.remember_times= currentCard.remember_times;
		             vo.remember_type = vo.remember_times>=9?1:0;
		             vo.src_id = currentCard.word_pos;
		             vo.r_count = currentCard.r_count;
		             vo.e_count = currentCard.e_count;
		             dao.insert(vo);
		             
		             w++;
				}
				else{
					
						//insert relatively backward
						int index = random.nextInt(14)+1+currentIndex;
						wordCards.remove(currentCard);
						if(index>wordCards.size()){
							index = wordCards.size();
						}
						wordCards.add(index,currentCard);			  		
						wordCardDao.updateProgress(currentCard);

				}

				showCard(w);
			}

		}
		else if(arg0.getId()==IdRes.button5) {
			// In "斩" mode remember_times 10 and status 1 are saved and the session moves to the
			// next card without touching today's counters.
			if("斩".equals(fuzzyButton.getText())){
				currentCard.remember_times=10;
				currentCard.wc_status=1;
				answerState=0;

				wordCardDao.updateProgress(currentCard);
				
				showCard(currentIndex+1);
				return ;
			}
			
			if(answerState==0){
				answerState=1;
	  			meaningText.setVisibility(View.VISIBLE);
				sentenceText.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
				if(	etymaText.getVisibility()==View.INVISIBLE)
					etymaText.setVisibility(View.VISIBLE);
				if(labelText.getVisibility()==View.INVISIBLE) {
					labelText.setVisibility(View.VISIBLE);
				}
			}
			else {
				answerState=0;

				// A fuzzy grade counts one error today, moves the card 1 to 10 places later and
				// shows the card now at this index.
				currentCard.today_ecount++;
				currentCard.today_count++;
				currentCard.e_count++;
				currentCard.t_count++;
				long curentTime = new DateHelper().getMillis();
				currentCard.rem_date=curentTime;
				currentCard.err_date = curentTime;
				

				//insert relatively backward
					int index = random.nextInt(10)+1+currentIndex;
					wordCards.remove(currentCard);
					if(index>wordCards.size()){
						index = wordCards.size();
					}
					wordCards.add(index,currentCard);	
					wordCardDao.updateProgress(currentCard);

					showCard(currentIndex);
			}

		}
		else if(arg0.getId()==IdRes.button6) {
			if(answerState==0){
				answerState=1;
	  			meaningText.setVisibility(View.VISIBLE);
				sentenceText.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
				if(	etymaText.getVisibility()==View.INVISIBLE)
					etymaText.setVisibility(View.VISIBLE);
				if(labelText.getVisibility()==View.INVISIBLE) {
					labelText.setVisibility(View.VISIBLE);
				}
			}
			else {
				answerState=0;

				// Forget counts two errors against today's remembered count but only one in the
				// lifetime e_count.
				currentCard.today_ecount=currentCard.today_ecount+2;
				currentCard.today_count++;
				currentCard.e_count++;
				currentCard.t_count++;
				long curentTime = new DateHelper().getMillis();
				currentCard.rem_date=curentTime;
				currentCard.err_date = curentTime;

				
				//insert relatively backward
					int index = random.nextInt(10)+1+currentIndex;
					wordCards.remove(currentCard);
					if(index>wordCards.size()){
						index = wordCards.size();
					}
					wordCards.add(index,currentCard);	
					wordCardDao.updateProgress(currentCard);


					showCard(currentIndex);
					// The remember and fuzzy buttons are made visible after the next card is
					// shown.
					rememberButton.setVisibility(View.VISIBLE);
					fuzzyButton.setVisibility(View.VISIBLE);
			}

		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A non-positive user id ends the activity before anything is loaded.
		if(MyApplication.currentUser.gu_id <= 0){
			finish();
			return;
		}    		
		
		app = (MyApplication)getApplication();
		context = this;
		
		
		wordCardDao = new WordCardDao(context);
		// Cards due at the current time for this user; an empty list closes the activity, so
		// showCard always has at least one card at index 0.
		wordCards = wordCardDao.getDueCards(MyApplication.currentUser.gu_id, new DateHelper().getMillis());
		
		if(wordCards.size()==0) {
			finish();
			return;
		}
		
		DateHelper dh = new DateHelper();
		String d = dh.format2("yyyy-MM-dd");
		// Per-day counters are zeroed when a card's stored date differs from today as a yyyy-MM-dd
		// string; the remember and "斩" logic read these as today's counts, and the reset reaches
		// storage with the card's next grade.
		for(Object obj:wordCards){
			WordCardVo w = (WordCardVo)obj;
			
			if(!d.equals(w.today_date)){
				w.today_ecount=0;
				w.today_rcount=0;
				w.today_count=0;
				w.today_date = d;
			}
		}
		
		
		// Indexes are shared from the application; the sentence, translation and explanation
		// indexes may be null, and showCard checks each before use.
		wordDictionary = app.getDictReader();
		etymaManager = app.getDictionaryIndex();		
		translationIndex  = app.getTranslationIndex();
		sentenceIndex  = app.getSentenceIndex();
		explanationIndex = app.getMedicalIndex();
		
		
		setContentView(LayoutRes.activity_wordcardremember);

			
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    		
	    		StatusBarHelper h = new StatusBarHelper(this);
		        h.setStatusBarTintEnabled(true);
		        h.setNavigationBarTintEnabled(false);
		        h.setStatusBarTintResource(app.getSkin().titleBarRes);
		        
				this.getWindow().setNavigationBarColor( ContextCompat.getColor(context, app.getSkin().navigationBarColor));
		        
		        
		backgroundLayout = (LinearLayout) findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
		
		titleBar = (RelativeLayout) findViewById(IdRes.titlebar_bg);
		titleBar.setBackgroundResource(app.getSkin().titleBarRes);
		
		titleText = (TextView) findViewById(IdRes.titlebar_center);
		titleText.setText("背单词");
		titleText.setVisibility(View.VISIBLE);
		leftButton = (ImageButton) findViewById(IdRes.titlebar_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		rightButton = (ImageButton) findViewById(IdRes.titlebar_right);
		rightButton.setImageResource(MipmapRes.mail);
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);
		
		wordText  = (TextView) findViewById(IdRes.tvWord);
		phoneticText = (TextView) findViewById(IdRes.tvPhonetic);
		meaningText = (TextView) findViewById(IdRes.textView4);
		sentenceText = (TextView) findViewById(IdRes.textView6);
		etymaText = (TextView) findViewById(IdRes.textView5);
		
		labelText = (TextView) findViewById(IdRes.textView7);
		labelText.setOnClickListener(this);
		
        // The label height is measured once and feeds hideThreshold for every card.
        ViewTreeObserver vto = (ViewTreeObserver) labelText.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                	ViewTreeObserver obs = labelText.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener( this );
                    labelHeight = labelText.getHeight();
                    updateLayoutHeights();
                }
            });	
		
		divider = (View) findViewById(IdRes.View);
		answerLayout = (RelativeLayout) findViewById(IdRes.RelativeLayout);
		answerLayout.setOnClickListener(this);
	
		scrollView = (ObservableScrollView) findViewById(IdRes.scrollView1);
		// The scroll view height is measured once per activity; showCard does not reset it.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
	            new ViewTreeObserver.OnGlobalLayoutListener() {

	                @Override
	                public void onGlobalLayout() {

	                	ViewTreeObserver obs = scrollView.getViewTreeObserver();
                        obs.removeGlobalOnLayoutListener( this );
            			scrollHeight = scrollView.getHeight();
            			updateLayoutHeights();
	                }

	            });		
		scrollView.setScrollViewListener(this);
		
		
		speakButton = (ImageButton) findViewById(IdRes.button1);
		speakButton.setOnClickListener(this);
		detailButton  = (ImageButton) findViewById(IdRes.button2);
		detailButton.setOnClickListener(this);
		noteButton = (ImageButton) findViewById(IdRes.button3);	
		noteButton.setOnClickListener(this);
		rememberButton  = (Button) findViewById(IdRes.button4);	
		rememberButton.setBackgroundResource(app.getSkin().buttonBackground);
		rememberButton.setOnClickListener(this);
		fuzzyButton  = (Button) findViewById(IdRes.button5);	
		fuzzyButton.setBackgroundResource(app.getSkin().buttonBackground);
		fuzzyButton.setOnClickListener(this);
		forgetButton  = (Button) findViewById(IdRes.button6);		
		forgetButton.setBackgroundResource(app.getSkin().buttonBackground);
		forgetButton.setOnClickListener(this);
		
		
		progressBar  = (ProgressBar) findViewById(IdRes.progressBar1);	
		progressText = (TextView) findViewById(IdRes.TextView3);
		
		// Max is size - 1 so that the last index fills the bar.
		this.progressBar.setMax(this.wordCards.size()-1);
		// The first card is shown before tts is created below, so its automatic sound can fall
		// back to speech only if the engine exists by the time the download ends.
		showCard(0);
		
        if(app.getSkin().isNightMode())
        {
			wordText.setTextColor(Color.LTGRAY);
			phoneticText.setTextColor(Color.GRAY);

			meaningText.setTextColor(Color.LTGRAY);
			etymaText.setTextColor(Color.LTGRAY);
			etymaText.setBackgroundColor(Color.DKGRAY);
			sentenceText.setTextColor(Color.LTGRAY);

			fuzzyButton.setTextColor( Color.WHITE);
			
			LinearLayout l = (LinearLayout) findViewById(IdRes.bkProgress);
			l.setBackgroundColor(Color.BLACK);

			FrameLayout s = (FrameLayout) findViewById(IdRes.bkSentence);
			s.setBackgroundResource(ColorRes.selectedbackground);
        }
		
		// If English data is missing or unsupported, tts becomes null, which turns off the speech
		// fallback.
		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener()  {

			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {

					  int result = tts.setLanguage(Locale.ENGLISH);
			           if (result == TextToSpeech.LANG_MISSING_DATA
			                  || result == TextToSpeech.LANG_NOT_SUPPORTED) {
			        	   tts=null;
			           }

			    }
			}
		});

		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The speech engine and the shared MediaPlayer are released here, since both are kept
		// across cards.
		if(tts!=null){
        	tts.stop();
        	tts.shutdown();
			tts = null;
		}
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
