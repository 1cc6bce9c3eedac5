package share;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.rentebex.dict.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a link (title, text, optional thumbnail) to WeChat through its SDK. WeChat answers in
 * com.rentebex.dict.wxapi.WXEntryActivity, which gets the request's transaction back.
 */
public class ShareHelper {
	private static ShareHelper instance;
	public IWXAPI api;
	private final Context context;

	private ShareHelper(Context context) {
		this.context = context;
		String appId = context.getString(R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
	}

	public static synchronized ShareHelper getInstance(Context context) {
		if (instance == null)
			instance = new ShareHelper(context.getApplicationContext());
		return instance;
	}

	/** Shares the page to a WeChat friend. */
	public void shareWebPage(Context context, String url, String title, Bitmap thumb,
			String description, String transaction) {
		send(context, url, title, thumb, description, false, transaction);
	}

	/** Shares the page to a friend, or to Moments when timeline is set. */
	public void share(String url, String title, Bitmap thumb, String description,
			boolean timeline, String transaction) {
		send(context, url, title, thumb, description, timeline, transaction);
	}

	/** Lets the user pick friend (titles[0], subtitles[0]) or Moments (titles[1], subtitles[1]). */
	public void shareChoices(final Context context, final String url, final String[] titles,
			final Bitmap thumb, final String[] subtitles, final String transaction) {
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(new String[] { "微信好友", "微信朋友圈" }, (dialog, which) ->
						send(context, url, titles[which], thumb, subtitles[which], which == 1,
								transaction))
				.show();
	}

	private void send(Context context, String url, String title, Bitmap thumb,
			String description, boolean timeline, String transaction) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = title;
		message.description = description;
		if (thumb != null)
			message.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = transaction != null ? transaction
				: String.valueOf(System.currentTimeMillis());
		req.message = message;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		if (!api.sendReq(req))
			Toast.makeText(context, "分享失败，请先安装微信", Toast.LENGTH_SHORT).show();
	}
}
