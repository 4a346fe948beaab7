/*
 * Throttles clicks with one static timestamp shared by every caller in the process.
 */
package app.util;

public class ClickThrottle {

    private static final long THRESHOLD = 1000;
    private static long lastClickTime = 0;

    /**
     * @return 是否允许操作，默认 1000ms 内只能触发一次
     */
    public static boolean shouldAllowClick() {
        long now = System.currentTimeMillis();
        if (lastClickTime == 0) {
            lastClickTime = now;
            return true;
        } else {
            // A refused click still resets the timestamp, so taps every 500 ms stay refused after
            // the first one.
            if (now - lastClickTime < THRESHOLD) {
                lastClickTime = now;
                return false;
            } else {
                lastClickTime = now;
                return true;
            }
        }
    }
}
