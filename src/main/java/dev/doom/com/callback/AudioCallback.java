package dev.doom.com.callback;

/**
 * Playback controls for lesson audio; lessonIdx is zero-based elsewhere in this app.
 */
public interface AudioCallback {

    /** invoke when selecting a lesson */
    void select(int lessonIdx);

    /** pause the playback */
    void pause();

    /** resume the playback */
    void resume();
}
