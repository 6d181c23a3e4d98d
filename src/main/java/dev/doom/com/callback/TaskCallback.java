package dev.doom.com.callback;

import java.io.File;
import java.util.ArrayList;

/**
 * Update contents for various of tasks that take time to done
 */
public interface TaskCallback {

    /** show loading effect with the given message */
    void showLoadingLayout(String message);

    /** hide the loading effect */
    void hideLoadingLayout();

    /** update data for the tab adapter */
    void refreshData(ArrayList<String> statements, ArrayList<String> engStatements);

    /** refresh filtered data for the tab adapter */
    void refreshFilteredFiles(ArrayList<String> filtered);

    /** play the merged audio file */
    void playMergedAudio(File destFile);

    /**
     *
     * @param normalTSs: timestamps for files in NORMAL
     */
    void setNormalTimestamp(ArrayList<Integer> normalTSs);

    /**
     *
     * @param slowTSs: timestamps for files in SLOW
     */
    void setSlowTimestamp(ArrayList<Integer> slowTSs);

    /**
     *
     * @param value: text / title of the lesson that should be displayed
     */
    void setLessonTitle(String value);

    /** update the html content */
    void updateContent(String value);

    /** notify the user there's no connection available
     *  at the time of call back */
    void showNoConnectionDialog();
}
