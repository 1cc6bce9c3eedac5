/*
 * Maps names to ints under the shared 0x7f11 prefix, for code to read directly as static fields.
 * Values rise in source order but skip from 0x1c to 0x1e, from 0x21 to 0x9a and from 0x9f to 0xa7,
 * so a position cannot be worked out from a value.
 */
package app.res;

public abstract class StringRes {
    public static int app_name = 0x7f11001c;
    public static int bookpop_card = 0x7f11001e;
    public static int bookpop_light = 0x7f11001f;
    public static int bookpop_send = 0x7f110020;
    public static int bookpop_size = 0x7f110021;
    public static int pull_to_refresh_from_bottom_pull_label = 0x7f11009a;
    public static int pull_to_refresh_from_bottom_refreshing_label = 0x7f11009b;
    public static int pull_to_refresh_from_bottom_release_label = 0x7f11009c;
    public static int pull_to_refresh_pull_label = 0x7f11009d;
    public static int pull_to_refresh_refreshing_label = 0x7f11009e;
    public static int pull_to_refresh_release_label = 0x7f11009f;
    public static int suggestion_default = 0x7f1100a7;
    public static int suggestion_word = 0x7f1100a8;
}
