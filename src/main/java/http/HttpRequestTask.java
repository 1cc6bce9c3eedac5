package http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.rentebex.dict.R;
import com.rentebex.dict.android.application.RootApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One request to the app's server, run off the UI thread. The form parameters go as a POST (a GET
 * when usePost is false); the body text lands in responseText, or in savePath when saveToFile is
 * set. onResult is then called on the UI thread with 1 on success and 0 on failure. Every URL is
 * sent to the server named by the preference "server" (README: Server), with its path and query.
 */
public class HttpRequestTask {
	public String url;
	public String responseText = "";
	public boolean usePost = true;
	public boolean showProgress;
	public boolean cancelable;
	public boolean showErrors;
	public boolean saveToFile;
	public String savePath;
	public View triggerView;
	public String tag;
	protected final Context context;
	private final StringBuilder form = new StringBuilder();
	private ProgressDialog dialog;
	private AsyncTask<Void, Void, Integer> running;

	public HttpRequestTask(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	public void addParam(String name, String value) {
		try {
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Called on the UI thread when the request ends: 1 on success, 0 on failure. */
	public void onResult(Integer status) {
	}

	public void start() {
		if (triggerView != null)
			triggerView.setEnabled(false);
		if (showProgress && context instanceof Activity) {
			dialog = ProgressDialog.show(context, null, "请稍候...", true, cancelable);
			if (cancelable)
				dialog.setOnCancelListener(d -> running.cancel(true));
		}
		running = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					return request();
				} catch (Exception e) {
					e.printStackTrace();
					if (saveToFile && savePath != null)
						new File(savePath).delete();
					return 0;
				}
			}

			@Override
			protected void onPostExecute(Integer status) {
				finish(status);
			}

			@Override
			protected void onCancelled() {
				finish(0);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void finish(Integer status) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (triggerView != null)
			triggerView.setEnabled(true);
		if (status != 1 && showErrors)
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
		onResult(status);
	}

	private int request() throws IOException {
		String address = serverUrl(context, url);
		if (!usePost && form.length() > 0)
			address += (address.indexOf('?') < 0 ? "?" : "&") + form;
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (usePost) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return 0;
			InputStream in = conn.getInputStream();
			try {
				read(in);
			} finally {
				in.close();
			}
			return 1;
		} finally {
			conn.disconnect();
		}
	}

	/** Reads the body: to savePath in save-to-file mode, else into responseText. */
	protected void read(InputStream in) throws IOException {
		if (saveToFile && savePath != null)
			save(in);
		else
			responseText = new String(readBytes(in), "UTF-8");
	}

	protected void save(InputStream in) throws IOException {
		File file = new File(savePath);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		} finally {
			out.close();
		}
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** The URL on the configured server: its scheme, host and port are replaced, path and query kept. */
	public static String serverUrl(Context context, String url) {
		Uri uri = Uri.parse(url);
		if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()))
			return url;
		String server = RootApplication.preferences.getString("server",
				context.getString(R.string.server));
		String path = uri.getEncodedPath(), query = uri.getEncodedQuery();
		return server + (path == null ? "" : path) + (query == null ? "" : "?" + query);
	}
}
