package dev.doom.com.callback;

/**
 * The callback to update downloaded content
 */
public interface DownloadCallback {

    /** notify the user there's no connection available
     *  at the time of call back */
    void hasNoConnection();

    /** update the html content */
    void updateContent(String value);
}
