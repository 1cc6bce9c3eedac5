/*
 * Opens one book file from the app data directory and shows its start page in a WebView. The file
 * begins with a 4-byte page count, then one 4-byte size per page, then the page bodies back to
 * back. onCreate reads this index into pageOffsets and pageSizes, decodes the start page as UTF-8
 * and hands it to loadHtml, which wraps it in a page whose background follows night mode. The open
 * file, the page tables, pageIndex and pageCount are kept in fields, and each button listener and
 * the posted ContentLoadRunnable is constructed with this activity. After the content, onCreate
 * adds an ad banner and applies the stored bar style and text size.
 */
package com.rentebex.dict;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rentebex.dict.model.Book;
import com.rentebex.dict.util.AppPaths;
import com.rentebex.dict.util.ByteUtil;
import com.rentebex.dict.util.DataManager;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Reading extends Activity {
	private ImageButton homeButton;
	private ImageButton menuButton;
	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;
	private ImageButton nextButton;
	private ImageButton backButton;
	private LinearLayout topBar;
	WebView webView;
	private AdView adView;

	Book book;
	DataManager dataStore = DataManager.getInstance();

	/**
	 * Left open after onCreate; if opening fails the activity finishes instead.
	 */
	RandomAccessFile bookFile = null;
	/**
	 * Parallel tables indexed by page number: the byte length of each page and its absolute
	 * position in the file.
	 */
	int pageSizes[];
	int pageOffsets[];
	int pageIndex;
	int pageCount;

	WebSettings   settings;;
	/**
	 * Every newline becomes <br> because the page text is inserted as HTML, where raw line breaks
	 * would collapse into spaces.
	 */
	final void loadHtml(String html) {
		StringBuilder sb = new StringBuilder();
		String c = "#ffffff";
		if(dataStore.isNightMode()){
			c = "cecece";
		}
		sb.append("<html><body style=\"background-color:" + c +"\">");
		String html2 = html.replaceAll("\n", "<br>");
		sb.append(html2);
		sb.append("</body></html>");
		Log.d("---------", sb.toString());
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8",
				null);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading);

		Bundle bundle = getIntent().getExtras();
		int bookId = bundle.getInt("bookId");

		// bookId is used as a position in the store's book list, and reading begins at the book's
		// own start page rather than page 0.
		book = dataStore.getBooks().get(bookId);
		pageIndex = book.getStartPage();

		homeButton = (ImageButton) findViewById(R.id.ImgBtnHome);
		menuButton = (ImageButton) findViewById(R.id.ImgBtnMenu);
		menuButton.setOnClickListener(new ReadingMenuClickListener(this));

		zoomOutButton = (ImageButton) findViewById(R.id.ImgBtnZoomUp);
		zoomInButton = (ImageButton) findViewById(R.id.ImgBtnZoomIn);
		webView = (WebView) findViewById(R.id.wbReading);
		settings = webView.getSettings();
		settings.setSupportZoom(true);

		backButton = (ImageButton) findViewById(R.id.ImgBtnBack);
		backButton.setOnClickListener(new ReadingBackClickListener(this));

		zoomInButton.setOnClickListener(new ReadingZoomInClickListener(this));
		nextButton = (ImageButton) findViewById(R.id.ImgBtnNext);
		nextButton.setOnClickListener(new ReadingNextClickListener(this));
		zoomOutButton.setOnClickListener(new ReadingZoomOutClickListener(this));

		homeButton.setOnClickListener(new ReadingHomeClickListener(this));

		String fileName = AppPaths.dataDir + "/" + book.getFileName();
		try {
			bookFile = new RandomAccessFile(fileName, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			finish();
			return;
		}
		byte b[] = new byte[4];
		try {
			bookFile.read(b);
			pageCount = ByteUtil.bytesToInt(b);
			// Both tables and the raw index buffer are sized from the count just read, and the
			// whole index is read in one call.
			byte index[] = new byte[pageCount * 4];
			pageOffsets = new int[pageCount];
			pageSizes = new int[pageCount];
			bookFile.read(index);
			// Page bodies start right after the count and the size table. Example: 3 pages of 100,
			// 200 and 50 bytes give offsets 16, 116 and 316.
			int offset = (pageCount + 1) * 4;
			for (int i = 0; i < pageCount; i++) {
				pageOffsets[i] = offset;
				// Each size is assembled big-endian; the lower three bytes are masked with 0xff so
				// they add as unsigned values, while the top byte keeps its sign.
				pageSizes[i] = (((index[i * 4 + 0]) << 24)
						+ ((0xff & (index[i * 4 + 1])) << 16)
						+ ((0xff & (index[i * 4 + 2])) << 8) + (0xff & (index[i * 4 + 3])));
				offset += pageSizes[i];
			}

			// pageIndex must lie within 0 to pageCount-1 for these array lookups; only this one
			// page is read here.
			byte buffer[] = new byte[pageSizes[pageIndex]];
			bookFile.seek(pageOffsets[pageIndex]);
			bookFile.read(buffer);
			String html = new String(buffer, "utf-8");
			loadHtml(html);
			// Posting to the WebView's queue makes the runnable run on the UI thread after
			// onCreate has returned.
			Runnable r = new ContentLoadRunnable(this);
			webView.post(r);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Create the adView
        adView = new AdView(this, AdSize.b, "YOUR_AD_UNIT_ID");
        // Lookup your LinearLayout assuming it’s been given
        // the attribute android:id="@+id/mainLayout"
        LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
        // Add the adView to it
        layout.addView(adView);
        AdRequest req;
		req = new AdRequest();

        // Initiate a generic request to load it with an ad
        adView.loadAd(req);
		topBar = (LinearLayout)findViewById(R.id.EtymaWordsTopBar);
		
		int s = R.drawable.gray;
		// Same mapping as the other screens: 1 to 21 select grayN, anything else keeps gray.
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

		// Levels 1 to 5 map from smallest to largest; any other value leaves the WebView's current
		// text size.
		switch(dataStore.textSize){
		case 1:
			settings.setTextSize(WebSettings.TextSize.SMALLEST);
			break;
		case 2:
			settings.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 3:
			settings.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 4:
			settings.setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 5:
			settings.setTextSize(WebSettings.TextSize.LARGEST);
			break;
		}
	}

}
