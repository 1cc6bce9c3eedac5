/*
 * Shows one downloadable book passed in by intent, fills in its cover and description from a
 * detail request, and lets the user download and install it. Tapping the download button checks
 * the book database and the books directory. If the book is missing from either, a confirmation
 * dialog starts the download. The book code must first resolve to a direct child of the books
 * directory. The zip is saved there, unpacked on a background thread, and on success recorded in
 * the book database, while a failed unpack deletes the zip.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.utils.ImageLoadTask;
import com.rentebex.utils.ZipUtil;
import com.rentebex.vo.BookVo;
import com.rentebex.vo.NetBookVo;

import java.io.File;
import java.io.IOException;

import response.BookDetailResponse;

import http.HttpRequestTask;

import app.db.BookDao;

import app.dict.StatusBarHelper;

import app.res.DimenRes;
import app.res.IdRes;
import app.res.LayoutRes;

public class NetBookLibDownActivity extends Activity implements View.OnClickListener {

	// -----------------自定义变量-----------------//

	private NetBookVo book;

	public MyApplication app;

	private Context context;

	private LinearLayout background;
	private RelativeLayout titleBar;
	private TextView titleView;
	private ImageButton leftButton;
	private Button rightButton;

	private ImageView coverView;
	private TextView bookTitleView;
	private TextView authorView;
	private Button downloadButton;
	private TextView descView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Reads the book stored under the key "NetBookVo" by the book list screen; the title,
		// author and later requests all read fields from it.
		book = (NetBookVo) intent.getSerializableExtra("NetBookVo");

		app = (MyApplication) this.getApplicationContext();
		context = this;
        setContentView(LayoutRes.activity_netbooklibdown);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarHelper bar = new StatusBarHelper(this);
		bar.setStatusBarTintEnabled(true);
		bar.setNavigationBarTintEnabled(false);
		bar.setStatusBarTintResource(app.getSkin().titleBarRes);

        getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));

		background = (LinearLayout) this.findViewById(IdRes.background);
		background.setBackgroundResource(app.getSkin().getBackgroundRes());

		titleBar = (RelativeLayout) this.findViewById(IdRes.titlebar_bg);
		titleBar.setBackgroundResource(app.getSkin().titleBarRes);

		titleView = (TextView) this.findViewById(IdRes.titlebar_center);
		titleView.setText(book.b_chname);
        titleView.setVisibility(View.VISIBLE);

        leftButton = (ImageButton) this.findViewById(IdRes.titlebar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        rightButton = (Button) this.findViewById(IdRes.titlebar_right);
        rightButton.setBackgroundResource(app.getSkin().buttonBackground);
        rightButton.setText("");
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);

        coverView = (ImageView) this.findViewById(IdRes.imageView1);
        bookTitleView = (TextView) this.findViewById(IdRes.textView2);
        bookTitleView.setText(book.b_chname);

        authorView = (TextView) this.findViewById(IdRes.textView4);
        authorView.setText(book.auth_chname);

        downloadButton = (Button) this.findViewById(IdRes.button1);
        downloadButton.setBackgroundResource(app.getSkin().buttonBackground);
        downloadButton.setOnClickListener(this);

        descView = (TextView) this.findViewById(IdRes.textView7);

		// The title and author come from the intent, while the cover and description need a
		// separate detail request.
		loadDetail();
	}

	/**
	 * Requests the book's detail by b_id; the callback starts an image load for the cover and
	 * appends the description text.
	 */
	private void loadDetail() {
        HttpRequestTask task = new HttpRequestTask(context, false) {
            @Override
            public void onResult(Integer result) {
                BookDetailResponse response = new BookDetailResponse();
                response.parse(responseText);

                int w = NetBookLibDownActivity.this.getResources().getDimensionPixelSize(DimenRes.netbooklibdown_w);
                int h = NetBookLibDownActivity.this.getResources().getDimensionPixelSize(DimenRes.netbooklibdown_h);

                // The cover is decoded at the size set in the dimension resources, and a load that
                // gives no bitmap leaves the placeholder image in place.
                ImageLoadTask imageTask = new ImageLoadTask(context, response.data.b_image, w, h, 0) {
                    @Override
                    public void onLoaded() {
                        if (this.bitmap == null) {
                            return;
                        }

                        coverView.setImageBitmap(this.bitmap);
                    }
                };
                imageTask.execute();

                // Appended rather than set, so any text already in the view stays in front of the
                // description.
                descView.append(response.data.b_desc);
            }
        };

        task.addParam("book_id", String.valueOf(this.book.b_id));
        task.url = "https://www.wordbook.example/dict/service/Dict/GetBookDetail.svc";
        task.start();
	}

	/**
	 * Asks for confirmation before downloading; the dialog can be dismissed, and "cancel" has no
	 * listener, so it just closes.
	 */
	private void confirmDownload(final NetBookVo book) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.context);
		builder.setCancelable(true);
		builder.setTitle("确定下载么？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadBook(book);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

    /**
     * Accepts a code only if it names an entry directly inside the books directory after canonical
     * resolution, e.g. "abc" passes, while "../x" resolves outside and "a/b" resolves one level
     * too deep, so both fail; null, empty or unresolvable codes also fail.
     */
    private static boolean isBookNameInBooksDir(String code) {
        if (code == null || code.length() == 0) {
            return false;
        }
        try {
            File base = new File(RootApplication.booksDir).getCanonicalFile();
            File target = new File(base, code).getCanonicalFile();
            // Compares the canonical parent with the canonical base, so links and dot segments in
            // the code cannot change the result.
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadBook(final NetBookVo book) {
        // The code is used in both the zip path and the unpacked directory path, so a code that
        // fails this check stops the download before any file is written.
        if (!isBookNameInBooksDir(book.b_code)) {
            Toast.makeText(context, "下载失败.", Toast.LENGTH_SHORT).show();
            return;
        }

        HttpRequestTask task = new HttpRequestTask(context, true) {
            @Override
            public void onResult(Integer result) {
                // A result other than 1 ends the callback without a message.
                if (result != 1) {
                    return;
                }

                File file = new File(savePath);
                if (!file.exists()) {
                    Toast.makeText(context, "下载失败.", Toast.LENGTH_SHORT).show();
                } else {
                    // Unpacking runs in the background, so the toast below appears while the
                    // archive is still being unpacked.
                    unzipBook(book);
                    Toast.makeText(context, "下载成功,正在解压", Toast.LENGTH_LONG).show();
                }
            }
        };

        task.showProgress = false;
        task.usePost = false;
        // The reply body is written to savePath instead of being kept as text; the zip is named by
        // the book code inside the books directory.
        task.saveToFile = true;
        task.savePath = RootApplication.booksDir + book.b_code + ".zip";
        task.url = book.b_addr;
        task.start();
    }

	/**
	 * Unpacks the saved zip on a worker thread, then on the main thread either records the book in
	 * the database or deletes the zip, and reports the result in a toast.
	 */
	private void unzipBook(final NetBookVo book) {
        new AsyncTask<Integer, Integer, Boolean>(){

            @Override
            protected Boolean doInBackground(Integer... params) {
                // Unpacks into the books directory itself; the success branch records the book's
                // path as books directory plus the code.
                return ZipUtil.unzip(RootApplication.booksDir + "/" + book.b_code + ".zip", RootApplication.booksDir);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                String str = "";
                if(result){
                    BookDao bookdao = new BookDao(context);
                    BookVo book2 = new BookVo();
                    book2.netBookId = book.b_code;
                    // The record links the local copy to the list entry by code, so the download
                    // button's getByNetId check finds it later.
                    book2.setPath(RootApplication.booksDir + "/" + book.b_code);
                    book2.imgPath = book.b_image;
                    book2.readtime = System.currentTimeMillis();
                    book2.isTranslate = book.has_translate;
                    book2.version = book.b_version;
                    book2.name = book.b_chname;
                    book2.author = book.auth_chname;
                    bookdao.insert(book2);
                    str = "解压成功";
                }else {
                    // A failed unpack deletes the zip so a later attempt starts from a fresh
                    // download.
                    File zip = new File(RootApplication.booksDir + "/" + book.b_code + ".zip");
                    zip.delete();
                    str = "解压失败";
                }
                Toast.makeText(context, str , Toast.LENGTH_SHORT).show();
            }
        }.execute(0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Button1 is the download button; every other view using this listener (the two title-bar
		// buttons) closes the screen.
		if(id==IdRes.button1){
			BookDao bookdao = new BookDao(context);
            BookVo b = bookdao.getByNetId(book.b_code);
            File dir = new File(RootApplication.booksDir + "/" + book.b_code);
            // A download is offered if either the database record or the unpacked directory is
            // missing, so a book is reported as downloaded only when both exist.
            if (!dir.exists() || b==null) {
                confirmDownload(book);//回调函数确认对话框
            } else {
                Toast.makeText(context, "已经下载！", Toast.LENGTH_SHORT).show();
            }
            return;
		}
		finish();
	}


}
