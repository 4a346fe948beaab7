package app.subtitle;

/**
 * Posted when a subtitle display setting changed; receivers re-read VideoSettings.
 */
public class SubtitleSettingEvent {

    public static SubtitleSettingEvent create() {
        return new SubtitleSettingEvent();
    }
}
