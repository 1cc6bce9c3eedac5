/*
 * Lets a signed-in user write a note for a word, optionally with one image. Tapping the image
 * opens a camera or gallery chooser; the returned bitmap is compressed, Base64-encoded and
 * uploaded, and the upload's host and path become imageUrl. Saving needs text or an uploaded
 * image, then posts the content, image URL, user details, visibility and type with a salted MD5
 * signature of a timestamp and the word. On success a text-only note is stored locally and the
 * screen closes.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.utils.DateHelper;
import com.rentebex.utils.ImageLoadTask;
import com.rentebex.utils.Md5Util;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.WordNoteVo;

import java.io.ByteArrayOutputStream;
import java.io.File;

import parser.AddNoteResult;

import http.HttpRequestTask;

import app.db.NoteUserDao;

import app.res.IdRes;
import app.res.LayoutRes;

import app.dict.StatusBarHelper;

import upload.AvatarUploadResponse;

public class WordNoteAddActivity extends Activity implements View.OnClickListener
{
	private MyApplication app;
	private Context context;
	private LinearLayout background;
    private RelativeLayout titleBar;
    private TextView titleView;
    private ImageButton leftButton;
    private Button rightButton;
    private ImageView imageView;
    private int imageSize;
    private CheckBox publicCheckBox;
    private EditText contentEdit;
    private Button saveButton;
    
    /**
     * Null until an upload succeeds; it decides the note type and whether the saved note is stored
     * locally.
     */
    private String imageUrl;
    
    private int wordId;
    private String word;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        app = (MyApplication)this.getApplication();
        context = this;
        wordId = getIntent().getIntExtra("wordId", 0);
        word = getIntent().getStringExtra("word");
        
        this.setContentView(LayoutRes.activity_addwordnote);
        
        
	    Window window = getWindow();
	    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
	    StatusBarHelper statusBar = new StatusBarHelper(this) ;  
	    //状态栏变色  
	    statusBar.setStatusBarTintEnabled( true ) ;  
	    statusBar.setNavigationBarTintEnabled(false) ;
	    
	    MyApplication app = (MyApplication)this.getApplicationContext();
	    statusBar.setStatusBarTintResource(app.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));
        
        background = (LinearLayout)findViewById(IdRes.background);
        background.setBackgroundResource(app.getSkin().getBackgroundRes());
        
	    titleBar = (RelativeLayout)findViewById(IdRes.titlebar_bg);
	    titleBar.setBackgroundResource(app.getSkin().titleBarRes);
	    
        titleView = (TextView)findViewById(IdRes.titlebar_center);
        titleView.setText("单词笔记");
        titleView.setVisibility( View.VISIBLE );
        
        leftButton = (ImageButton)findViewById(IdRes.titlebar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        
        rightButton = (Button)findViewById(IdRes.titlebar_right);
        rightButton.setBackgroundResource(app.getSkin().buttonBackground);
        rightButton.setText("");
        // Hidden and blank, but it still has the click listener, which ends in finish().
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener( this );
        
        imageView = (ImageView)findViewById(IdRes.buttonImg);
        imageView.setOnClickListener( this );
        
        publicCheckBox = (CheckBox)findViewById(IdRes.checkBox1);
        contentEdit = (EditText)findViewById(IdRes.editText1);
        saveButton = (Button)findViewById(IdRes.button1);
        saveButton.setOnClickListener( this );
        
        imageView.setBackgroundResource(app.getSkin().buttonBackground);
	    saveButton.setBackgroundResource(app.getSkin().buttonBackground);
        
    }

	@Override
    protected void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Request code 2 means camera and 1 means gallery; the camera writes to photo.jpg in
	 * picCacheDir, the same file onActivityResult reads back.
	 */
	private void showImageChooser()
    {
    	new AlertDialog.Builder(context).setTitle("设置头像").setItems(new String[] { "相机","相册" }, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0:
					Intent intentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(RootApplication.picCacheDir + "/photo.jpg")));
					startActivityForResult(intentFromCapture, 2);

					break;
				case 1:
					Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
					intentFromGallery
					.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intentFromGallery, 1);
					break;
				}
				dialog.dismiss();
			}
		}
	    ).show();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed picks are ignored.
		if ( resultCode != RESULT_OK )
		{
			return;
		}

		try
		{
			Bitmap bitmap = null;
			switch (requestCode)
			{
			case 1:// use gallery
				bitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), intent.getData());
				break;

			case 2:// use camera

				// The camera result intent is not used; the bitmap is read from the file passed as
				// EXTRA_OUTPUT.
				bitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), 
						Uri.fromFile( new File( RootApplication.picCacheDir + "/photo.jpg")) );

			default:
				break;
			}
			// Any other request code leaves the bitmap null and nothing is uploaded.
			if (bitmap == null)
			{
				return;
			}
			
			uploadImage(bitmap);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(context, "图片读取失败", Toast.LENGTH_SHORT).show();
		}

	}
    
	public void uploadImage(final Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();   
        // JPEG quality 30 keeps the Base64 payload small; NO_WRAP keeps the encoded string on a
        // single line without breaks.
        bitmap.compress( Bitmap.CompressFormat.JPEG, 30, baos);  
        byte[] byteArray=baos.toByteArray();
        
        String imageString = Base64.encodeToString(byteArray, Base64.NO_WRAP);

		HttpRequestTask taskUpload = new HttpRequestTask(context, false )
		{
			@Override
			public void onResult(Integer result)
			{
				AvatarUploadResponse response = new AvatarUploadResponse();
				response.parse(responseText);
				// A failed upload leaves imageUrl and the shown image unchanged.
				if ( response.code != 1 )
				{
					Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The stored URL is host and path joined with nothing between them.
				imageUrl = response.host + response.path;
				
				imageView.setBackgroundResource(app.getSkin().getBackgroundRes());
				
				imageView.setImageBitmap(  ImageLoadTask.zoomImage(bitmap, 0, imageSize )  );
			}
		};
		taskUpload.addParam( "type", "imagebrowser" );
		taskUpload.addParam("image", imageString);
		taskUpload.addParam( "userId", String.valueOf(MyApplication.currentUser.gu_id) );
		
		taskUpload.url = "https://resource.wordbook.example/dict/service/Resource/UploadImage.svc";
		
		taskUpload.start();
		
	}

	@Override
	public void onClick(View view)
	{
		if ( view.getId() == IdRes.buttonImg )
		{
			showImageChooser();
		}
		else if ( view.getId() == IdRes.button1 )
		{
			String content = contentEdit.getText().toString().trim();
			
			// Content is trimmed, so whitespace alone counts as empty; a note needs text, an
			// image, or both.
			if ( StringUtils.isEmpty( imageUrl ) && StringUtils.isEmpty( content ) )
			{
				Toast.makeText(context, "请填写笔记内容", Toast.LENGTH_SHORT).show();
				return;
			}
			
			submitNote(view, content);
		}
		else
		{
			finish();
		}
	}
	
	private void submitNote(View view, final String content)
	{
		HttpRequestTask task = new HttpRequestTask(context, false )
		{
			@Override
			public void onResult(Integer result)
			{
				AddNoteResult res = new AddNoteResult();
				res.parse(responseText);
				if ( res.code != 1 )
				{
					Toast.makeText(context, res.message, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Only text-only notes with a positive id are stored locally, under wordId - 1.
				if ( res.noteId > 0 && StringUtils.isEmpty(imageUrl) )
				{
					NoteUserDao dao = new NoteUserDao(context);
					WordNoteVo vo = new WordNoteVo();
					vo.word_id = wordId-1;
					vo.word = word;
					vo.nb_id = res.noteId;
					vo.nb_title = content;
					dao.saveNoteUser( vo );
				}
				
				Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		
		if ( view != null )
		{
			task.triggerView = view;
		}
		
		String key = "YOUR_SIGNING_SALT";
        DateHelper dateHelper = new DateHelper();
        String pubkey = dateHelper.format2("yyyyMMddHHmmss");
        
        // Request is signed with salted MD5 hashes of the timestamp and the word
        String rawStr = key + pubkey;
        String word_sign = word+key;
        
        task.addParam("version", "1");
        
        try
		{
        	System.out.println(Md5Util.md5(word_sign.getBytes()));
        	
        	String secstr = Md5Util.md5(rawStr.getBytes());
			task.addParam( "securities", secstr );
			
        	word_sign = Md5Util.md5(word_sign.getBytes());
			task.addParam( "word", word_sign );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        
        // Sent in clear so both hashes can be checked against the same timestamp.
        task.addParam( "pubkey", pubkey );
        task.addParam( "wordId", String.valueOf(wordId));
        task.addParam( "userId", String.valueOf(MyApplication.currentUser.gu_id));
        task.addParam( "userName", MyApplication.currentUser.gu_login_name);
        task.addParam( "userAvatar", MyApplication.currentUser.gu_avatar);
        task.addParam( "content", content);
        task.addParam( "url", imageUrl );
        
        //公开
        task.addParam( "isPublic", publicCheckBox.isChecked()?"0":"1" );
        // Type "2" when an image URL is present, "1" for text only.
        task.addParam( "type", !StringUtils.isEmpty(imageUrl) ? "2":"1" );
        
        task.url = "https://www.wordbook.example/dict/service/Dict/PostNote.svc";
        
        task.start();
	}

}
