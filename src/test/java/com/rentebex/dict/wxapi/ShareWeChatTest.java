/*
 * Tests of the WeChat share path and of WXEntryActivity's handling of WeChat's reply, with the
 * Tencent OpenSDK running as it does on a device without WeChat. sentBy replaces ShareHelper's
 * IWXAPI with a java.lang.reflect.Proxy that records the request given to sendReq and passes every
 * call on to the real api, then restores the original in finally. WordPageTest uses sentBy as
 * well. reply builds the intent that WXEntryActivity receives from a SendMessageToWX.Resp. One
 * test checks that a successful "down_book_share12" reply sets preference "12" and extends
 * ETYMA_USED_DAYS_DATE by 30 days, and the other checks that a cancelled reply changes neither.
 */
package com.rentebex.dict.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rentebex.dict.activity.Browser;
import com.rentebex.dict.android.application.RootApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;

import app.res.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import share.ShareHelper;

/** WeChat is not installed here, so the SDK answers as it does on a phone without it. */
@RunWith(RobolectricTestRunner.class)
public class ShareWeChatTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** The request that the share sends to the SDK (which still answers as without WeChat). */
	public static SendMessageToWX.Req sentBy(Runnable share) {
		// ShareHelper is a singleton, so swapping its api here affects every share made until the
		// finally block puts the original back.
		ShareHelper helper = ShareHelper.getInstance(RuntimeEnvironment.getApplication());
		final IWXAPI sdk = helper.api;
		// A one-element array lets the proxy's lambda store the request, since a captured local
		// must be effectively final.
		final BaseReq[] sent = { null };
		helper.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
				new Class<?>[] { IWXAPI.class }, (proxy, method, args) -> {
					if (method.getName().equals("sendReq"))
						sent[0] = (BaseReq) args[0];
					// Every call, sendReq included, still reaches the real SDK, so it answers as
					// without WeChat and the share code shows its failure toast.
					return method.invoke(sdk, args);
				});
		try {
			share.run();
		} finally {
			helper.api = sdk;
		}
		// Returns null if the share never called sendReq.
		return (SendMessageToWX.Req) sent[0];
	}

	@Test
	public void shareReachesTheSdkWithTitleTextAndLink() {
		Intent page = new Intent(context, Browser.class).putExtra("url", "http://www.example/lesson.html")
				.putExtra("title", "语法").putExtra("wx_share_title", "语法-名词");
		// The share button on the Browser page sends wx_share_title as the title, a fixed app-name
		// description, the page's URL as the link and the chat scene.
		SendMessageToWX.Req req = sentBy(() -> Robolectric.buildActivity(Browser.class, page).setup().get()
				.findViewById(IdRes.titlebar_right).performClick());
		assertEquals("语法-名词", req.message.title);
		assertEquals("词根词缀记忆字典", req.message.description);
		assertEquals("http://www.example/lesson.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("分享失败，请先安装微信", ShadowToast.getTextOfLatestToast());
	}

	/** The intent WeChat sends back after a share, as the SDK reads it. */
	private Intent reply(int errCode, String transaction) {
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = errCode;
		resp.transaction = transaction;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		// The checksum extra is computed by the SDK's own routine from the content, version and
		// package, so the SDK accepts this intent as a reply from WeChat.
		String content = "weixin://sendresp", wechat = "com.tencent.mm";
		int version = 0x28000000;
		return new Intent(context, WXEntryActivity.class).putExtras(bundle)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", version)
				.putExtra("_mmessage_appPackage", wechat)
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, wechat))
				.putExtra("_wxapi_command_type", 2);
	}

	@Test
	public void sharedBookIsUnlockedAndTheUseExtendedByThirtyDays() {
		long now = System.currentTimeMillis();
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
				reply(BaseResp.ErrCode.ERR_OK, "down_book_share12")).create().get();
		assertTrue(RootApplication.preferences.getBoolean("12", false));
		long until = RootApplication.preferences.getLong("ETYMA_USED_DAYS_DATE", 0) - now;
		// now is read before the activity runs. The new date must therefore be at least 30 ×
		// 86400000 ms (2,592,000,000 ms) later, with up to one minute allowed for the test's own
		// running time.
		assertTrue(until >= 30 * 86400000L && until < 30 * 86400000L + 60000);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelledShareChangesNothing() {
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
				reply(BaseResp.ErrCode.ERR_USER_CANCEL, "down_book_share12")).create().get();
		// Neither the preference "12" nor the date key exists after a cancelled reply, and the
		// activity still finishes.
		assertFalse(RootApplication.preferences.getBoolean("12", false));
		assertFalse(RootApplication.preferences.contains("ETYMA_USED_DAYS_DATE"));
		assertTrue(activity.isFinishing());
	}
}
