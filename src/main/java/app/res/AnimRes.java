/*
 * Holds four mutable integer identifiers for slide motions, numbered consecutively from 2130772014
 * to 2130772017 in listed order.
 */
package app.res;

public abstract class AnimRes {
    public static int slide_in_from_bottom = 2130772014;
    public static int slide_in_from_top = 2130772015;
    public static int slide_out_to_bottom = 2130772016;
    public static int slide_out_to_top = 2130772017;
}
