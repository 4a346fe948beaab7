package event;

/**
 * Posted while the current item loads; the code is how much of it is buffered (percent).
 */
public class MessageEvent {
    private final int code;

    private MessageEvent(int code) {
        this.code = code;
    }

    public static MessageEvent of(int code) {
        return new MessageEvent(code);
    }

    public int getCode() {
        return code;
    }
}
