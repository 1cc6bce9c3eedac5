/*
 * Runs once when the process starts. It works out absolute storage paths under the app's internal
 * files and cache folders and publishes them, with a private SharedPreferences instance, through
 * static fields. It then creates the subfolders that other screens write into. Because the fields
 * are static and filled only here, readers must use them only after the application object has
 * been created.
 */
package com.rentebex.dict.android.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import java.io.File;

public class RootApplication extends Application {
	public static DisplayMetrics displayMetrics = new DisplayMetrics();
	public static String filesDirPath,cacheDirPath,picCacheDir,
			wordCardPicCacheDir,soundDir,booksDir,readEverydayDir,downVoicesDir,dictDir;
	
	public static SharedPreferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		filesDirPath = this.getApplicationContext().getFilesDir().getAbsolutePath();
		cacheDirPath = this.getApplicationContext().getCacheDir().getAbsolutePath();
		dictDir = filesDirPath + "/dict";
		picCacheDir = cacheDirPath + "/piccache/";
		wordCardPicCacheDir = cacheDirPath + "/wordcardpiccache/";
		soundDir = filesDirPath + "/sound/";
		booksDir = filesDirPath + "/books/";
		readEverydayDir = filesDirPath + "/readeveryday/";
		downVoicesDir = filesDirPath + "/down_voices/";
		
		// mkdirs also creates any missing parent folders and returns false when the folder already
		// exists. That result is ignored, so repeat launches carry on normally.
		new File(picCacheDir).mkdirs();
		new File(wordCardPicCacheDir).mkdirs();
		new File(soundDir).mkdirs();
		new File(booksDir).mkdirs();
		new File(readEverydayDir).mkdirs();
		new File(downVoicesDir).mkdirs();
		
		preferences = getSharedPreferences("ghosundict_sp", Context.MODE_PRIVATE);
	}
	
}
