package settings;

import app.res.MipmapRes;

/** The reader's day and night colours: text colours and page backgrounds. */
public class ReadSettings {
	public static int dayTextColor = 0xFF333333;
	public static int nightTextColor = 0xFFB0B0B0;
	public static int dayBackground = MipmapRes.read_book_light_bg;
	public static int nightBackground = MipmapRes.read_book_dark_bg;
}
