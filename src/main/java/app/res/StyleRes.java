/*
 * Maps names to ints under the shared 0x7f12 prefix, for code to read directly as static fields.
 * Values rise in source order, and the two names starting with a capital letter come first because
 * capitals sort before lowercase letters.
 */
package app.res;

public abstract class StyleRes {
    /**
     * The first two values, 0x11c and 0x219, stand alone, with wide spans before and between them
     * that no field here uses.
     */
    public static int HttpWaitingDialog = 0x7f12011c;
    public static int Theme_RentebexDict = 0x7f120219;
    /**
     * From here on, the 36 values run without gaps from 0x447 to 0x46a. Within this run a field's
     * offset from about_textviewuser equals its value minus 0x447; for example, common_btn is
     * 0x44a, offset 3.
     */
    public static int about_textviewuser = 0x7f120447;
    public static int bottombarRadioButtonstyle = 0x7f120448;
    public static int close_btn2 = 0x7f120449;
    public static int common_btn = 0x7f12044a;
    public static int common_btn1 = 0x7f12044b;
    public static int common_btn2 = 0x7f12044c;
    public static int common_btn3 = 0x7f12044d;
    public static int dictmenu_cb = 0x7f12044e;
    public static int dictmenu_cb1 = 0x7f12044f;
    public static int dictmenu_cbs = 0x7f120450;
    public static int dictmenu_line = 0x7f120451;
    public static int etyma_textview = 0x7f120452;
    public static int listview = 0x7f120453;
    public static int menubottomstyle = 0x7f120454;
    public static int netbooklib = 0x7f120455;
    public static int netbooklibdown_textview1 = 0x7f120456;
    public static int netbooklibdown_textview2 = 0x7f120457;
    public static int new_notice_textview = 0x7f120458;
    public static int setting_btn = 0x7f120459;
    public static int setting_textview = 0x7f12045a;
    public static int themenotitledialog = 0x7f12045b;
    public static int titlebar_addword = 0x7f12045c;
    public static int titlebar_center_textview = 0x7f12045d;
    public static int titlebar_left_imagebutton = 0x7f12045e;
    public static int titlebar_sound = 0x7f12045f;
    public static int titlebarbuttonstyle = 0x7f120460;
    public static int titlebartextviewstyle = 0x7f120461;
    public static int trunslatedialog = 0x7f120462;
    public static int wordcardexam_btn = 0x7f120463;
    public static int wordcardexam_radiobutton = 0x7f120464;
    public static int wordcardexam_radiogroup = 0x7f120465;
    public static int wordcardknow = 0x7f120466;
    public static int wordcardmoreradiobutton = 0x7f120467;
    public static int wordcardrememberbtn = 0x7f120468;
    public static int wordcardrememberbtn1 = 0x7f120469;
    public static int wordcardrememberigmbtn = 0x7f12046a;
}
