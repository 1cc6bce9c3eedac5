/*
 * Receives the result of a share made through the IWXAPIEventHandler API. onCreate hands the
 * launching intent to ShareHelper's api, which calls back onReq or onResp on this activity. When
 * errCode is zero, onResp writes the share's effects to RootApplication.preferences, and the
 * activity closes itself whatever the result.
 */
package com.rentebex.utils.wx;

import android.app.Activity;
import android.os.Bundle;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.utils.DateHelper;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import share.ShareHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ShareHelper.getInstance(this).api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode==0) {
			//分享成功
			MyApplication app=(MyApplication)getApplication();
			// The prefix "down_book_share" is 15 characters, so substring(15) keeps what follows
			// it: the transaction "down_book_share42" stores true under key "42".
			if (resp.transaction.indexOf("down_book_share")==0) {
				String bookId=resp.transaction.substring(15);
				RootApplication.preferences.edit().putBoolean(bookId,true).commit();
			}
			// Written for every successful share, book share or not, as the millis of a DateHelper
			// advanced by addDays(30).
			RootApplication.preferences.edit().putLong("ETYMA_USED_DAYS_DATE", new DateHelper().addDays(30).getMillis()).commit();
		}
		// Runs on success and failure alike, so the activity never stays open after the callback.
		finish();
	}
}
