package app.dict;

import android.content.SharedPreferences;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.MipmapRes;

/**
 * The skin that every screen reads: resource ids (colours and drawables in res/) for the page
 * background, title bar, navigation bar, buttons, list divider and highlight. Skins are numbered
 * 1..12 as the skin buttons in Settings; skin 12 is the night skin. Eye care swaps the page
 * background for ColorRes.gray. The choice is kept in the preferences "SKIN" and "EYE_CARE".
 */
public class ThemeState {
	public static final int NIGHT_SKIN = 12;

	public int titleBarRes;
	public int navigationBarColor;
	public int buttonBackground;
	public int highlightBackground;
	public int rememberIcon;
	/** Dark status bar icons (light mode) when true. */
	public boolean statusBarMode;

	private int skin;
	private boolean eyeCare;
	private int backgroundRes;
	private int dividerRes;

	public ThemeState(SharedPreferences preferences) {
		skin = preferences.getInt("SKIN", 1);
		eyeCare = preferences.getBoolean("EYE_CARE", false);
		apply();
	}

	/** Chooses skin 1..12 and keeps the choice. */
	public void applySkin(int index, SharedPreferences preferences) {
		skin = index;
		preferences.edit().putInt("SKIN", index).commit();
		apply();
	}

	/** Switches between eye care and the skin's own background, and keeps the choice. */
	public void switchMode(SharedPreferences preferences) {
		eyeCare = !eyeCare;
		preferences.edit().putBoolean("EYE_CARE", eyeCare).commit();
		apply();
	}

	private void apply() {
		if (skin < 1 || skin > NIGHT_SKIN) skin = 1;
		int[] set = getColorSet(skin);
		titleBarRes = set[2];
		navigationBarColor = set[2];
		dividerRes = set[2];
		highlightBackground = set[0];
		buttonBackground = buttons()[skin - 1];
		rememberIcon = isNightMode() ? MipmapRes.check1 : MipmapRes.check;
		statusBarMode = false;
		backgroundRes = eyeCare ? ColorRes.gray : isNightMode() ? ColorRes.nightbackground : ColorRes.white;
	}

	public int getBackgroundRes() {
		return backgroundRes;
	}

	public int getDividerRes() {
		return dividerRes;
	}

	public boolean isNightMode() {
		return skin == NIGHT_SKIN;
	}

	/** Colour set n (1-based, wrapping over the skins): light tint, white, main colour. */
	public int[] getColorSet(int n) {
		int[][] colors = {
			{ColorRes.list_divider_1_1, ColorRes.list_divider_1}, {ColorRes.list_divider_2_1, ColorRes.list_divider_2},
			{ColorRes.list_divider_3_1, ColorRes.list_divider_3}, {ColorRes.list_divider_4_1, ColorRes.list_divider_4},
			{ColorRes.list_divider_5_1, ColorRes.list_divider_5}, {ColorRes.list_divider_6_1, ColorRes.list_divider_6},
			{ColorRes.list_divider_7_1, ColorRes.list_divider_7}, {ColorRes.list_divider_8_1, ColorRes.list_divider_8},
			{ColorRes.list_divider_9_1, ColorRes.list_divider_9}, {ColorRes.list_divider_10_1, ColorRes.list_divider_10},
			{ColorRes.list_divider_11_1, ColorRes.list_divider_11}, {ColorRes.list_divider_12_1, ColorRes.list_divider_12}};
		int[] c = colors[(Math.max(n, 1) - 1) % colors.length];
		return new int[] {c[0], ColorRes.white, c[1]};
	}

	private static int[] buttons() {
		return new int[] {DrawableRes.setting_ibtn_bg_selector_1, DrawableRes.setting_ibtn_bg_selector_2,
			DrawableRes.setting_ibtn_bg_selector_3, DrawableRes.setting_ibtn_bg_selector_4,
			DrawableRes.setting_ibtn_bg_selector_5, DrawableRes.setting_ibtn_bg_selector_6,
			DrawableRes.setting_ibtn_bg_selector_7, DrawableRes.setting_ibtn_bg_selector_8,
			DrawableRes.setting_ibtn_bg_selector_9, DrawableRes.setting_ibtn_bg_selector_10,
			DrawableRes.setting_ibtn_bg_selector_11, DrawableRes.setting_ibtn_bg_selector_12};
	}
}
