package util;

/**
 * Flag operations on int bit sets.
 */
public class BitUtils {

    public static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }

    public static int addFlag(int value, int flag) {
        return value | flag;
    }

    public static int removeFlag(int value, int flag) {
        return value & ~flag;
    }

    /**
     * Sets the flag when on is non-zero, clears it otherwise.
     */
    public static int setFlag(int value, int flag, int on) {
        return on != 0 ? addFlag(value, flag) : removeFlag(value, flag);
    }
}
