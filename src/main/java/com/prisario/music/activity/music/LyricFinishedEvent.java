package com.prisario.music.activity.music;

/**
 * Posted when a lyric file was picked in the lyric browser, so the lyric list behind it closes
 * too.
 */
public class LyricFinishedEvent {
}
