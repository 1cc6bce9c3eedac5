/*
 * Maps each layout name to a fixed int whose top two bytes are always 0x7f0b, so entries differ
 * only in the low 16 bits. Callers only read these static fields, and the class keeps no instance
 * state, so no call order matters. Values rise strictly in source order, which lets a reader find
 * a name by looking between its neighbours' values.
 */
package app.res;

/**
 * The class is abstract and has only static members, so code refers to them as LayoutRes.name.
 * Because the fields are not final, Java folds no copy of them into callers at compile time, and
 * each read fetches the field's current value.
 */
public abstract class LayoutRes {
    /**
     * The first value is 0x7f0b001c, not 0x7f0b0000. So subtracting 0x1c from the low part gives a
     * zero-based position only up to activity_wordnoteperson: 0x48 - 0x1c = 44, the 45th field.
     */
    public static int acitivity_setting = 0x7f0b001c;
    public static int acitivity_titlebar_edt_img_btn_listview = 0x7f0b001d;
    public static int acitivity_wordbook = 0x7f0b001e;
    public static int acitivity_wordbookgroup = 0x7f0b001f;
    public static int acitivity_wordcardlibchoosecustom = 0x7f0b0020;
    public static int activity_addwordnote = 0x7f0b0021;
    public static int activity_chapter = 0x7f0b0022;
    public static int activity_contents = 0x7f0b0023;
    public static int activity_etyma_card_remember = 0x7f0b0024;
    public static int activity_etyma_frequency = 0x7f0b0025;
    public static int activity_etyma_remember = 0x7f0b0026;
    public static int activity_etymony_tree = 0x7f0b0027;
    public static int activity_imageshow = 0x7f0b0028;
    public static int activity_login = 0x7f0b0029;
    public static int activity_main = 0x7f0b002a;
    public static int activity_netbooklib = 0x7f0b002b;
    public static int activity_netbooklibdown = 0x7f0b002c;
    public static int activity_read = 0x7f0b002d;
    public static int activity_register = 0x7f0b002e;
    public static int activity_specialword = 0x7f0b002f;
    public static int activity_specialwordlist = 0x7f0b0030;
    public static int activity_titlebar_imgbtn_tv_btn_expandablelistview = 0x7f0b0031;
    public static int activity_titlebar_imgbtn_tv_btn_listview = 0x7f0b0032;
    public static int activity_titlebar_imgbtn_tv_btn_vertical_tv_expandablelistview = 0x7f0b0033;
    public static int activity_titlebar_imgbtn_tv_btn_vertical_tv_listview = 0x7f0b0034;
    public static int activity_titlebar_imgbtn_tv_imgbtn_listview = 0x7f0b0035;
    public static int activity_titlebar_imgbtn_tv_imgbtn_webview_progressbar = 0x7f0b0036;
    public static int activity_updatepassword = 0x7f0b0037;
    public static int activity_upetyma = 0x7f0b0038;
    public static int activity_welcome = 0x7f0b0039;
    public static int activity_wordbookoperation = 0x7f0b003a;
    public static int activity_wordcard = 0x7f0b003b;
    public static int activity_wordcard_wordlist = 0x7f0b003c;
    public static int activity_wordcardexam = 0x7f0b003d;
    public static int activity_wordcardexamlib = 0x7f0b003e;
    public static int activity_wordcardline = 0x7f0b003f;
    public static int activity_wordcardmore = 0x7f0b0040;
    public static int activity_wordcardquestionlib = 0x7f0b0041;
    public static int activity_wordcardremember = 0x7f0b0042;
    public static int activity_wordcardselect = 0x7f0b0043;
    public static int activity_wordcardspellsentence = 0x7f0b0044;
    public static int activity_wordcardspellword = 0x7f0b0045;
    public static int activity_wordmeaning = 0x7f0b0046;
    public static int activity_wordnote = 0x7f0b0047;
    public static int activity_wordnoteperson = 0x7f0b0048;
    /**
     * Values jump here from 0x48 to 0x59, so no field in this class holds 0x49 through 0x58. From
     * this field to listview_wordremember the 31 values run without gaps, 0x59 to 0x77.
     */
    public static int dialog_load = 0x7f0b0059;
    public static int dialog_mark = 0x7f0b005a;
    public static int dialog_translate = 0x7f0b005b;
    public static int fragment_dashboard = 0x7f0b005c;
    public static int fragment_home = 0x7f0b005d;
    public static int fragment_notifications = 0x7f0b005e;
    public static int gridview_wordcardspellword = 0x7f0b005f;
    public static int item_far = 0x7f0b0060;
    public static int item_far_pb = 0x7f0b0061;
    public static int item_son = 0x7f0b0062;
    public static int layout_bilitu = 0x7f0b0063;
    public static int layout_bottom = 0x7f0b0064;
    public static int layout_login = 0x7f0b0065;
    public static int layout_titlebar = 0x7f0b0066;
    public static int layout_wordcardexam = 0x7f0b0067;
    public static int layout_wordcardlinetv = 0x7f0b0068;
    public static int layout_wordcardspellsentencebtn = 0x7f0b0069;
    public static int listview_chapterinfo = 0x7f0b006a;
    public static int listview_mainwordbook = 0x7f0b006b;
    public static int listview_mainwordnote = 0x7f0b006c;
    public static int listview_mark = 0x7f0b006d;
    public static int listview_pop_tv = 0x7f0b006e;
    public static int listview_specialwordlist = 0x7f0b006f;
    public static int listview_synonymtitle = 0x7f0b0070;
    public static int listview_vertical_tvmedium_tvsmall_right_iv = 0x7f0b0071;
    public static int listview_wordbookoperation = 0x7f0b0072;
    public static int listview_wordcardlibchoose = 0x7f0b0073;
    public static int listview_wordinbooks = 0x7f0b0074;
    public static int listview_wordnote = 0x7f0b0075;
    public static int listview_wordnoteperson = 0x7f0b0076;
    public static int listview_wordremember = 0x7f0b0077;
    /**
     * Another jump, from 0x77 to 0xb1, so no field here uses 0x78 through 0xb0. The next eight
     * values run unbroken to radiogroup_wordcardexam at 0xb8.
     */
    public static int pop_bookmarks = 0x7f0b00b1;
    public static int pop_dictmenu = 0x7f0b00b2;
    public static int pop_etymamenu = 0x7f0b00b3;
    public static int pop_listview = 0x7f0b00b4;
    public static int pop_menu = 0x7f0b00b5;
    public static int pull_to_refresh_header_horizontal = 0x7f0b00b6;
    public static int pull_to_refresh_header_vertical = 0x7f0b00b7;
    public static int radiogroup_wordcardexam = 0x7f0b00b8;
    /**
     * The last jump, 0xb8 to 0xbd, leaves 0xb9 to 0xbc unused here. The final field,
     * titlebar_wordbook, holds the highest value, 0x7f0b00c0.
     */
    public static int titlebar_edt_img_btn = 0x7f0b00bd;
    public static int titlebar_imgbtn_tv_btn = 0x7f0b00be;
    public static int titlebar_imgbtn_tv_imgbtn = 0x7f0b00bf;
    public static int titlebar_wordbook = 0x7f0b00c0;
}
