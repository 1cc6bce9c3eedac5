package com.rentebex.dict;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import app.res.RawRes;

/** Starts the app in a Robolectric test as a person would. */
public class AppTestSupport {

	/** Launches the launcher activity (Welcome), lets its task finish and returns the activity it started (MainActivity). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startApp() {
		Intent next = shadowOf(launch()).getNextStartedActivity();
		assertNotNull("Welcome started no activity", next);
		return (T) start(next);
	}

	/** Runs what Welcome runs (its data copy and start-up hooks), so a test can start its screen directly. */
	public static MyApplication boot() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		ServerSupport.start();
		try {
			copy(app.getResources().openRawResource(RawRes.info), new File(app.getFilesDir(), "dataversioninfo"));
			for (String name : app.getAssets().list(""))
				if (name.equals("b") || name.length() == 36)
					copy(app.getAssets().open(name), new File(app.getFilesDir(), name.equals("b") ? "dictb" : name));
			app.initDictionaries();
			app.initPreferences();
			app.initSound();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return app;
	}

	private static void copy(InputStream in, File file) throws IOException {
		try (InputStream i = in) {
			Files.copy(i, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Runs the main looper until done holds (a request has answered), for five seconds at most; tells whether it holds. */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	/** Starts the launcher activity of the manifest and runs its background task to the end. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		ServerSupport.start();
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		try {
			Activity launcher = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			executor.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			return launcher;
		} finally {
			ShadowPausedAsyncTask.reset();
			executor.shutdown();
		}
	}

	private static Activity start(Intent intent) {
		// LocalActivityManager (MainActivity's tabs) asks the SDK sandbox, which Robolectric lacks: its flags are off here.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((name, flag) -> false));
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
