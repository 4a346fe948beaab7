/*
 * Gives array lengths that treat a null array as empty, returning 0.
 */
package utils;

/**
 * Null-safe array lengths.
 */
public class ArrayUtil {

    public static int length(Object[] array) {
        return array == null ? 0 : array.length;
    }

    public static int length(int[] array) {
        return array == null ? 0 : array.length;
    }
}
