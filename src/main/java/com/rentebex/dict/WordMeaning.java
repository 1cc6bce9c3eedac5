/*
 * Shows one dictionary entry as HTML in a WebView and lets the user play its pronunciation or add
 * it to the note list. The meaningType and wordId extras decide which entry: showMeaning turns
 * wordIndex into a meaning id through one of four lists held by the shared DataManager, then
 * renders the word, tag badges, converted definition markup and any related etymas. wordIndex and
 * showMeaning are package-visible, and the back and next listeners are constructed with this
 * activity. currentEntry and meaningBytes, set by showMeaning, are what onClick acts on, so a
 * button press uses the entry last rendered. A sound file missing on disk starts a Downloader
 * whose messages go to MeaningHandler; onDestroy releases the single MediaPlayer.
 */
package com.rentebex.dict;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentebex.dict.model.Etyma;
import com.rentebex.dict.model.Meaning;
import com.rentebex.dict.model.Word;
import com.rentebex.dict.util.AppPaths;
import com.rentebex.dict.util.DataManager;
import com.rentebex.dict.util.Downloader;
import com.rentebex.dict.dao.DetailDao;
import com.rentebex.dict.dao.NoteDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WordMeaning extends Activity implements View.OnClickListener {

	/**
	 * Shown by onClick while a sound download runs.
	 */
	ProgressDialog progressDialog;

	private Downloader downloader;
	/**
	 * Set in onClick before any download starts, so it names the file being fetched or played.
	 */
	String mp3Path;
	private WebView meaningView;
	private ImageButton searchButton;
	private ImageButton insertButton;
	private ImageButton homeButton;
	private ImageButton soundButton;
	private ImageButton backButton;
	private ImageButton nextButton;
	Context context;
	private DataManager dataStore = DataManager.getInstance();
	/**
	 * Read from the insertIntoDao extra; 1 makes showMeaning also save each rendered entry to the
	 * detail list.
	 */
	private int insertFlag = -1;
	/**
	 * Read from the showType extra; 1 hides the insert button.
	 */
	private int showType ;
	/**
	 * Picks the source list in showMeaning: 1 the global word index, 2 the word entries, 3 the
	 * note or detail words, 4 the detail words; only 1 keeps the search button visible.
	 */
	private int meaningType;

	private LinearLayout topBar;

	/**
	 * An out-of-range index is clamped to the nearest end and the method returns without
	 * reloading, so the page keeps the previous entry; with 10 words, wordIndex 10 becomes 9 and
	 * nothing is redrawn. Any meaningType outside 1 to 4 leaves meaningId at 0.
	 */
	final void showMeaning() {

		StringBuilder sb = new StringBuilder();
		String c = "#ffffff";
		if(dataStore.isNightMode()){
			c = "cecece";
		}
		sb.append("<html><body style=\"background-color:" + c +"\">");
		int meaningId = 0;

		switch (meaningType) {
		case 1:
		{
			if(wordIndex < 0){
				wordIndex = 0;
				return;
			}
			if(wordIndex >= dataStore.wordCount){
				wordIndex = dataStore.wordCount -1;
				return;
			}
			meaningId = dataStore.getMeaningId(wordIndex);
		}
			break;
		case 2:
		{
			if(wordIndex < 0){
				wordIndex = 0;
				return;
			}
			if(wordIndex >= dataStore.getWordEntries().size()){
				wordIndex = dataStore.getWordEntries().size() -1;
				return;
			}
			byte[] b = dataStore.getWordEntries().get(wordIndex).getWordBytes();
			meaningId = dataStore.bytesToId(b);
		}
		break;
		case 3:{
			if(wordIndex < 0){
				wordIndex = 0;
				return;
			}
			// The note list is used when it is the active one, otherwise the detail list; the same
			// test picks the word two lines below, so size and element come from one list.
			int size = dataStore.isNoteListActive()?dataStore.getNoteWords().size():dataStore.getDetailWords().size();
			if(wordIndex >= size){
				wordIndex = size -1;
				return;
			}	
			Word word = dataStore.isNoteListActive()?dataStore.getNoteWords().get(wordIndex):dataStore.getDetailWords().get(wordIndex);
			String s = word.getText();
			s = s.toLowerCase();
			meaningId = dataStore.bytesToId(s.getBytes());		
		}
		break;
		case 4:{
			if(wordIndex < 0){
				wordIndex = 0;
				return;
			}
			if(wordIndex >= dataStore.getDetailWords().size()){
				wordIndex = dataStore.getDetailWords().size() -1;
				return;
			}	
			Word word = dataStore.getDetailWords().get(wordIndex);
			String s = word.getText();
			s = s.toLowerCase();
			meaningId = dataStore.bytesToId(s.getBytes());		
		}
		break;		
		}
		
		
		
		

		currentEntry = dataStore.getMeaning(meaningId);
		// A null entry leaves the body empty but the page is still loaded, and the sound button
		// keeps whatever visibility it had.
		String word = currentEntry != null ? new String(currentEntry.getWordBytes()) : null;

		if (currentEntry != null) {
			sb.append("<br>");
			// Flag bit 1 hides the sound button; it is shown again for entries without the bit
			// because the same button serves every entry viewed.
			if ((currentEntry.getFlags() & 1) != 0) {
				soundButton.setVisibility(View.GONE);
			} else {
				soundButton.setVisibility(View.VISIBLE);
			}
			// Each set tag bit adds one badge image from the app assets in this fixed order, and
			// several badges can appear together.
			if ((currentEntry.getTags() & 0x10) != 0) {
				sb.append("<img src=\"file:///android_asset/num4.png\"></img>&nbsp;");
			}
			if ((currentEntry.getTags() & 8) != 0) {
				sb.append("<img src=\"file:///android_asset/num6.png\"></img>&nbsp;");
			}
			if ((currentEntry.getTags() & 4) != 0) {
				sb.append("<img src=\"file:///android_asset/s04.png\"></img>&nbsp;");
			}
			if ((currentEntry.getTags() & 2) != 0) {
				sb.append("<img src=\"file:///android_asset/s08.png\"></img>&nbsp;");
			}
			if ((currentEntry.getTags() & 0x80) != 0) {
				sb.append("<img src=\"file:///android_asset/tofel.png\"></img>&nbsp;");
			}
			if ((currentEntry.getTags() & 0x40) != 0) {
				sb.append("<img src=\"file:///android_asset/gre.png\"></img>&nbsp;");
			}

			if ((currentEntry.getTags() & 0x20) != 0) {
				sb.append("<img src=\"file:///android_asset/ge.png\"></img>&nbsp;");
			}

			sb.append("<h2>");
			sb.append(word);
			sb.append("</h2>");
			// Kept in a field so onClick can save the same text to the note list.
			meaningBytes = dataStore.getMeaningBytes(currentEntry);
			String text = new String(meaningBytes);
			// Order matters: the newline after <hr> is dropped first so the rule is not followed
			// by an extra <br>, and double newlines are replaced before single ones, so a blank
			// line yields one <br> instead of two.
			text = text.replaceAll("<hr>\n", "<hr>");
			text = text.replaceAll("\n\n", "<br>");
			text = text.replaceAll("\n", "<br>");
			// The #n codes are inline markers in the stored text: #4, #3 and #8 open styled FONT
			// spans that #94, #93 and #98 close, #2 and #7 insert bullets, and #1 is removed.
			text = text.replaceAll("#1", "");
			text = text.replaceAll("#4",
					"<FONT style=\"font-style:italic;color:#050505\">");
			text = text.replaceAll("#94", "</FONT>");
			text = text.replaceAll("#2", "&nbsp;&nbsp;&nbsp;&nbsp;\u25CF");
			text = text.replaceAll("#3",
					"&nbsp;&nbsp;&nbsp;&nbsp;<font color=#050580>");
			text = text.replaceAll("#93", "</FONT>");
			text = text.replaceAll("#7", "\u25CF&nbsp;");
			text = text.replaceAll("#8", "<font color=#050580>");
			text = text.replaceAll("#98", "</FONT>");

			sb.append(text);
			// The etyma section appears only for words that findEtymaIndex finds; after
			// selectEtyma, each etyma in the store's list is printed as its name followed by its
			// indented meaning.
			int etymaIndex = dataStore.findEtymaIndex(word);
			if (etymaIndex != -1) {
				sb.append("<hr><h3>词根记忆</h3>");
				dataStore.selectEtyma(etymaIndex);
				Log.d("etyma", dataStore.getEtymas().size() + "");
				for (int i = 0; i < dataStore.getEtymas().size(); i++) {
					Etyma etyma = dataStore.getEtymas().get(i);
					sb.append("&nbsp;"+new String(etyma.getNameBytes())+"<br>");
					sb.append("&nbsp;&nbsp;&nbsp;&nbsp;"+new String(etyma.getMeaningBytes()));
					sb.append("</br>");
				}
			}

			// Automatic save to the detail list: the meaning is cut at the first <hr> when it
			// occurs after position 0, dated with today's yyyy-MM-dd, inserted only if exists()
			// reports no match, and put at the front of the in-memory list.
			if (insertFlag == 1) {
				Word word2 = new Word();

				String s = new String(currentEntry.getWordBytes());
				word2.setText(s);
				
				s = new String(meaningBytes);
				int j = s.indexOf("<hr>");
				if (j > 0) {
					s = s.substring(0, j);
				}
				word2.setMeaningText(s);
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");

				word2.setDate(dateFormat.format(new Date()));
				DetailDao dd = DetailDao.getInstance();
				if (dd.exists(word2.getText())<=0) {
					long id = dd.insert(word2);
					word2.setId(id);
					dataStore.getDetailWords().add(0, word2);
				}
			}
		}
		sb.append("</body></html>");
		Log.d("---------", sb.toString());
		meaningView.getSettings().setDefaultTextEncodingName("utf-8");
		meaningView.loadDataWithBaseURL(null, sb.toString(), "text/html",
				"utf-8", null);

	}

	/**
	 * Receives the Downloader's messages; it is built with this activity.
	 */
	private final Handler downloadHandler = new MeaningHandler(this);
	/**
	 * Created on first playback and then reused: reset before each new file and released in
	 * onDestroy.
	 */
	MediaPlayer player = null;
	private byte[] meaningBytes = null;
	private Meaning currentEntry = null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSound: {
			// Playing sound.

			if (currentEntry != null) {
				String s = new String(currentEntry.getWordBytes());
				String i = s.substring(0, 1).toLowerCase();
				// Sounds are grouped in folders by the word's lowercased first letter while the
				// file name keeps the word as stored; "Apple" resolves to sound/a/Apple.mp3 under
				// the data directory.
				mp3Path = AppPaths.dataDir + "/sound/" + i + "/" + s + ".mp3";
				Log.d("mp3", mp3Path);
				File mp3 = new File(mp3Path);

				// A missing file starts a background download instead of playback, so this press
				// plays nothing.
				if (!mp3.exists()) {
					progressDialog = ProgressDialog.show(context, "正在连接服务器",
							"请稍候...", true);
					String http = "http://sounds.example/dict/" + i + "/"
							+ s + ".mp3";
					Log.d("http", http);
					downloader = Downloader.create(downloadHandler, http);
					downloader.start();

				} else {
					if (player == null) {
						player = new MediaPlayer();
					} else {
						player.reset();
					}

					try {
						FileInputStream fis = new FileInputStream(mp3Path);
						try {
							// The stream is closed in finally once its descriptor has been handed
							// to the player, and also when setDataSource throws.
							player.setDataSource(fis.getFD());
						} finally {
							fis.close();
						}
						player.prepare();
						player.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
			break;
		case R.id.btInsert: {
			// Inserting word to note list.
			if (currentEntry != null) {
				Word word = new Word();
				String s = new String(currentEntry.getWordBytes());
				word.setText(s);

				String text = "";
				// Without meaning bytes the note is saved with an empty meaning; otherwise the
				// meaning is cut at the first <hr>, as in showMeaning.
				if (meaningBytes != null) {
					text = new String(meaningBytes);
					int j = text.indexOf("<hr>");
					if (j > 0) {
						text = text.substring(0, j);
					}
				}
				word.setMeaningText(text);

				
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");

				word.setDate(dateFormat.format(new Date()));
				NoteDao nd = NoteDao.getInstance();
				// exists() returning 0 or less counts as no match; a duplicate is reported by a
				// toast and not inserted.
				if (nd.exists(word.getText()) <=0) {
					long id = nd.insert(word);
					word.setId(id);
					dataStore.getNoteWords().add(0,word);
					Toast.makeText(this, "生词本已添加", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "单词已经存在", Toast.LENGTH_SHORT).show();
				}
			}

		}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.wordmeaning);

		meaningView = (WebView) findViewById(R.id.wordMeaning);

		backButton = (ImageButton) findViewById(R.id.ImgBtnBack);
		backButton.setOnClickListener(new WordBackClickListener(this));

		nextButton = (ImageButton) findViewById(R.id.ImgBtnNext);
		nextButton.setOnClickListener(new WordNextClickListener(this));

		insertButton = (ImageButton) findViewById(R.id.btInsert);
		insertButton.setOnClickListener(this);
		soundButton = (ImageButton) findViewById(R.id.btSound);
		soundButton.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		// wordId is a position in the list chosen by meaningType, not a database id.
		wordIndex = bundle.getInt("wordId");
		insertFlag = bundle.getInt("insertIntoDao");
		showType = bundle.getInt("showType");
		meaningType = bundle.getInt("meaningType");

		// showMeaning uses meaningView and soundButton, so it runs only after both are looked up.
		showMeaning();

		meaningView.setDrawingCacheBackgroundColor(0xFFFFFFFF);

		if (showType == 1) {
			insertButton.setVisibility(View.GONE);
		}
		homeButton = (ImageButton) findViewById(R.id.ImgBtnHome);
		searchButton = (ImageButton) findViewById(R.id.ImgBtnSearch);
		wordNumberView = (TextView) findViewById(R.id.WordNumber);
		wordNumberView.setText("");
		
		homeButton.setOnClickListener(new WordHomeClickListener(this));
		searchButton.setOnClickListener(new WordSearchClickListener(this));
		// Search is offered only for meaningType 1.
		if (meaningType != 1) {
			searchButton.setVisibility(View.GONE);
		}
		topBar = (LinearLayout)findViewById(R.id.EtymaWordsTopBar);
		
		int s = R.drawable.gray;
		// Styles 1 to 21 select grayN; any other value keeps the plain gray bar.
		switch(dataStore.getBarStyle()){
		case 1:
			s = R.drawable.gray1;
			break;
		case 2:
			s = R.drawable.gray2;
			break;
		case 3:
			s = R.drawable.gray3;
			break;
		case 4:
			s = R.drawable.gray4;
			break;
		case 5:
			s = R.drawable.gray5;
			break;
		case 6:
			s = R.drawable.gray6;
			break;
		case 7:
			s = R.drawable.gray7;
			break;
		case 8:
			s = R.drawable.gray8;
			break;
		case 9:
			s = R.drawable.gray9;
			break;
		case 10:
			s = R.drawable.gray10;
			break;
		case 11:
			s = R.drawable.gray11;
			break;
		case 12:
			s = R.drawable.gray12;
			break;
		case 13:
			s = R.drawable.gray13;
			break;
		case 14:
			s = R.drawable.gray14;
			break;
		case 15:
			s = R.drawable.gray15;
			break;
		case 16:
			s = R.drawable.gray16;
			break;
		case 17:
			s = R.drawable.gray17;
			break;
		case 18:
			s = R.drawable.gray18;
			break;
		case 19:
			s = R.drawable.gray19;
			break;
		case 20:
			s = R.drawable.gray20;
			break;
		case 21:
			s = R.drawable.gray21;
			break;
		}
		topBar.setBackgroundResource(s);		
	}

	/**
	 * -1 until onCreate reads the wordId extra.
	 */
	int wordIndex =-1;
	private TextView wordNumberView;

	@Override
	public void onDestroy() {

		// player is null if no sound was ever played here, so there is nothing to release.
		if (player != null) {
			player.release();
		}

		super.onDestroy();
	}

}
