package app.settings;

/**
 * Request codes and intent extra keys shared by the privacy lock screens and the screens that
 * start them.
 */
public final class RequestCodes {

    /** LockActivity started to unlock the privacy part again. */
    public static final int REQUEST_UNLOCK = 1001;

    /** SecuritySettingActivity started from the privacy screens. */
    public static final int REQUEST_SECURITY_SETTING = 1002;

    /** QuestionActivity started to set the security question after a new password. */
    public static final int QUESTION_SETUP = 1003;

    /** QuestionActivity started to verify the answer before a password reset. */
    public static final int QUESTION_VERIFY = 1004;

    /** ResetPasswordActivity started after a verified answer. */
    public static final int RESET_PASSWORD = 1005;

    /** A MediaItem to open once the lock is passed. */
    public static final String EXTRA_MEDIA_ITEM = "extra_media_item";

    /** A list of MediaItems to open once the lock is passed. */
    public static final String EXTRA_MEDIA_LIST = "extra_media_list";

    private RequestCodes() {
    }
}
