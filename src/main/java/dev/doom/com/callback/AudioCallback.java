package dev.doom.com.callback;

/**
 * Playback controls for lesson audio.
 */
public interface AudioCallback {

    /** seek the playback to the given position in milliseconds */
    void select(int position);

    /** pause the playback */
    void pause();

    /** resume the playback */
    void resume();
}
