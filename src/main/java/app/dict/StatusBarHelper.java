package app.dict;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Themes an activity's status and navigation bars: tint from a colour resource, translucent
 * status bar, fits-system-windows of the content, and light mode (dark icons).
 */
public class StatusBarHelper {
	private final Activity activity;
	private final Window window;
	private boolean navigationBarTintEnabled;

	public StatusBarHelper(Activity activity) {
		this.activity = activity;
		this.window = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (enabled) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		navigationBarTintEnabled = enabled;
		if (enabled)
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	}

	/** Tints the status bar (and the navigation bar when its tint is enabled) with a colour resource. */
	public void setStatusBarTintResource(int colorRes) {
		int color = ContextCompat.getColor(activity, colorRes);
		window.setStatusBarColor(color);
		if (navigationBarTintEnabled)
			window.setNavigationBarColor(color);
	}

	public void setTranslucent(boolean translucent) {
		if (translucent)
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		else
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	public void setFitsSystemWindows(boolean fits) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View root = content == null ? null : content.getChildAt(0);
		if (root != null)
			root.setFitsSystemWindows(fits);
	}

	public void setLightMode(boolean light) {
		View decor = window.getDecorView();
		int flags = decor.getSystemUiVisibility();
		decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}
}
