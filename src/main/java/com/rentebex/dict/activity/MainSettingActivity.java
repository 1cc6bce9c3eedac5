/*
 * Hosts the settings screen of the dictionary app: a user panel for sign-in, sign-out, account
 * deletion and avatar changes, stored feature toggles, clearing of history, word book and offline
 * sound data, skin selection, and a summary of dictionary counts. onCreate binds views and paints
 * toggle labels from preferences, and onResume reapplies the skin and user panel each time the
 * screen returns. An avatar change runs in a chain: picker dialog, camera or gallery, system crop,
 * Base64 upload of the image, then a second request that stores the returned address as the user's
 * avatar.
 */
package com.rentebex.dict.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.android.ui.BaseActivity;
import android.util.Base64;
import com.rentebex.utils.DateHelper;
import com.rentebex.utils.ImageLoadTask;
import com.rentebex.utils.NetworkUtils;
import com.rentebex.utils.VoPrefs;
import com.rentebex.utils.ZipUtil;
import com.rentebex.vo.WordCardVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.db.EtymaCardDao;
import app.db.SearchWordDao;
import app.db.WordCardDao;
import app.db.WordDao;
import app.dict.DictReader;
import app.dict.DictionaryIndex;
import app.res.ColorRes;
import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

import response.BaseResponse;
import response.NoteApi;

import upload.AvatarUploadResponse;

import http.HttpRequestTask;

public class MainSettingActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	
	/**
	 * Application object holding the current user, skin, word book and dictionary readers; every
	 * handler reads shared state through it.
	 */
	private MyApplication app;
	/**
	 * Root activity from BaseActivity, used as the context for dialogs, toasts, intents and HTTP
	 * tasks.
	 */
	private Context context;
	
	/**
	 * Outermost layout; its background is repainted whenever the skin or eye-care mode changes.
	 */
	private LinearLayout backgroundLayout;

	// 标题栏控件
	private RelativeLayout titleBarLayout;
	private TextView titleText;
	private ImageButton titleLeftButton;
	private Button titleRightButton;
	private Button loginButton;
	private TextView logoutText;
	
	/**
	 * Shown only while a user is signed in; refreshUserInfo swaps it with the login button.
	 */
	private LinearLayout userInfoLayout;
	private ImageView avatarView;
	private TextView nameText;
	/**
	 * Side length in pixels for both the avatar view and the crop output, set in onCreate to a
	 * quarter of the screen width, e.g. 1080 px wide gives 270.
	 */
	private int cropSize;
	
	private TextView noticeView;

	/**
	 * Stores an already uploaded image address as the user's avatar on the server. On code 1 the
	 * address is written to the in-memory user and to preferences in one expression; any other
	 * code shows the server's message. maskView is passed to the task as triggerView only when it
	 * is non-null.
	 */
	private void uploadAvatar(View maskView, final String avatar)
	{
		// Anonymous subclass: onResult runs when the request finishes and parses responseText as a
		// NoteApi response.
		HttpRequestTask task = new HttpRequestTask(this.context, false)
		{
			@Override
			public void onResult(Integer s)
			{
				BaseResponse r = new NoteApi();
				r.parse((String) this.responseText);
				
				if (r.code == 1)
				{
					VoPrefs.savePreference("gu_avatar", app.currentUser.gu_avatar = avatar);
					Toast.makeText(MainSettingActivity.this.context, "成功", Toast.LENGTH_SHORT).show();
				} else
				{
					Toast.makeText(MainSettingActivity.this.context, r.message, Toast.LENGTH_SHORT).show();
				}

			}
		};
		if (maskView != null)
			task.triggerView = maskView;
		
		task.addParam("userId", String.valueOf(this.app.currentUser.gu_id));
		task.addParam("avatarAddress", avatar);
		task.url = "https://www.lexicon-app.example/dict/service/UserCenter/SetAvatar.au";
		task.start();
	}
	
	/**
	 * Opens the avatar source dialog; item 0 is the camera and item 1 the gallery, matching the
	 * switch in AvatarSourceListener.
	 */
	private void showAvatarPicker()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle("设置头像").setItems(new String[] { "相机", "相册" },
			new AvatarSourceListener());

		builder.show();
	}
	
	/**
	 * Asks the server to delete the current account, sending the id under user_id. On code 1 the
	 * local user is reset to id 0 with an empty avatar, the saved id becomes 0, and
	 * refreshUserInfo switches the panel back to its signed-out state.
	 */
	private void deleteAccount(View maskView)
	{
		HttpRequestTask task = new HttpRequestTask(this.context, false) {
			@Override
			public void onResult(Integer s) {
				BaseResponse r = new NoteApi();
				r.parse((String) this.responseText);

				if (r.code == 1)
				{
					Toast.makeText(MainSettingActivity.this.context, "已注销!", Toast.LENGTH_SHORT).show();
					app.currentUser.gu_id = 0;
					MyApplication.currentUser.gu_avatar = "";
					VoPrefs.savePreference("gu_id", 0);
					refreshUserInfo();
				} else
				{
					Toast.makeText(MainSettingActivity.this.context, r.message, Toast.LENGTH_SHORT).show();
				}
			}
		};
		if (maskView != null)
		task.triggerView = maskView;
		
		task.addParam("user_id", String.valueOf(this.app.currentUser.gu_id));
		task.url = "https://www.lexicon-app.example/dict/service/UserCenter/DeleteUser.au";
		task.start();
	}

	/**
	 * Treats any id of zero or less as signed out. Called from onResume, sign-out and account
	 * deletion, so it must set every visibility on both branches.
	 */
	private void refreshUserInfo() {
	
		if (this.app.currentUser.gu_id <= 0) {
			this.loginButton.setVisibility(View.VISIBLE);
			this.userInfoLayout.setVisibility(View.GONE);
			this.logoutText.setVisibility(View.GONE);
		}else
		{
			this.loginButton.setVisibility(View.GONE);
			this.userInfoLayout.setVisibility(View.VISIBLE);
			this.logoutText.setVisibility(View.VISIBLE);
			
			// Text is reset and then appended so that repeated calls do not stack names.
			this.nameText.setText("用户名：");
			this.nameText.append(this.app.currentUser.gu_real_name);
			if (MyApplication.currentUser.gu_type == 1)
			this.nameText.append(" [vip]");
			
			// Default photo is shown first so the previous avatar is not left visible while the
			// new one loads.
			this.avatarView.setImageResource(MipmapRes.default_photo);
			
			// Loads the avatar address at cropSize by cropSize; onLoaded falls back to the default
			// photo when the load yields no bitmap.
			new ImageLoadTask(context, app.currentUser.gu_avatar, cropSize, cropSize, 0)
			{
				@Override
				public void onLoaded()
				{
					if (this.bitmap == null)
					{
						avatarView.setImageResource(MipmapRes.default_photo);
					}
					else
					{
						avatarView.setImageBitmap(this.bitmap);
					}	
				}
			}.execute();
		}
	}
	
	/**
	 * Starts the chosen source with distinct request codes: 2 for the camera, 1 for the gallery.
	 * onActivityResult relies on these codes to route each result to cropping.
	 */
	class AvatarSourceListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			Intent it;
			switch(which)
			{
				case 0:
					// Camera writes its full image to photo.jpg in the picture cache, which is why
					// onActivityResult case 2 rebuilds the same path instead of reading the
					// returned intent.
					it = new Intent("android.media.action.IMAGE_CAPTURE");
					it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(RootApplication.picCacheDir + "/photo.jpg")));
					startActivityForResult(it, 2);
					break;
				case 1:
					it = new Intent("android.intent.action.PICK",null);
					it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(it, 1);
					break;
			}
			
			// Dismissed explicitly after either branch; an index outside 0 and 1 starts nothing
			// but still closes the dialog.
			dialog.dismiss();
		}
	}

	/**
	 * Empty override; this screen does all its background work through HttpRequestTask and
	 * ImageLoadTask.
	 */
	@Override
	public void runTask(Object... params) {	}

    /**
     * Uploads the cropped bitmap as JPEG at quality 30, Base64 encoded, in the image parameter. On
     * code 1 the response's host and path are joined into the avatar address and passed to
     * uploadAvatar, and the local bitmap is shown at once without waiting for that second request.
     */
    public void uploadBitmap(final Bitmap bitmap)
    {       
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //压缩图片
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        //进行base64编码
        String img = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        
        HttpRequestTask task = new HttpRequestTask(this.context, false)
		{
			@Override
			public void onResult(Integer s)
			{
				AvatarUploadResponse r = new AvatarUploadResponse();
				r.parse(responseText);
				
				if (r.code == 1)
				{
					// Null mask view, so the second request runs with no triggerView.
					uploadAvatar(null, r.host + r.path);
					avatarView.setImageBitmap(bitmap);
				} else
				{
					Toast.makeText(MainSettingActivity.this.context, r.message, Toast.LENGTH_SHORT).show();
				}
			}
		};

		task.addParam("type", "imagebrowser");
		task.addParam("image", img);
		task.addParam("userId", String.valueOf(this.app.currentUser.gu_id));
		task.url = "https://resource.lexicon-app.example/dict/service/Resource/UploadImage.svc";
		task.start();
    }
    
	/**
	 * Sends the image to the system crop activity with a 1:1 aspect and cropSize output, e.g. 270
	 * by 270. With return-data true the cropped bitmap comes back inside the result intent under
	 * data, which case 3 of onActivityResult reads.
	 */
	public void cropImage(Uri uri)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", cropSize);
		intent.putExtra("outputY", cropSize);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Routes results by request code: 1 gallery pick and 2 camera both lead to cropImage, and 3 is
	 * the crop result that leads to uploadBitmap. Missing data, a missing bitmap or a camera
	 * result other than RESULT_OK ends the chain quietly.
	 */
	@SuppressWarnings({ "deprecation" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		case 1:
			// Gallery result is gated on non-null data rather than on resultCode; the picked image
			// arrives as the intent's data URI.
			if (data != null)
			{
				this.cropImage(data.getData());
			}
			break;
		case 2:
			if (resultCode == RESULT_OK)
			this.cropImage(Uri.fromFile(new File(RootApplication.picCacheDir + "/photo.jpg")));
			break;
		case 3:
			// A cancelled crop usually returns no data or no data extra, and each of these checks
			// stops the upload in that case.
			if (data != null)
			{
				Bundle extras = data.getExtras();
				if (extras != null)
				{
					// 获取到裁剪后的图像
					Bitmap bmp = (Bitmap) extras.getParcelable("data");
					if (bmp != null)
					this.uploadBitmap(bmp);
				}
			}
			break;
		default:
		}
	}
	
	/**
	 * Receives the ids that onCreate assigned to the radio buttons, 1 for the first child, 2 for
	 * the second and so on, and hands that number to the skin. The main activity's window style is
	 * refreshed through its static instance before this screen's own views are recoloured.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		this.app.getSkin().applySkin(checkedId, RootApplication.preferences);			
		MainActivity.instance.applyWindowStyle();
		this.backgroundLayout.setBackgroundResource(this.app.getSkin().getBackgroundRes());
		this.titleBarLayout.setBackgroundResource(this.app.getSkin().titleBarRes);
		this.loginButton.setBackgroundResource(this.app.getSkin().buttonBackground);
		
		// Night mode uses light grey text and other skins black; onResume repeats the same
		// colouring so the result holds after returning to the screen.
		if (this.app.getSkin().isNightMode()) 
		{
			((TextView) findViewById(IdRes.TextViewgrammer)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(IdRes.TextViewtz)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(IdRes.TextViewwordcard)).setTextColor(Color.LTGRAY);
			
			((TextView)findViewById(IdRes.TextViewmynote)).setTextColor(Color.LTGRAY);
			
			((TextView)findViewById(IdRes.BtClearHis)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(IdRes.BtClearBook)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(IdRes.BtnDownloadclear)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(IdRes.BtnDAutoRead)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(IdRes.BtnLoadPicture)).setTextColor(Color.LTGRAY);
		}
		else 
		{
			((TextView) findViewById(IdRes.TextViewgrammer)).setTextColor(Color.BLACK);
			((TextView)findViewById(IdRes.TextViewtz)).setTextColor(Color.BLACK);
			((TextView)findViewById(IdRes.TextViewwordcard)).setTextColor(Color.BLACK);
			
			((TextView)findViewById(IdRes.TextViewmynote)).setTextColor(Color.BLACK);
			
			((TextView)findViewById(IdRes.BtClearHis)).setTextColor(Color.BLACK);
			((TextView)findViewById(IdRes.BtClearBook)).setTextColor(Color.BLACK);
			((TextView)findViewById(IdRes.BtnDownloadclear)).setTextColor(Color.BLACK);
			((TextView)findViewById(IdRes.BtnDAutoRead)).setTextColor(Color.BLACK);
			((TextView)findViewById(IdRes.BtnLoadPicture)).setTextColor(Color.BLACK);
		}
		

        int color = app.getSkin().isNightMode() ? Color.LTGRAY : Color.BLACK;        

		((TextView)findViewById(IdRes.yjjy)).setTextColor(color);

        ((TextView)findViewById(IdRes.aboutauthor)).setTextColor(color);

        ((TextView)findViewById(IdRes.Readme)).setTextColor(color);
	}
	
	/**
	 * Dispatches every click by view id. Branches that open a screen only set intent and fall
	 * through to startActivity, while branches that act in place return early; an unknown id
	 * leaves intent null and returns before startActivity is reached.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent=null;
				
		if (v.getId() == IdRes.TextViewgrammer) 
		{
			intent = new Intent(context, GrammerActivity.class);
		}
		else if (v.getId() == IdRes.TextViewtz)
		{
			intent = new Intent(context, NoticesActivity.class);
		}
		else if (v.getId() == IdRes.TextViewwordcard)
		{
			intent = new Intent(context, MainWordNoteActivity.class);
		}
		else if (v.getId() == IdRes.TextViewmynote)
		{
			// Personal notes need a signed-in user, whose id, login name and avatar are passed to
			// the next screen.
			if (this.app.currentUser.gu_id <= 0)
			{
				Toast.makeText(context, "尚未登录", Toast.LENGTH_SHORT).show();
				return;
			}
			
			intent = new Intent(context, WordNotePersonActivity.class);
			intent.putExtra("user_id", this.app.currentUser.gu_id);
			intent.putExtra("user_name", this.app.currentUser.gu_login_name);
			intent.putExtra("user_avatar", this.app.currentUser.gu_avatar);
		}
		else if (v.getId() == IdRes.button1)
		{
			intent = new Intent(context, LoginActivity.class);
		}
		else if (v.getId() == IdRes.textViewLogout)
		{
			// Sign-out clears only the id in memory and in preferences; refreshUserInfo then shows
			// the login button.
			this.app.currentUser.gu_id = 0;
			VoPrefs.savePreference("gu_id", 0);
			refreshUserInfo();
			return;
		}
		else if (v.getId() == IdRes.imageView1)
		{
			showAvatarPicker();
			return;
		}
		else if (v.getId() == IdRes.textViewsignup)
		{
			// Account deletion runs only after confirmation, and the clicked view is passed on as
			// the task's triggerView.
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context)
			.setTitle("注销将清除所有信息！确定么？") 
			.setPositiveButton("确定", new DialogInterface.OnClickListener()  
			{  
				@Override
				public void onClick(DialogInterface dialog, int which)
				{   
					deleteAccount(v);
					return;
				}  
			})  
			.setNegativeButton("取消", null);  
			builder.show();
			return;
		}
		else if (v.getId() == IdRes.textViewRepass)
		{
			intent = new Intent(context, UpdatePassWordActivity.class);
		}
		else if(v.getId() == IdRes.BtClearHis)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context)   
			.setTitle("确定清除历史记录么？") 
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{   
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{  
					// History lives both in the search database and in the word book held in
					// memory, so both are cleared.
					SearchWordDao service = new SearchWordDao(context);
					service.clearSearchWords();	
					app.getWordBook().clearHistory();
				}  
			})
			.setNegativeButton("取消", null);    
			builder.show();
			return;
		}
		else if(v.getId() == IdRes.BtClearBook)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context)   
			.setTitle("确定清除单词本么？") 
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{   
					// Clears the word table and the in-memory word book together, as for history.
					new WordDao(context).deleteAll();
					app.getWordBook().clearWordBook();
			    }
			})
			.setNegativeButton("取消", null); 
			builder.show();
			return;
		}
		else if(v.getId() == IdRes.BtnDownloadclear)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context) 
			.setTitle("确定清除离线语音包么？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{ 
				@Override
				public void onClick(DialogInterface dialog, int which)
				{  
					// Deletion of the offline sound directory runs on a plain background thread so
					// the UI thread is not held while files are removed; no completion message is
					// shown.
					new Thread()
					{
						@Override
						public void run()
						{
							//清除离线数据包
							File file = new File(RootApplication.soundDir);
							ZipUtil.delete(file);
						}
					}.start();
				}  
			})  
			.setNegativeButton("取消", null);    
			builder.show();
			return;
		}
		else if (v.getId() == IdRes.BtnDAutoRead)
		{
			// Toggle preferences store 1 for on and 2 for off, defaulting to 1. The stored value
			// is flipped, the label and toast are updated, and the new value is committed.
			TextView view = ((TextView) findViewById(IdRes.BtnDAutoRead));
			int state = RootApplication.preferences.getInt("AUTO_WORD_SOUND", 1);
			if (state == 1)
			{
				Toast.makeText(context, "自动发音已关闭", Toast.LENGTH_SHORT).show();
				view.setText("背单词自动发音(已关闭)");
				state = 2;
			} else
			{
				Toast.makeText(context, "自动发音已打开", Toast.LENGTH_SHORT).show();
				view.setText("背单词自动发音(已打开)");
				state = 1;
			}
			RootApplication.preferences.edit().putInt("AUTO_WORD_SOUND", state).commit();
			return;
		}else if (v.getId() == IdRes.BtnLoadPicture)
		{
			TextView view = ((TextView)findViewById(IdRes.BtnLoadPicture));
			int state = RootApplication.preferences.getInt("AUTO_LOAD_PICTURE", 1);
			if (state == 1)
			{
				Toast.makeText(context, "加载图片已关闭", Toast.LENGTH_SHORT).show();
				view.setText("加载图片(已关闭)");
				state = 2;
			}else
			{
				Toast.makeText(context, "加载图片已打开", Toast.LENGTH_SHORT).show();
				view.setText("加载图片(已打开)");
				state =1;
			}
			RootApplication.preferences.edit().putInt("AUTO_LOAD_PICTURE", state).commit();
			
			return;
		}		
		else if(v.getId() == IdRes.BtnAutoAddWord) {
			TextView view = (TextView)findViewById(IdRes.BtnAutoAddWord);
			int AutoAddWord = RootApplication.preferences.getInt("AUTO_ADD_WORD", 1);
			if (AutoAddWord == 1) {
				Toast.makeText(context, "自动加入生词本已关闭", Toast.LENGTH_SHORT).show();
				view.setText("查词时自动加入生词本(已关闭)");
				AutoAddWord = 2;
			}
			else {
				Toast.makeText(context, "自动加入生词本已打开", Toast.LENGTH_SHORT).show();
				view.setText("查词时自动加入生词本(已打开)");
				AutoAddWord = 1;
			}
			RootApplication.preferences.edit().putInt("AUTO_ADD_WORD", AutoAddWord).commit();
			return;
		}
		else if (v.getId() == IdRes.BtnWordCardTranslate)
		{
			TextView view = ((TextView) findViewById(IdRes.BtnWordCardTranslate));
			int translate = RootApplication.preferences.getInt("WORD_CARD_TRANSLATE", 1);
			if (translate == 1)
			{
				Toast.makeText(context, "背单词点译已关闭", Toast.LENGTH_SHORT).show();
				view.setText("背单词点译(已关闭)");
				translate = 2;
			} else
			{
				Toast.makeText(context, "背单词点译已打开", Toast.LENGTH_SHORT).show();
				view.setText("背单词点译(已打开)");
				translate = 1;
			}
			RootApplication.preferences.edit().putInt("WORD_CARD_TRANSLATE",
					translate).commit();
			return;
		} else if (v.getId() == IdRes.BtnEtymaRemember)
		{
			TextView view = ((TextView) findViewById(IdRes.BtnEtymaRemember));
			// Etyma review defaults to 2, so unlike the other toggles it is off until first
			// enabled. Enabling it also does the seeding work below on the UI thread.
			int value = RootApplication.preferences.getInt("ETYMA_REMEMBER", 2);
			if (value == 1)
			{
				Toast.makeText(context, "背词根已关闭", Toast.LENGTH_SHORT).show();
				view.setText("背词根(已关闭)");
				value = 2;
			} else
			{
				Toast.makeText(context, "背词根已打开", Toast.LENGTH_SHORT).show();
				((TextView) findViewById(IdRes.BtnEtymaRemember)).setText("背词根(已打开)");
				// Turning etyma review on seeds the etyma store. Etyma found through the user's
				// cards are registered as sources, then every etyma reached from those cards or
				// from cards due now is marked wrong.
				WordCardDao dao = new WordCardDao(this);
				// Cards of type 10 for the current user; each card's word_pos is turned into a
				// rank through the reader.
				List<WordCardVo> list = dao.getCardsByType(MyApplication.currentUser.gu_id, 10);
				EtymaCardDao cdao = new EtymaCardDao(context);
				DictionaryIndex ind = app.getDictionaryIndex();
				DictReader r = app.getDictReader();

				// Source ids to insert, built only from sources not yet in the etyma store.
				List<Integer> list2 = new ArrayList<Integer>();
				
				// 收集单词卡片对应的词根，加入尚未保存的词根来源
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				// Ranks below zero are skipped; each valid rank is passed as both start and end,
				// so one word's etyma are added to the map per call.
				for (int i = 0; i < list.size(); ++i)
				{

					int pos = r.getRank(list.get(i).word_pos);
					if (pos >= 0)
					{
						ind.collectEtyma(pos, pos, map);
					}
				}

				// Source ids already stored, used to skip etyma whose source is already
				// registered.
				Set<Integer> set2 = cdao.getSourceIds();
				for (Map.Entry<Integer, Integer> entry : map.entrySet())
				{
					// Map keys are treated as one-based, so key 5 reads etyma index 4; the short
					// source id is widened to int for the set lookup.
					short srcid = ind.getEtyma(entry.getKey() - 1).getSrcId();
					if (set2.contains((int) srcid))
						continue;
					list2.add((int) srcid);

				}
				cdao.addSources(list2);

				// Due cards use 0 as the first argument and the current time as the cutoff. The
				// same map keeps collecting, so the marking pass below covers etyma from both card
				// lists.
				List<WordCardVo> wlist = dao.getDueCards(0, new DateHelper()
						.getMillis());
				for (int i = 0; i < wlist.size(); ++i)
				{

					int pos = r.getRank(wlist.get(i).word_pos);
					if (pos >= 0)
					ind.collectEtyma(pos, pos, map);
				}

				// With an empty map nothing is marked; otherwise every collected etyma's source is
				// marked wrong through the store.
				if (map.size() > 0)
				{
					for (Map.Entry<Integer, Integer> entry : map.entrySet())
					{
						short srcid = ind.getEtyma(entry.getKey() - 1).getSrcId();
						cdao.markWrong(srcid);
					}
				}

				// Committed as on only after seeding has finished.
				value = 1;
			}
			RootApplication.preferences.edit().putInt("ETYMA_REMEMBER", value)
					.commit();
			return;
		} else if (v.getId() == IdRes.aboutauthor)
		{
			// Both help pages open local HTML from the app's assets in Browser, with an empty
			// share title.
			intent = new Intent(context, Browser.class);
			intent.putExtra("url", "file:///android_asset/aboutauthor.html");
			intent.putExtra("title", "来自作者的一封信");
			intent.putExtra("wx_share_title", "");
		} else if (v.getId() == IdRes.TextViewmytyc)
		{
			intent = new Intent(context, DownLibActivity.class);
		} else if (v.getId() == IdRes.yjjy)
		{
			// Suggestions need a signed-in user, the same check as personal notes.
			if (this.app.currentUser.gu_id <= 0)
			{
				Toast.makeText(context, "尚未登录", Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(context,
					SuggestionListActivity.class);
		}
		else if (v.getId() == IdRes.faq)
		{
			intent = new Intent(context, Browser.class);
			intent.putExtra("url", "file:///android_asset/faq.html");
			intent.putExtra("title", "常见问题列表");
			intent.putExtra("wx_share_title", "");
		}
		else {
			return;
		}
		
        // Reached only by branches that built an intent; every other branch has returned already.
        startActivity(intent);
	}
	
	/**
	 * Order matters: app, context and cropSize are set before any view is bound, because the skin,
	 * the avatar view and the later handlers depend on them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		this.app = (MyApplication) this.getApplicationContext();	
		this.context = getRootActivity();
		this.cropSize = RootApplication.displayMetrics.widthPixels / 4;
        
        setContentView(LayoutRes.acitivity_setting);
        this.backgroundLayout = (LinearLayout) this.findViewById(IdRes.background);
        
        this.titleBarLayout = (RelativeLayout) this.findViewById(IdRes.titlebar_bg);
        
        this.titleText = (TextView) this.findViewById(IdRes.titlebar_center);
		this.titleText.setText("设  置");
		this.titleText.setVisibility(View.VISIBLE);
        
        this.titleLeftButton = (ImageButton) this.findViewById(IdRes.titlebar_left);
        this.titleLeftButton.setVisibility(View.INVISIBLE);

        
        this.titleRightButton = (Button) this.findViewById(IdRes.titlebar_right);
        this.titleRightButton.setBackgroundResource(this.app.getSkin().buttonBackground);
        this.titleRightButton.setText("");
        this.titleRightButton.setVisibility(View.GONE);
        
        this.loginButton = (Button)findViewById(IdRes.button1);
        this.loginButton.setOnClickListener(this);

        this.logoutText = ((TextView)findViewById(IdRes.textViewLogout));
        this.logoutText.setOnClickListener(this);
        this.userInfoLayout = (LinearLayout)findViewById(IdRes.relativeLayout1);
        this.avatarView = (ImageView)findViewById(IdRes.imageView1);
        // Avatar view is resized to cropSize square so it matches the crop output; the cast
        // requires the view's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.avatarView.getLayoutParams();
        lp.width = lp.height = cropSize;
        this.avatarView.setLayoutParams(lp);
        this.avatarView.setOnClickListener(this);
        this.nameText = ((TextView)findViewById(IdRes.textViewName));
        
        findViewById(IdRes.textViewsignup).setOnClickListener(this);
        findViewById(IdRes.textViewRepass).setOnClickListener(this);
        
       
        
        findViewById(IdRes.TextViewgrammer).setOnClickListener(this);
        findViewById(IdRes.TextViewtz).setOnClickListener(this);
        
        findViewById(IdRes.BtnWordCardTranslate).setOnClickListener(this);
        findViewById(IdRes.BtnEtymaRemember).setOnClickListener(this);
        this.noticeView = (TextView)findViewById(IdRes.TextViewtz);  
        
        findViewById(IdRes.TextViewwordcard).setOnClickListener(this);
        

        findViewById(IdRes.TextViewmynote).setOnClickListener(this);
        
        findViewById(IdRes.TextViewmytyc).setOnClickListener(this);
        
        findViewById(IdRes.BtClearHis).setOnClickListener(this);
		findViewById(IdRes.BtClearBook).setOnClickListener(this);
		findViewById(IdRes.BtnDownloadclear).setOnClickListener(this);
        
		findViewById(IdRes.BtnDAutoRead).setOnClickListener(this);
		// Each toggle label is painted from its stored value at start-up, using the same defaults
		// the click handlers use: 1 for all but etyma review, which uses 2.
		if (RootApplication.preferences.getInt("AUTO_WORD_SOUND", 1) == 1)
		{
			((TextView) findViewById(IdRes.BtnDAutoRead)).setText("背单词自动发音(已打开)");
		} else 
		{
			((TextView) findViewById(IdRes.BtnDAutoRead)).setText("背单词自动发音(已关闭)");
		}
		
		findViewById(IdRes.BtnLoadPicture).setOnClickListener(this);
		if (RootApplication.preferences.getInt("AUTO_LOAD_PICTURE", 1) == 1)
		{
			((TextView) findViewById(IdRes.BtnLoadPicture)).setText("加载图片(已打开)");
		} else 
		{
			((TextView) findViewById(IdRes.BtnLoadPicture)).setText("加载图片(已关闭)"); 
		}
		findViewById(IdRes.BtnAutoAddWord).setOnClickListener(this);
		if (RootApplication.preferences.getInt("AUTO_ADD_WORD", 1) == 1) {
			((TextView) findViewById(IdRes.BtnAutoAddWord)).setText("查词时自动加入生词本(已打开)");
		}else {
			((TextView) findViewById(IdRes.BtnAutoAddWord)).setText("查词时自动加入生词本(已关闭)");
		}	
		findViewById(IdRes.BtnWordCardTranslate).setOnClickListener(this);
		if (RootApplication.preferences.getInt("WORD_CARD_TRANSLATE", 1) == 1) {
			((TextView) findViewById(IdRes.BtnWordCardTranslate)).setText("背单词点译(已打开)");
		}else {
			((TextView) findViewById(IdRes.BtnWordCardTranslate)).setText("背单词点译(已关闭)");
		}
		findViewById(IdRes.BtnEtymaRemember).setOnClickListener(this);
		if (RootApplication.preferences.getInt("ETYMA_REMEMBER", 2) == 1) {
			((TextView) findViewById(IdRes.BtnEtymaRemember)).setText("背词根(已打开)");
		}else {
			((TextView) findViewById(IdRes.BtnEtymaRemember)).setText("背词根(已关闭)");
		}
        findViewById(IdRes.yjjy).setOnClickListener(this);
        findViewById(IdRes.faq).setOnClickListener(this);
		findViewById(IdRes.aboutauthor).setOnClickListener(this);
        
		// Children get ids 1 to n in order before the listener is attached, so onCheckedChanged
		// receives these small numbers rather than layout ids.
		RadioGroup radioGroup = ((RadioGroup) findViewById(IdRes.RadioGroup01));
		for (int i = 0; i < radioGroup.getChildCount(); i++)
		radioGroup.getChildAt(i).setId(i + 1);
		
		// 添加事件监听器
		radioGroup.setOnCheckedChangeListener(this);
		
		TextView readmeView = (TextView) findViewById(IdRes.Readme);
		StringBuilder builder = new StringBuilder();
		// English count is what remains after the three other language levels, e.g. 100000 total
		// minus 20000, 15000 and 10000 leaves 55000.
		int englishCount = app.getDictReader().totalCount - app.getDictReader().levelTwoCount - app.getDictReader().levelThreeCount - app.getDictReader().levelFourCount;
		builder.append("系统词汇:").append(app.getDictReader().totalCount).append("条，其中：\n");
		builder.append("  英汉/汉英:").append(englishCount).append("条\n");
		builder.append("  法语:").append(app.getDictReader().levelTwoCount).append("条\n");
		builder.append("  西语:").append(app.getDictReader().levelThreeCount).append("条\n");
		builder.append("  德语:").append(app.getDictReader().levelFourCount).append("条\n\n");
		builder.append("英语词根/词缀:").append(DictionaryIndex.englishEtymaCount).append("条\n");
		builder.append("法语词根/词缀:").append(DictionaryIndex.frenchEtymaCount).append("条\n");
		builder.append("西语词根/词缀:").append(DictionaryIndex.spanishEtymaCount).append("条\n");
		builder.append("德语词根/词缀:").append(DictionaryIndex.germanEtymaCount).append("条\n\n");
		// If the version name cannot be read, 0.0.0 is shown so the summary is still complete.
		try
		{
			builder.append("version:");
			builder.append(NetworkUtils.getVersionName(this));
		} catch (Exception e)
		{
			builder.append("version:");
			builder.append("0.0.0");
		}
		readmeView.setText(builder.toString());
	}
	
	
	/**
	 * Only item id 1, the mode switch added in onPrepareOptionsMenu, acts; it toggles the skin
	 * mode, saves it and repaints the background. True is returned for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) 
		{ 
			case 1:
				this.app.getSkin().switchMode(RootApplication.preferences);
				this.backgroundLayout.setBackgroundResource(this.app.getSkin().getBackgroundRes());
				break;
		} 
		return true; 
	}
	
	/**
	 * Menu is rebuilt each time it opens, so the title names the other mode: the normal mode label
	 * while the background is gray, and the eye-care label otherwise.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		menu.add(0, 1, 0, 
			this.app.getSkin().getBackgroundRes() == ColorRes.gray ? "普通模式" : "护眼模式");
		return true; 
	}
	
	/**
	 * Reapplies user state and skin on every return, so a login made in LoginActivity, or a skin
	 * changed on another screen, shows without recreating this screen.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		refreshUserInfo();
		
		this.backgroundLayout.setBackgroundResource(this.app.getSkin().getBackgroundRes());
		this.titleBarLayout.setBackgroundResource(this.app.getSkin().titleBarRes);
        this.loginButton.setBackgroundResource(this.app.getSkin().buttonBackground);
		
		if (this.app.getSkin().isNightMode()) 
		{
			((TextView)findViewById(IdRes.TextViewgrammer)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(IdRes.TextViewtz)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(IdRes.TextViewwordcard)).setTextColor(Color.LTGRAY);
			
			((TextView)findViewById(IdRes.TextViewmynote)).setTextColor(Color.LTGRAY);
			
			((TextView)findViewById(IdRes.BtClearHis)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(IdRes.BtClearBook)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(IdRes.BtnDownloadclear)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(IdRes.BtnDAutoRead)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(IdRes.BtnLoadPicture)).setTextColor(Color.LTGRAY);
		}
		else 
		{
			((TextView)findViewById(IdRes.TextViewgrammer)).setTextColor(Color.BLACK);
			((TextView)findViewById(IdRes.TextViewtz)).setTextColor(Color.BLACK);
			((TextView)findViewById(IdRes.TextViewwordcard)).setTextColor(Color.BLACK);
			
			((TextView)findViewById(IdRes.TextViewmynote)).setTextColor(Color.BLACK);
			
			((TextView)findViewById(IdRes.BtClearHis)).setTextColor(Color.BLACK);
			((TextView)findViewById(IdRes.BtClearBook)).setTextColor(Color.BLACK);
			((TextView)findViewById(IdRes.BtnDownloadclear)).setTextColor(Color.BLACK);
			((TextView)findViewById(IdRes.BtnDAutoRead)).setTextColor(Color.BLACK);
			((TextView)findViewById(IdRes.BtnLoadPicture)).setTextColor(Color.BLACK);
		}
		

        // One colour for the remaining labels, chosen by night mode in the same way as above.
        int color = app.getSkin().isNightMode() ? Color.LTGRAY : Color.BLACK;        
		((TextView)findViewById(IdRes.BtnAutoAddWord)).setTextColor(color);
		((TextView)findViewById(IdRes.BtnWordCardTranslate)).setTextColor(color);
		((TextView)findViewById(IdRes.BtnEtymaRemember)) .setTextColor(color);
		
		((TextView)findViewById(IdRes.yjjy)).setTextColor(color);
		((TextView)findViewById(IdRes.faq)).setTextColor(color);
        ((TextView)findViewById(IdRes.aboutauthor)).setTextColor(color);
        ((TextView)findViewById(IdRes.Readme)).setTextColor(color);
	}
	
}
