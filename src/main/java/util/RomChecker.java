/*
 * Tells phone makers apart by testing the build's manufacturer and brand fields. Each public check
 * hands its markers to one shared matcher, which looks for substrings without regard to case.
 */
package util;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the phone maker's system apart, from the build's manufacturer and brand.
 */
public class RomChecker {

    private static boolean is(String... names) {
        // String.valueOf turns a null field into the text "null" instead of throwing, and
        // Locale.ROOT keeps the lowercasing the same whatever the device language.
        String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        String brand = String.valueOf(Build.BRAND).toLowerCase(Locale.ROOT);
        for (String name : names) {
            // A marker found anywhere in either field is enough, and the first hit returns.
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXiaomi() {
        return is("xiaomi", "redmi");
    }

    public static boolean isHuawei() {
        return is("huawei", "honor");
    }

    public static boolean isSony() {
        return is("sony");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    /**
     * ColorOS also runs on OnePlus and Realme phones.
     */
    public static boolean isColorOs() {
        return is("oneplus", "realme");
    }

    public static boolean isSmartisan() {
        return is("smartisan");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }
}
