/*
 * Assigns an integer identifier to each drawable name as a public static field on an abstract
 * class, read as DrawableRes.name. Values grow strictly in listed order, and that order sorts
 * names character by character, so no two fields share a value. The whole set lies between
 * 2131165303 and 2131165478, above every DimenRes value and below every IdRes value, so a number
 * alone shows which of these classes it belongs to.
 */
package app.res;

/**
 * The fields are static but not final, so none is a constant expression: they cannot label a
 * switch case, reads are not inlined at compile time, and an assignment anywhere changes the value
 * that every later reader sees.
 */
public abstract class DrawableRes {
    public static int add_selector = 2131165303;
    public static int bilitu_pb_back = 2131165306;
    public static int button_round = 2131165315;
    /**
     * Each of the two check selectors has a _dark twin numbered right after it, so
     * checkselectorphrase is 2131165316 and checkselectorphrase_dark is 2131165317.
     */
    public static int checkselectorphrase = 2131165316;
    public static int checkselectorphrase_dark = 2131165317;
    public static int checkselectorword = 2131165318;
    public static int checkselectorword_dark = 2131165319;
    public static int dictmenu_pop_cb1_bt_selector = 2131165325;
    public static int dictmenu_pop_cb_bt_selector = 2131165326;
    public static int indicator_bg_bottom = 2131165339;
    public static int indicator_bg_top = 2131165340;
    public static int listview_pop_btn_bg_selector = 2131165341;
    public static int listview_pop_btn_tc_selector = 2131165342;
    public static int main_book_rb_bg_selector = 2131165354;
    public static int main_dict_rb_bg_selector = 2131165355;
    public static int main_etyma_rb_bg_selector = 2131165356;
    public static int main_rem_rb_bg_selector = 2131165357;
    public static int main_setting_rb_bg_selector = 2131165358;
    public static int main_word_rb_bg_selector = 2131165359;
    public static int netbooklib_rb_bg = 2131165408;
    public static int netbooklib_rb_bg1 = 2131165409;
    public static int netbooklib_rb_bg_selector = 2131165410;
    public static int netbooklib_rb_tc_selector = 2131165411;
    public static int search_text_bg = 2131165424;
    public static int setting_colorll_bg = 2131165425;
    /**
     * The twelve setting_ibtn_bg_selector_N entries follow character order, not numeric order: _1
     * is 2131165426, _10 is 2131165427 and _2 is 2131165430, so computing _N as _1 plus N minus
     * one gives the wrong field for any N above 1.
     */
    public static int setting_ibtn_bg_selector_1 = 2131165426;
    public static int setting_ibtn_bg_selector_10 = 2131165427;
    public static int setting_ibtn_bg_selector_11 = 2131165428;
    public static int setting_ibtn_bg_selector_12 = 2131165429;
    public static int setting_ibtn_bg_selector_2 = 2131165430;
    public static int setting_ibtn_bg_selector_3 = 2131165431;
    public static int setting_ibtn_bg_selector_4 = 2131165432;
    public static int setting_ibtn_bg_selector_5 = 2131165433;
    public static int setting_ibtn_bg_selector_6 = 2131165434;
    public static int setting_ibtn_bg_selector_7 = 2131165435;
    public static int setting_ibtn_bg_selector_8 = 2131165436;
    public static int setting_ibtn_bg_selector_9 = 2131165437;
    /**
     * The td_l_ and td_n_ groups carry the same seven suffixes (back, l, l1, m, m1, r, r1), each
     * group numbered without a break, from 2131165438 to 2131165444 and from 2131165449 to
     * 2131165455.
     */
    public static int td_l_back = 2131165438;
    public static int td_l_l = 2131165439;
    public static int td_l_l1 = 2131165440;
    public static int td_l_m = 2131165441;
    public static int td_l_m1 = 2131165442;
    public static int td_l_r = 2131165443;
    public static int td_l_r1 = 2131165444;
    public static int td_light_left_selector = 2131165445;
    public static int td_light_middle_selector = 2131165446;
    public static int td_light_right_selector = 2131165447;
    public static int td_light_textselector = 2131165448;
    public static int td_n_back = 2131165449;
    public static int td_n_l = 2131165450;
    public static int td_n_l1 = 2131165451;
    public static int td_n_m = 2131165452;
    public static int td_n_m1 = 2131165453;
    public static int td_n_r = 2131165454;
    public static int td_n_r1 = 2131165455;
    public static int td_night_left_selector = 2131165456;
    public static int td_night_middle_selector = 2131165457;
    public static int td_night_right_selector = 2131165458;
    public static int titlebarleftbuttonselector = 2131165460;
    public static int titlebarrightbuttonselector = 2131165461;
    public static int voice_selector = 2131165464;
    public static int wordcardexam_nobottom_bg = 2131165465;
    public static int wordcardexam_notop_bg = 2131165466;
    public static int wordcardexam_rb_bg = 2131165467;
    public static int wordcardexam_rb_bg1 = 2131165468;
    public static int wordcardexam_rb_bg3 = 2131165469;
    public static int wordcardexam_rb_bg4 = 2131165470;
    public static int wordcardexam_rb_bg_selector = 2131165471;
    public static int wordcardexam_rb_tc_selector = 2131165472;
    public static int wordcardexam_tv_bottomline_bg = 2131165473;
    public static int wordcardexam_tv_topline_bg = 2131165474;
    public static int wordcardjiaocai_img_src_levellist = 2131165475;
    public static int wordnote_rb_bg = 2131165476;
    public static int wordnote_rb_bg1 = 2131165477;
    public static int wordnote_rb_bg_selector = 2131165478;
}
