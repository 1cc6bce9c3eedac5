/*
 * Holds process-wide statics: an empty DisplayMetrics instance, and the private SharedPreferences
 * store, which stays null until onCreate has run AppInitializer.init and then opened it.
 */
package com.android.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

public class RootApplication extends Application {
	
	public static DisplayMetrics displayMetrics = new DisplayMetrics();
	public static SharedPreferences preferences;
	
	@Override
	public void onCreate() {
		super.onCreate();
		AppInitializer.init();
		preferences = getSharedPreferences("ghosundict_sp",Context.MODE_PRIVATE);
	}
	
}
