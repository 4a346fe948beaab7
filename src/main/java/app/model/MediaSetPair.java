/*
 * Carries two MediaSet values, set once in the constructor and read through getFirst and
 * getSecond.
 */
package app.model;

import com.prisario.mediaplayer.entity.MediaSet;

public class MediaSetPair {
    private MediaSet first, second;

    public MediaSetPair(MediaSet first, MediaSet second) {
        this.first = first;
        this.second = second;
    }

    public MediaSet getSecond() {
        return second;
    }

    public MediaSet getFirst() {
        return first;
    }
}
