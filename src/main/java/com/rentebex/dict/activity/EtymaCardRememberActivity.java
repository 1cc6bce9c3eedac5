/*
 * Runs a multiple-choice review of word-root cards that are due. onCreate loads the due cards,
 * drops those without a root, resets stale daily counters, sorts the user's word cards into
 * learned and unlearned maps, and shows card 0. showCard renders one card: a hint built from an
 * example word, an example sentence or the bare root, a list of related words with tappable spans,
 * and four shuffled root meanings of which only the current card's is tagged true. Tapping an
 * option updates the card's counters in cards and in EtymaCardDao, logs records through
 * EtymaTimesDao and posts a delayed handler message. The handler then either redraws the slot at
 * currentIndex, moves to the next index, or just restores the option colors for another try.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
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
import com.rentebex.vo.WordCardVo;
import com.rentebex.vo.WordTimesVo;

import app.db.EtymaCardDao;
import app.db.EtymaTimesDao;
import app.db.WordCardDao;
import app.dict.DictReader;
import app.dict.DictionaryIndex;
import app.dict.StatusBarHelper;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import search.ByteSearcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the back-button listener and, through optionClickListener and handler, drives the quiz;
 * cards and currentIndex are the state that showCard, the listener and the handler share.
 */
public class EtymaCardRememberActivity extends Activity implements View.OnClickListener {

    public MyApplication myApplication;
    private LinearLayout backgroundLayout;
    private RelativeLayout titlebarLayout;
    private TextView titleText;
    private ImageButton backButton;
    private Button rightButton;
    private Button countButton;
    private Context context;
    /**
     * Queue of WordCardVo to review. Cards answered right but not finished are moved later in it
     * by remove and add, so its size does not change after onCreate trims it.
     */
    private List cards;
    private TextView hintText,meaningText,relatedWordsText;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Index in cards of the card on screen; set only by showCard, read by the option listener and
     * the handler.
     */
    int currentIndex;
    private Random random= new Random();
    /**
     * Five answer slots; showCard writes meanings into the first four only, and the fifth keeps
     * the false tag set in onCreate.
     */
    private TextView optionTexts[]= new TextView[5];

    EtymaCardDao cardDao;
    /**
     * Maps a card's word_pos to a root id and looks up roots, their meanings and their related
     * words.
     */
    private DictionaryIndex etymaIndex;



    /**
     * Builds one span per word in relatedWordsText. On a tap, LinkMovementMethod has selected the
     * span's range, so the selection bounds give the span text. The first run of ASCII letters,
     * hyphens and spaces between word edges is taken as the word, e.g. "  \nabstract" yields
     * "abstract". Only a non-negative id from findExactWord opens WordMeaning, passed as wordId
     * with insertIntoDao and meaningType 5.
     */
    private ClickableSpan createWordSpan() {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(final View widget) {

                TextView tv = (TextView) widget;
                String selectedText = tv.getText().subSequence(tv.getSelectionStart(), tv.getSelectionEnd()).toString();


                Pattern pattern = Pattern.compile("\\b[A-Za-z- ]+\\b");
                Matcher matcher = pattern.matcher(selectedText);
                List<String> tmpwords= new ArrayList<>();
                String word = "";
                if (matcher.find()) {
                    word = matcher.group();
                }

                word.trim();
                if(word.length() <= 0) return;

                int entityId = etymaDao.findExactWord(word.getBytes());

                if(entityId >= 0) {
                    Intent intent = new Intent(context, WordMeaning.class);
                    intent.putExtra("wordId", entityId);
                    intent.putExtra("insertIntoDao", true);
                    intent.putExtra("meaningType", 5);
                    startActivity(intent);
                }
                System.out.println("tapped on:" + selectedText);
                System.out.println(word);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Links are drawn without underline so the list reads as plain text while staying
                // tappable.
                ds.setUnderlineText(false);
            }

        };

        return clickableSpan;
    }
    /**
     * Returns every position of searchChar in order, or an empty array when it is absent. The
     * search resumes one past each hit, so adjacent hits are all found: "ab,,c" gives [2, 3].
     */
    public static Integer[] indexesOf(String wordToTest, char searchChar) {
        int index = wordToTest.indexOf(searchChar);
        List<Integer> indexes = new ArrayList<Integer>();
        while (index != -1) {
            indexes.add(index);
            index = wordToTest.indexOf(searchChar, ++index);
        }



        return indexes.toArray(new Integer[0]);
    }


    /**
     * Draws cards[index], or ends the session with a completion toast when index is past the end.
     * It is called by onCreate with 0 and by the handler with currentIndex or currentIndex + 1.
     */
    private void showCard(int index) {

        if (index >= cards.size()) {
            Toast.makeText(context, "恭喜您，完成今天的目标了！", Toast.LENGTH_SHORT).show();
            finish();

        } else {

            // Option colors are reset here because the previous answer painted one option green or
            // red.
            if(myApplication.getSkin().isNightMode()) {
                for(int i=0;i<optionTexts.length;i++) {
                    optionTexts[i].setBackgroundResource(ColorRes.selectedbackground);
                    optionTexts[i].setTextColor(getResources().getColor(ColorRes.listtextcolor));

                }
            }else {
                for(int i=0;i<optionTexts.length;i++) {
                    optionTexts[i].setBackgroundColor(Color.rgb(238, 238, 238));
                    optionTexts[i].setTextColor(Color.BLACK);
                }
            }
            this.currentIndex = index;

            WordCardVo cardItem = (WordCardVo) cards.get(index);

            // The card's word_pos is mapped to a root id; onCreate has already removed cards for
            // which this id is negative.
            int pos = cardItem.word_pos;
            int entryId= etymaIndex.getEtymaId(pos);

            EtymaVo etyma= etymaIndex.getEtyma(entryId);

            EtymaTimesDao etymaTimesDao = new EtymaTimesDao(context);
            int eCount = etymaTimesDao.countBySource(etyma.getSrcId());
            countButton.setText(String.valueOf(eCount));

            // Both maps are keyed by root id plus one and hold entries later passed to getWord; a
            // missing key means no words on that side.
            List<Integer> list= (List<Integer>) this.learnedWordMap.get(entryId+1);
            List<Integer> unlearnedList = (List<Integer>) this.unlearnedWordMap.get(entryId+1);
            if(list==null) list= new ArrayList<>();
            // work on a copy so the list kept in the map is not changed
            unlearnedList = unlearnedList == null ? new ArrayList<>() : new ArrayList<>(unlearnedList);
            // After this, unlearnedList holds both groups, so its size is the total shown, and it
            // equals list.size() only when there are no unlearned words, which selects the
            // all-learned message.
            unlearnedList.addAll(list);

            if(unlearnedList != null && unlearnedList.size()>0)
            {

                this.relatedWordsText.setVisibility(View.VISIBLE);
                String descInfo="你的词库中有"+unlearnedList.size()+"个单词和这个词根有关，";
                if (list != null && list.size() > 0) {
                    if(list.size()==unlearnedList.size())
                        descInfo+="已经全部学习了，好棒哦！";
                    else
                        descInfo+="已经学习了"+list.size()+"个";
                }
                descInfo += "\n";
                // Words are joined by commas, with a line break before the 4th, 7th and so on: "a,
                // b,  c,  \nd". These ASCII commas are what linkifyWords splits on.
                int wordCount = 0;
                for (int usedPos:unlearnedList){
                    byte [] word= etymaDao.getWord(usedPos);
                    String strWord= new String(word);
                    if (wordCount > 0) {
                        descInfo += ",  ";
                        // three words per line
                        if (wordCount % 3 == 0) {
                            descInfo += "\n";
                        }
                    }
                    descInfo += strWord;
                    wordCount++;
                }
                this.relatedWordsText.setText(descInfo);
                // Setting the movement method before linkifyWords makes the TextView keep its text
                // as a Spannable, which the cast in linkifyWords depends on, and lets the spans
                // receive taps.
                this.relatedWordsText.setMovementMethod(LinkMovementMethod.getInstance());
                linkifyWords(this.relatedWordsText);
            }else{
                this.relatedWordsText.setText("");
                this.relatedWordsText.setVisibility(View.GONE);
            }
            int exampleEntry=0;
            boolean hasExample = false;
            // First choice of example: a random learned word containing this root. Its dictionary
            // meaning is cut at the last "<<" when that is not at position 0, and one trailing
            // newline is dropped.
            if(list != null && list.size()>0)
            {
                exampleEntry= list.get(random.nextInt(list.size()));
                byte [] word= myApplication.getDictReader().getWord(exampleEntry);

                byte []  meaning=  myApplication.getDictReader().getMeaning(exampleEntry);
                String strMeaning= new String(meaning);
                int pos2= strMeaning.lastIndexOf("<<");
                if(pos2>0) strMeaning=strMeaning.substring(0,pos2);
                if(strMeaning.endsWith("\n")) strMeaning= strMeaning.substring(0,strMeaning.length()-1);
                hintText.setText(new String(word) + " 中的\n" + new String(etyma.getWord())+"  表示：");
                meaningText.setText(strMeaning);
                meaningText.setVisibility(View.VISIBLE);
                hasExample = true;
            }
            if(!hasExample)
            {
                // Second choice: result and relatedResult are read as parallel lists, and only
                // indexes whose offset is positive are eligible; the chosen offset is a 1-based
                // sentence number.
                List<Integer> result = etymaIndex.getWordIds(entryId,1,myApplication.getDictReader());
                List<Integer> relatedResult = etymaIndex.getEtymaOffsets(entryId,1,myApplication.getDictReader());
                List<Integer> exampleResult = new ArrayList<Integer>();
                int count=0;
                for(int i=0;i<relatedResult.size();i++)
                {
                    if(relatedResult.get(i)>0)
                    {
                        exampleResult.add(i);
                        count++;
                    }
                }
                int selFrom=0;
                int selexampleFrom=0;
                if(count>0) {
                    int tmpIndex= exampleResult.get(random.nextInt(count));
                    selFrom = result.get(tmpIndex);
                    selexampleFrom = relatedResult.get(tmpIndex);
                    hasExample = true;
                }
                if(hasExample){
                    ByteSearcher searcher=myApplication.getByteSearcher();
                    if(searcher!=null) {
                        // Keys are six digits, zero-padded and one-based: selFrom 41 is looked up
                        // as "000042".
                        String formatedStr = String.format("%06d",selFrom+1);
                        int buIndex = searcher.findIndex(formatedStr.getBytes());
                        if (buIndex >= 0) {
                            byte buPage[] = searcher.readAt(buIndex);
                            String article = new String(buPage);
                            // The page is split on periods, and the bound check keeps
                            // selexampleFrom - 1 inside the array: offset 2 of "A. B. C" picks "
                            // B", while offset 4 falls through to the root-only hint.
                            String[] examples=article.split("\\.");
                            if(selexampleFrom<=examples.length && selexampleFrom>0){
                                String sentence = examples[selexampleFrom-1];
                                byte [] meaning= myApplication.getDictReader().getMeaning(selFrom);
                                String strMeaning= new String(meaning);
                                int pos2= strMeaning.lastIndexOf("<<");
                                if(pos2>0) strMeaning=strMeaning.substring(0,pos2);
                                hintText.setText((article) +" 中的-"+sentence+"-表示：");
                                meaningText.setText(strMeaning);
                                meaningText.setVisibility(View.VISIBLE);
                                hasExample=true;
                            }else{
                                hasExample=false;
                            }
                        }else{
                            hasExample=false;
                        }
                    }else{
                        hasExample=false;
                    }
                }

            }
            // Last choice, when neither example worked: only the root is named and the meaning
            // line is hidden.
            if(!hasExample){
                hintText.setText("词根："+new String(etyma.getWord())+" 表示：");
                meaningText.setVisibility(View.GONE);
            }

            List<Integer> random1 = new ArrayList<>(4);
            random1.add(index);



            // Collects four distinct indexes, and the current card is always one of them. Once
            // every card index is taken, further picks fall past the card list and within the
            // roots, which hold them as etyma ids. Example: with 1 card and 27 roots, 1 to 26.
            while (random1.size() < 4) {
                int next = random.nextInt(cards.size());
                // not enough cards: use an index past the card list
                if (random1.size() >= cards.size() && random1.size() < 4) {
                    next = random.nextInt(etymaIndex.count - random1.size()) + random1.size();
                }
                // card index
                if (!random1.contains(next)) {
                    random1.add(next);
                }
            }
            // fill the options in random order
            for (int i = 0; i < optionTexts.length - 1; i++) {
                // Taking a random slot and removing it empties random1 in exactly four passes, so
                // each collected index is shown once.
                int rand = random.nextInt(random1.size());
                // card index
                int target = random1.get(rand);
                // remove used index
                random1.remove(rand);


                // Indexes past the card list are used directly as root ids, while card indexes go
                // through the card's word_pos. In both cases the tag is true only for the current
                // card, and that tag is what the listener reads as correct.
                if(target>=cards.size()){
                    EtymaVo s_etyma=etymaIndex.getEtyma(target);
                    optionTexts[i].setText(new String(s_etyma.getMeaning()));
                    optionTexts[i].setTag(target == index);
                }else {

                    WordCardVo tmpCard = (WordCardVo) cards.get(target);
                    int s_pos = tmpCard.word_pos;

                    int s_entryId = etymaIndex.getEtymaId(s_pos);
                    EtymaVo s_etyma = etymaIndex.getEtyma(s_entryId);

                    optionTexts[i].setText(new String(s_etyma.getMeaning()));
                    optionTexts[i].setTag(target == index);
                }
            }

            // The card count stays the same after reschedules, so the bar max set in onCreate
            // still fits: with 10 cards, index 9 shows "10/10" and a full bar.
            progressText.setText((index + 1) + "/" + cards.size());
            progressBar.setProgress(index);
        }
    }
    /**
     * Splits the text at each ASCII comma into one more span than there are commas, each starting
     * one past the previous comma: "x,  y" gives spans over [0,1) and [2,5). The first span also
     * covers the header sentence, whose full-width comma is not matched; the tap handler's regex
     * skips that header text.
     */
    public void linkifyWords(TextView textView) {
        Spannable spannableText = (Spannable) textView.getText();
        Integer[] indexes = indexesOf(textView.getText().toString().trim(), ',');
        int startIndex = 0;
        for (int i = 0; i <= indexes.length; i++) {
            ClickableSpan clickSpan = createWordSpan();
            int endIndex = 0;
            if (i < indexes.length) {
                endIndex = indexes[i];
            } else {
                endIndex = spannableText.length();
            }

            spannableText.setSpan(clickSpan, startIndex,
                    endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex = endIndex+1;
        }


    }

    /**
     * Handles the title-bar back button. The count button is also registered here but matches
     * neither id, so its taps do nothing.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == IdRes.titlebar_left) {
            finish();
        }
        else if(v.getId() == IdRes.titlebar_right){

        }
    }

    /**
     * Handles taps on the hint line and on the five options. The hint opens the word list of the
     * current card's root; an option counts as correct exactly when its tag is true.
     */
    View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == IdRes.textView1) {
                WordCardVo cardItem = (WordCardVo) cards.get(currentIndex);

                int pos = cardItem.word_pos;
                int entryId= etymaIndex.getEtymaId(pos);

                Intent intent = new Intent(context,EtymaWordsActivity.class);
                intent.putExtra("etymaId",entryId);
                startActivity(intent);

            }else {
                // An answer already counted as correct is waiting to advance; further taps are ignored.
                if (handler.hasMessages(1) || handler.hasMessages(3)) return;
                WordCardVo cardItem = (WordCardVo) cards.get(currentIndex);

                // Unboxing needs a tag on every option; the fifth has its false tag from onCreate.
                boolean isCorrect = (Boolean) v.getTag();
                if (isCorrect) {
                    DateHelper dateHelper = new DateHelper();
                    long nowDate = dateHelper.getMillis();
                    cardItem.today_rcount++;
                    cardItem.today_count++;
                    int rCount = cardItem.today_rcount;
                    cardItem.r_count++;
                    cardItem.t_count++;

                    cardItem.rem_date = nowDate;
                    // A card is finished only when today's correct answers exceed today's errors.
                    // With no errors the first correct answer finishes it; with two errors the
                    // first and second correct answers reschedule it and the third finishes it.
                    if (rCount <= cardItem.today_ecount) {
                        // reschedule
                        int dis = random.nextInt(14) + 1;
                        // The card moves 1 to 14 places ahead, clamped to the end: at currentIndex
                        // 2 with dis 5 it is reinserted at 7 after removal. Removal shifts the
                        // next card into currentIndex, which is why message 3 redraws the same
                        // index.
                        int newCurrentPos = currentIndex + dis;
                        cards.remove(cardItem);
                        if (newCurrentPos > cards.size()) newCurrentPos = cards.size();
                        cards.add(newCurrentPos, cardItem);
                        cardDao.updateCard(cardItem);

                        v.setBackgroundColor(Color.rgb(0, 128, 0));
                        ((TextView) v).setTextColor(getResources().getColor(ColorRes.listtextcolor));
                        handler.sendEmptyMessageDelayed(3, 1000);
                    } else {
                        // A card finished without any error today climbs one step; any error today
                        // sends it back to step 1.
                        if (cardItem.today_ecount <= 0)
                            cardItem.remember_times++;
                        else
                            cardItem.remember_times = 1;


                        // Steps 1 to 4 wait that many days and any other value waits 5, so step 3
                        // sets next_date to now plus 259,200,000 ms.
                        float days = cardItem.remember_times == 1 ? 1 : cardItem.remember_times == 2 ? 2
                                : cardItem.remember_times == 3 ? 3 : cardItem.remember_times == 4 ? 4 : 5;


                        cardItem.next_date = (long) (nowDate + days * 1000 * 60 * 60 * 24);
                        cardItem.wc_status = 1;
                        cardDao.updateCard(cardItem);

                        // Finishing a card logs one record carrying its step and totals; a step of
                        // 9 or more sets remember_type to 1.
                        EtymaTimesDao etymaTimesDao = new EtymaTimesDao(context);
                        WordTimesVo wordTimesVo = new WordTimesVo();
                        wordTimesVo.user_id = MyApplication.currentUser.gu_id;
                        wordTimesVo.remember_date = nowDate;
                        wordTimesVo.remember_times = cardItem.remember_times;
                        wordTimesVo.remember_type = cardItem.remember_times >= 9 ? 1 : 0;
                        wordTimesVo.src_id = cardItem.word_pos;
                        wordTimesVo.r_count = cardItem.r_count;
                        wordTimesVo.e_count = cardItem.e_count;
                        etymaTimesDao.addTimes(wordTimesVo);
                        v.setBackgroundColor(Color.rgb(0, 128, 0));
                        ((TextView) v).setTextColor(getResources().getColor(ColorRes.listtextcolor));
                        // After one second, message 1 moves on to the following index.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                } else {
                    // A wrong answer leaves the card in place and raises today_ecount, so
                    // finishing it today takes one more correct answer; message 2 only restores
                    // the colors, and the learner tries again on the same card.
                    cardItem.today_ecount++;
                    cardItem.today_count++;
                    cardItem.e_count++;
                    cardItem.t_count++;
                    DateHelper dateHelper = new DateHelper();
                    long nowDate = dateHelper.getMillis();
                    cardItem.err_date = nowDate;
                    cardItem.rem_date = nowDate;

                    v.setBackgroundColor(Color.rgb(128, 0, 0));
                    ((TextView) v).setTextColor(getResources().getColor(ColorRes.listtextcolor));

                    // Gives a 100 ms vibration alongside the red highlight of the wrong answer.
                    Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(100);
                    handler.sendEmptyMessageDelayed(2, 1000);
                }

                // Every tap that gets this far, right or wrong, adds this record with step 1 and
                // zero counts, after any record written above; a finishing correct answer
                // therefore writes two records.
                long nowDate = new DateHelper().getMillis();
                EtymaTimesDao etymaTimesDao = new EtymaTimesDao(context);
                WordTimesVo wordTimesVo = new WordTimesVo();
                wordTimesVo.user_id = MyApplication.currentUser.gu_id;
                wordTimesVo.remember_date = nowDate;
                wordTimesVo.remember_times = 1;
                wordTimesVo.remember_type = isCorrect ? 1 : 0;
                wordTimesVo.src_id = cardItem.word_pos;
                wordTimesVo.r_count = 0;
                wordTimesVo.e_count = 0;
                etymaTimesDao.addTimes(wordTimesVo);
            }
        }
    };
    /**
     * Receives the one-second delayed messages on the thread that created the activity: 3 redraws
     * currentIndex after a reschedule, 1 advances to the next index, and 2 restores the default
     * option colors after a wrong answer.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    showCard(currentIndex);
                    break;
                case 1:
                    showCard(currentIndex+1);
                    break;
                case 2:
                    if (myApplication.getSkin().isNightMode()) {
                        for (int i = 0; i < optionTexts.length; i++) {
                            optionTexts[i].setBackgroundResource(ColorRes.selectedbackground);
                            optionTexts[i].setTextColor(getResources().getColor(ColorRes.listtextcolor));
                        }
                    } else {
                        for (int i = 0; i < optionTexts.length; i++) {
                            optionTexts[i].setBackgroundColor(Color.rgb(238, 238, 238));
                            optionTexts[i].setTextColor(Color.BLACK);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Filled in onCreate from the user's word cards: status 1 or 2 goes to learnedWordMap, any
     * other status to unlearnedWordMap.
     */
    public Map learnedWordMap;
    public Map unlearnedWordMap;
    /**
     * The application's DictReader, used here for word text, ranks and exact lookups.
     */
    private DictReader etymaDao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without a user id above 0 the activity closes before any data is loaded.
        int userId = MyApplication.currentUser.gu_id;
        if(userId <= 0) {
            finish();
            return;
        }

        myApplication = (MyApplication) getApplication();


        context=this;


        learnedWordMap= new HashMap();
        this.unlearnedWordMap= new HashMap();
        cardDao= new EtymaCardDao(context);
        // Cards due at the current time; an empty result closes the activity before the layout is
        // set.
        this.cards=  cardDao.getDueCards(new DateHelper().getMillis());
        if(this.cards.size()==0){
            finish();
            return;
        }
        this.etymaIndex= myApplication.getDictionaryIndex();
        // Walking backward lets remove(i) drop cards with no root without shifting indexes not yet
        // visited. If every card is dropped, showCard(0) takes the completion path.
        for (int i = this.cards.size()-1; i>=0; i--) {
            WordCardVo cardItem = (WordCardVo) cards.get(i);
            int pos = cardItem.word_pos;
            int entryId= etymaIndex.getEtymaId(pos);
            if(entryId<0) this.cards.remove(i);
        }

        // reset today's counts on a new day
        String today= new DateHelper().format2("yyyy-MM-dd");
        Iterator iterator = this.cards.iterator();
        while (iterator.hasNext()) {
            WordCardVo item = (WordCardVo) iterator.next();
            // These resets change only the loaded objects; updateCard in the option listener is
            // what stores a card.
            if (!today.equals(item.today_date)) {
                item.today_ecount = 0;
                item.today_rcount = 0;
                item.today_count = 0;
                item.today_date = today;
            }
        }

        this.etymaDao= myApplication.getDictReader();
        WordCardDao wordCardDao= new WordCardDao(this);
        // The user's type-10 cards are split by wc_status, and each word's rank is passed to
        // collectEtyma to fill the matching map.
        List<WordCardVo> userList= wordCardDao.getCardsByType(MyApplication.currentUser.gu_id,10);
        List<WordCardVo> userList1= new ArrayList<>();
        List<WordCardVo> userList2= new ArrayList<>();
        for (WordCardVo cardVo: userList) {
            if(cardVo.wc_status==1 || cardVo.wc_status==2)
                userList1.add(cardVo);
            else
                userList2.add(cardVo);
        }

        for(WordCardVo cardVo: userList1){
            int worId=this.etymaDao.getRank(cardVo.word_pos);
            etymaIndex.collectEtyma(worId,worId,learnedWordMap);
        }
        for(WordCardVo cardVo: userList2){
            int worId=this.etymaDao.getRank(cardVo.word_pos);
            etymaIndex.collectEtyma(worId,worId,this.unlearnedWordMap);
        }

        setContentView(LayoutRes.activity_etyma_card_remember);
        // A translucent status bar lets StatusBarHelper draw the skin's title-bar tint behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        StatusBarHelper statusBar= new StatusBarHelper(this);
        statusBar.setStatusBarTintEnabled(true);
        statusBar.setNavigationBarTintEnabled(false);
        MyApplication myApp = (MyApplication) getApplicationContext();
        statusBar.setStatusBarTintResource(myApp.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, myApp.getSkin().navigationBarColor));

        backgroundLayout = (LinearLayout) findViewById(IdRes.background);
        backgroundLayout.setBackgroundResource(myApp.getSkin().getBackgroundRes());

        titlebarLayout = (RelativeLayout) findViewById(IdRes.titlebar_bg);
        titlebarLayout.setBackgroundResource(myApp.getSkin().titleBarRes);

        titleText = (TextView) findViewById(IdRes.titlebar_center);
        titleText.setText("请选择正确的答案");
        titleText.setVisibility(View.VISIBLE);

        backButton = (ImageButton) findViewById(IdRes.titlebar_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        rightButton = (Button) findViewById(IdRes.titlebar_right);
        rightButton.setBackgroundResource(myApp.getSkin().buttonBackground);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);

        countButton = (Button)findViewById(IdRes.btn_count);

        countButton.setOnClickListener(this);



        this.hintText= (TextView)findViewById(IdRes.textView1);
        this.hintText.setOnClickListener(this.optionClickListener);
        this.meaningText= (TextView)findViewById(IdRes.textView2);
        optionTexts[0]= (TextView)findViewById(IdRes.TextViewa);
        optionTexts[1]= (TextView)findViewById(IdRes.TextViewb);
        optionTexts[2]= (TextView)findViewById(IdRes.TextViewc);
        optionTexts[3]= (TextView)findViewById(IdRes.TextViewd);
        optionTexts[4]= (TextView)findViewById(IdRes.TextViewe);
        for(int i=0;i<optionTexts.length;i++) {
            optionTexts[i].setOnClickListener(this.optionClickListener);
        }
        // showCard fills only the first four options, so the fifth is tagged false once here, and
        // tapping it counts as a wrong answer.
        optionTexts[optionTexts.length-1].setTag(false);
        this.relatedWordsText= (TextView)findViewById(IdRes.TextViewf);


        progressBar = (ProgressBar) findViewById(IdRes.progressBar1);
        this.progressText= (TextView) findViewById(IdRes.TextView3);
        // The max is size - 1 because showCard sets the progress to the zero-based index.
        progressBar.setMax(this.cards.size()-1);
        int position=0;
        showCard(position);
        // Night-mode colors for the hint, related words and meaning are set only here; the option
        // colors are set again by each showCard.
        if(myApp.getSkin().isNightMode()){
            for(int i=0;i<optionTexts.length;i++) {
                this.hintText.setTextColor(getResources().getColor(ColorRes.listtextcolor));
                optionTexts[i].setBackgroundResource(ColorRes.selectedbackground);
                optionTexts[i].setTextColor(getResources().getColor(ColorRes.listtextcolor));

            }
            this.relatedWordsText.setBackgroundResource(ColorRes.selectedbackground);
            this.relatedWordsText.setTextColor(getResources().getColor(ColorRes.listtextcolor));

            this.meaningText.setTextColor(getResources().getColor(ColorRes.listtextcolor));

        }

    }
}
