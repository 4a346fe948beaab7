package privacy;

/**
 * Counts the wrong entries on the privacy lock since the last success. After a wrong entry the
 * lock offers the way back through the security question; a verified entry or a password reset
 * starts the count again.
 */
public class PrivacyManager {

    private static final PrivacyManager INSTANCE = new PrivacyManager();

    private int failedAttempts;

    public static PrivacyManager getInstance() {
        return INSTANCE;
    }

    public void onVerifyFailed() {
        failedAttempts++;
    }

    public int getFailedAttempts() {
        return failedAttempts;
    }

    public void reset() {
        failedAttempts = 0;
    }
}
