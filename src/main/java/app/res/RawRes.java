/*
 * Exposes a single int, info, in the 0x7f10 block.
 */
package app.res;

public abstract class RawRes {
    public static int info = 0x7f100000;
}
