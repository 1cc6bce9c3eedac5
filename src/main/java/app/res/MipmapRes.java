/*
 * Gives every mipmap name its own int, all under the shared 0x7f0d prefix, for code to read
 * directly as static fields. Nothing is computed or kept per instance, and no call order applies.
 * Many names come in pairs where the second ends in 1 or _1 and sits exactly one value above the
 * first. The comments below check these pairs group by group, so for those groups the partner is
 * reached by adding one.
 */
package app.res;

/**
 * Holds one int per mipmap name, all sharing the upper half 0x7f0d. The 139 values run from
 * 0x7f0d0000 to 0x7f0d008a with no gaps, so a field's position in source order equals its value
 * minus 0x7f0d0000. For example, zoom_out is 0x8a, which is 138, the last position. Fields are not
 * final, so they cannot be case labels.
 */
public abstract class MipmapRes {
    /**
     * The three picture entries lead at 0x0 to 0x2, but every name from add onward runs in
     * character-code order. Sorted name order and value order therefore differ only for these
     * three.
     */
    public static int pictureA = 0x7f0d0000;
    public static int pictureB = 0x7f0d0001;
    public static int pictureC = 0x7f0d0002;
    public static int add = 0x7f0d0003;
    public static int add1 = 0x7f0d0004;
    public static int addnote = 0x7f0d0005;
    public static int backalt = 0x7f0d0006;
    public static int baidu_1 = 0x7f0d0007;
    public static int bg_translator_dark = 0x7f0d0008;
    public static int bg_translator_light = 0x7f0d0009;
    public static int bilitu_background = 0x7f0d000a;
    public static int bookback = 0x7f0d000b;
    public static int bookdefault = 0x7f0d000c;
    public static int bookmark = 0x7f0d000d;
    public static int bt_add_1 = 0x7f0d000e;
    public static int bt_home_1 = 0x7f0d000f;
    public static int bt_next_1 = 0x7f0d0010;
    public static int bt_select = 0x7f0d0011;
    public static int bt_select1 = 0x7f0d0012;
    public static int bt_sound_1 = 0x7f0d0013;
    public static int bt_wx = 0x7f0d0014;
    public static int check = 0x7f0d0015;
    public static int check1 = 0x7f0d0016;
    public static int cihui = 0x7f0d0017;
    public static int default_photo = 0x7f0d0018;
    public static int default_ptr_flip = 0x7f0d0019;
    public static int default_ptr_rotate = 0x7f0d001a;
    /**
     * ds_yj runs from 3 to 7, and each number except 7 is followed one value later by its _1
     * partner. ds_yj_7 at 0x23 has none; the next value, 0x24, is ds_zc_4.
     */
    public static int ds_yj_3 = 0x7f0d001b;
    public static int ds_yj_3_1 = 0x7f0d001c;
    public static int ds_yj_4 = 0x7f0d001d;
    public static int ds_yj_4_1 = 0x7f0d001e;
    public static int ds_yj_5 = 0x7f0d001f;
    public static int ds_yj_5_1 = 0x7f0d0020;
    public static int ds_yj_6 = 0x7f0d0021;
    public static int ds_yj_6_1 = 0x7f0d0022;
    public static int ds_yj_7 = 0x7f0d0023;
    /**
     * ds_zc starts at 4, not 3. It pairs every number from 4 to 7 with a _1 partner one value
     * above, ending at ds_zc_7_1, 0x2b.
     */
    public static int ds_zc_4 = 0x7f0d0024;
    public static int ds_zc_4_1 = 0x7f0d0025;
    public static int ds_zc_5 = 0x7f0d0026;
    public static int ds_zc_5_1 = 0x7f0d0027;
    public static int ds_zc_6 = 0x7f0d0028;
    public static int ds_zc_6_1 = 0x7f0d0029;
    public static int ds_zc_7 = 0x7f0d002a;
    public static int ds_zc_7_1 = 0x7f0d002b;
    public static int esc = 0x7f0d002c;
    public static int etyma_search_title_1 = 0x7f0d002d;
    public static int fanye = 0x7f0d002e;
    public static int folderup = 0x7f0d002f;
    public static int forwardalt = 0x7f0d0030;
    public static int icon = 0x7f0d0031;
    public static int icon2 = 0x7f0d0032;
    public static int indicator_arrow = 0x7f0d0033;
    public static int jumpto = 0x7f0d0034;
    /**
     * Values follow text order, not numeric order, so level_10 to level_12 sit between level_1 and
     * level_2. As a result, level_N is not level_1 + (N - 1): for N = 2 that sum gives 0x36, which
     * is level_10, while level_2 is 0x39.
     */
    public static int level_1 = 0x7f0d0035;
    public static int level_10 = 0x7f0d0036;
    public static int level_11 = 0x7f0d0037;
    public static int level_12 = 0x7f0d0038;
    public static int level_2 = 0x7f0d0039;
    public static int level_3 = 0x7f0d003a;
    public static int level_4 = 0x7f0d003b;
    public static int level_5 = 0x7f0d003c;
    public static int level_6 = 0x7f0d003d;
    public static int level_7 = 0x7f0d003e;
    public static int level_8 = 0x7f0d003f;
    public static int level_9 = 0x7f0d0040;
    public static int look = 0x7f0d0041;
    public static int mail = 0x7f0d0042;
    /**
     * Each of the six main_ names has its _1-suffixed twin exactly one value higher. This runs
     * from main_book_1 at 0x43 and 0x44 to main_word_1 at 0x4d and 0x4e.
     */
    public static int main_book_1 = 0x7f0d0043;
    public static int main_book_1_1 = 0x7f0d0044;
    public static int main_dict_1 = 0x7f0d0045;
    public static int main_dict_1_1 = 0x7f0d0046;
    public static int main_etyma_1 = 0x7f0d0047;
    public static int main_etyma_1_1 = 0x7f0d0048;
    public static int main_rem_12 = 0x7f0d0049;
    public static int main_rem_12_1 = 0x7f0d004a;
    public static int main_setting_1 = 0x7f0d004b;
    public static int main_setting_1_1 = 0x7f0d004c;
    public static int main_word_1 = 0x7f0d004d;
    public static int main_word_1_1 = 0x7f0d004e;
    public static int marksadd = 0x7f0d004f;
    public static int marksmy = 0x7f0d0050;
    public static int menu = 0x7f0d0051;
    public static int menuback = 0x7f0d0052;
    public static int modeltra = 0x7f0d0053;
    public static int modelview = 0x7f0d0054;
    public static int mulu = 0x7f0d0055;
    public static int new_add_word = 0x7f0d0056;
    public static int new_add_word1 = 0x7f0d0057;
    public static int new_sound = 0x7f0d0058;
    public static int num12 = 0x7f0d0059;
    public static int read_book_dark_bg = 0x7f0d005a;
    public static int read_book_light_bg = 0x7f0d005b;
    public static int reader_bookmark_operation = 0x7f0d005c;
    public static int reader_bookmarks = 0x7f0d005d;
    public static int reader_delete_bookmark = 0x7f0d005e;
    public static int reader_jump_to = 0x7f0d005f;
    public static int reader_screen_brightness = 0x7f0d0060;
    public static int reader_switch_off = 0x7f0d0061;
    public static int reader_switch_on = 0x7f0d0062;
    public static int reader_text_size = 0x7f0d0063;
    public static int right_arrow = 0x7f0d0064;
    public static int screenbrightness = 0x7f0d0065;
    public static int screenbrightness_rb = 0x7f0d0066;
    public static int screenbrightness_rb1 = 0x7f0d0067;
    public static int search_del = 0x7f0d0068;
    public static int setting = 0x7f0d0069;
    public static int shuqian = 0x7f0d006a;
    public static int ssjw = 0x7f0d006b;
    public static int sxdj = 0x7f0d006c;
    public static int textsize = 0x7f0d006d;
    public static int titlebarbackground = 0x7f0d006e;
    /**
     * titlebarbuttonl and titlebarbuttonr each have a 1-suffixed twin directly above: 0x6f/0x70
     * and 0x71/0x72.
     */
    public static int titlebarbuttonl = 0x7f0d006f;
    public static int titlebarbuttonl1 = 0x7f0d0070;
    public static int titlebarbuttonr = 0x7f0d0071;
    public static int titlebarbuttonr1 = 0x7f0d0072;
    /**
     * to_right at 0x74 and toright at 0x7b are distinct fields with distinct values; only the
     * underscore tells their names apart.
     */
    public static int to_down = 0x7f0d0073;
    public static int to_right = 0x7f0d0074;
    public static int to_up = 0x7f0d0075;
    /**
     * toleft and toleft1 at 0x76/0x77, and toright and toright1 at 0x7b/0x7c, follow the same
     * one-above pairing.
     */
    public static int toleft = 0x7f0d0076;
    public static int toleft1 = 0x7f0d0077;
    public static int tool33_1 = 0x7f0d0078;
    public static int tool33_2 = 0x7f0d0079;
    public static int top_right_seach = 0x7f0d007a;
    public static int toright = 0x7f0d007b;
    public static int toright1 = 0x7f0d007c;
    public static int trun = 0x7f0d007d;
    public static int voice = 0x7f0d007e;
    public static int voice1 = 0x7f0d007f;
    public static int wc1 = 0x7f0d0080;
    public static int wc2 = 0x7f0d0081;
    public static int welcome_copyright = 0x7f0d0082;
    public static int welcome_logo_word = 0x7f0d0083;
    public static int word_datasafe = 0x7f0d0084;
    public static int word_delete = 0x7f0d0085;
    public static int word_select = 0x7f0d0086;
    public static int word_tool_book = 0x7f0d0087;
    public static int word_tool_note = 0x7f0d0088;
    public static int zoom_in = 0x7f0d0089;
    public static int zoom_out = 0x7f0d008a;
}
