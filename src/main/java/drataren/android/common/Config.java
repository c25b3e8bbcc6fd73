/*
 * Holds one process-wide mutable flag, isInit, which starts false.
 */
package drataren.android.common;

public class Config {
    public static boolean isInit = false;
}
