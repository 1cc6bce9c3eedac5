/*
 * Maps color names to integer identifiers held in public static fields of an abstract class, so
 * callers read them as ColorRes.name without an instance. The values rise strictly in listed
 * order, and the names are sorted character by character, so no two fields share a value. All of
 * them lie between 2131034145 and 2131034790, above every AnimRes value and below every DimenRes
 * value.
 */
package app.res;

public abstract class ColorRes {
    public static int black = 2131034145;
    public static int bottom1 = 2131034146;
    public static int gray = 2131034205;
    /**
     * list_divider_1 through list_divider_12 each have a _1 variant, and list_divider_13 has none;
     * because names sort by character, list_divider_1 (2131034208) is followed by list_divider_10
     * (2131034209), so adding an index to the first value does not reach list_divider_N.
     */
    public static int list_divider_1 = 2131034208;
    public static int list_divider_10 = 2131034209;
    public static int list_divider_10_1 = 2131034210;
    public static int list_divider_11 = 2131034211;
    public static int list_divider_11_1 = 2131034212;
    public static int list_divider_12 = 2131034213;
    public static int list_divider_12_1 = 2131034214;
    public static int list_divider_13 = 2131034215;
    public static int list_divider_1_1 = 2131034216;
    public static int list_divider_2 = 2131034217;
    public static int list_divider_2_1 = 2131034218;
    public static int list_divider_3 = 2131034219;
    public static int list_divider_3_1 = 2131034220;
    public static int list_divider_4 = 2131034221;
    public static int list_divider_4_1 = 2131034222;
    public static int list_divider_5 = 2131034223;
    public static int list_divider_5_1 = 2131034224;
    public static int list_divider_6 = 2131034225;
    public static int list_divider_6_1 = 2131034226;
    public static int list_divider_7 = 2131034227;
    public static int list_divider_7_1 = 2131034228;
    public static int list_divider_8 = 2131034229;
    public static int list_divider_8_1 = 2131034230;
    public static int list_divider_9 = 2131034231;
    public static int list_divider_9_1 = 2131034232;
    public static int listdividercolor = 2131034233;
    public static int listtextcolor = 2131034234;
    public static int netbooklib = 2131034755;
    public static int netbooklib1 = 2131034756;
    public static int nightbackground = 2131034757;
    public static int purple_200 = 2131034768;
    public static int purple_500 = 2131034769;
    public static int purple_700 = 2131034770;
    public static int selectedbackground = 2131034777;
    public static int teal_200 = 2131034784;
    public static int teal_700 = 2131034785;
    public static int touming = 2131034788;
    public static int transparent = 2131034789;
    public static int white = 2131034790;
}
