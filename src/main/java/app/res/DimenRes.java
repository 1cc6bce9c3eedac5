/*
 * Gives eight dimension names integer identifiers in static fields; values rise with listed order
 * and jump from 2131099806 to 2131100336 between indicator_right_padding and netbooklibdown_h.
 */
package app.res;

public abstract class DimenRes {
    public static int header_footer_left_right_padding = 2131099795;
    public static int header_footer_top_bottom_padding = 2131099796;
    public static int indicator_corner_radius = 2131099804;
    public static int indicator_internal_padding = 2131099805;
    public static int indicator_right_padding = 2131099806;
    public static int netbooklibdown_h = 2131100336;
    public static int netbooklibdown_w = 2131100337;
    public static int wordnote_iv_w = 2131100362;
}
