/*
 * Receives the result of a WeChat share. onCreate passes the launching intent to the shared API
 * object, which dispatches to this handler. On success, a transaction that starts with the share
 * prefix marks the rest of that string as true in preferences, and a date 30 days ahead is stored.
 */
package com.rentebex.dict.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.rentebex.dict.MyApplication;
import com.rentebex.utils.DateHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import share.ShareHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
		String key;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			MyApplication app =  (MyApplication)getApplication();		
			// Only a transaction beginning with the prefix carries a key, which is the rest of the
			// string; for example, "down_book_share42" stores "42" as true.
			if(resp.transaction.indexOf("down_book_share") == 0){
				key = resp.transaction.substring("down_book_share".length());
				MyApplication.preferences.edit().putBoolean(key, true).commit();
			} 

			//并且保存最后延期日期
			long now = new DateHelper().addDays(30).getMillis();
			// This runs for every successful response, whether or not the prefix matched.
			MyApplication.preferences.edit().putLong("ETYMA_USED_DAYS_DATE", now).commit();
			break;
		default:
			break;
		}
		
		// The activity finishes on every result code, so it never stays on screen.
		finish();
	}
}
