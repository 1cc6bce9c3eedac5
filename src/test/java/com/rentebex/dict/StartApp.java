/*
 * Runs as a one-test command that shows a screen. With no activity property it takes the launcher
 * path; otherwise it boots the data and builds the named activity with extras parsed from a
 * property. Once the main looper settles, it prints depth first the text of every visible TextView
 * in the window and in each showing dialog. It then draws the decor view into a bitmap and writes
 * it as a PNG.
 */
package com.rentebex.dict;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README "Start"): mvn -q test -Dtest=StartApp [-Dactivity=class -Dextras=k=v,n:int=3].
 * Starts the launcher (or, after the data are in place, the named activity with its extras, as am
 * start would), prints the texts of the visible views and saves a PNG of the window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", "");
		Activity activity;
		if (name.isEmpty()) {
			activity = AppTestSupport.startApp();
		} else {
			AppTestSupport.boot();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
			// Each comma-separated piece is key=value, and a key ending in :int puts an int under
			// the key without that suffix, e.g. n:int=3 gives int 3 under n. Pieces with no = are
			// skipped, and that covers the empty property, whose split gives one empty piece.
			for (String extra : System.getProperty("extras", "").split(",")) {
				// The limit of 2 lets a value contain = itself.
				String[] kv = extra.split("=", 2);
				if (kv.length < 2) continue;
				if (kv[0].endsWith(":int"))
					intent.putExtra(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(kv[1]));
				else
					intent.putExtra(kv[0], kv[1]);
			}
			activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		}
		// Idling runs the start's posted work before anything is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + activity.getClass().getName());
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("== dialog");
				printTexts(dialog.getWindow().getDecorView());
			}
		}
		// Each side is at least 1 because createBitmap rejects zero, and a decor that was never
		// laid out measures zero.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The file is named after the activity's simple name, so a later run for the same activity
		// overwrites the PNG.
		File png = new File(System.getProperty("build.dir", "target"), activity.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A hidden view, or one with no visible area on screen, is skipped together with its whole
		// subtree.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
