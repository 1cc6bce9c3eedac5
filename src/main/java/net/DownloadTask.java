package net;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import http.HttpRequestTask;

/**
 * A GET of url whose bytes are kept in result and written to savePath; onResult gets 1 once the
 * file is whole. With addParam it also serves as a plain request (the body in responseText).
 */
public class DownloadTask extends HttpRequestTask {
	public byte[] result;

	public DownloadTask(Context context, boolean showProgress) {
		super(context, showProgress);
		usePost = false;
		saveToFile = true;
	}

	@Override
	protected void read(InputStream in) throws IOException {
		result = readBytes(in);
		responseText = new String(result, "UTF-8");
		if (savePath != null)
			save(new ByteArrayInputStream(result));
	}
}
