package dev.doom.com.callback;

/**
 * Reports recording time text so the caller can show it.
 */
public interface RecordCallback {

    /**
     *  callback function Set text in time_text view
     * @param time_text: the text corresponding to the current time
     */
    void setTextTime(String time_text);
}
