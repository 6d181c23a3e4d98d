/*
 * Locks phones to portrait, tints the status bar with the app default color and handles runtime
 * permissions for activities that extend it. Permissions are requested through bRequestPermission
 * with a fixed request code, and onRequestPermissionsResult answers the first denied permission
 * with a one-button dialog whose button finishes the activity. The dialog is kept in a field so
 * onDestroy can dismiss it. Every TaskCallback method is an empty body, so subclasses override
 * only the callbacks they use.
 */
package dev.doom.com.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.oblevia.englishspeak.R;

import dev.doom.com.callback.TaskCallback;
import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Tools;

import java.io.File;
import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity implements TaskCallback {
    Context mContext;

    /**
     * Set only when a permission was denied; onDestroy dismisses it before the activity goes away.
     */
    AlertDialog mInfoDialog;

    public static final int HOME_DIALOG_SET_CURRENT_IDX = 23;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Tablets keep whatever orientation the system allows; only non-tablets are forced to
        // portrait.
        if ( ! Tools.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setStatusBarColor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
            // Dropping the reference keeps the finished activity's dialog from being dismissed a
            // second time.
            mInfoDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int permRequestCode, @NonNull  String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(permRequestCode, permissions, grantResults);
        // Constants.REQUEST_PERMISSION_CODE is the request code bRequestPermission uses; results
        // from any other request code are ignored here.
        if (permRequestCode == Constants.REQUEST_PERMISSION_CODE) {
            // Results are checked in request order and the loop returns after the first denial, so
            // with two denied permissions only the first one's name is shown. An empty
            // grantResults array, as when the request is cancelled, shows no dialog.
            for (int idx = 0; idx < grantResults.length; idx++) {
                if (grantResults[idx] == PackageManager.PERMISSION_DENIED) {

                    DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlgInf, int which) {
                            // The only way out of the dialog closes the activity, so the screen
                            // never runs without the permission.
                            finish();
                        }
                    };
                    // The message is the localized prompt with the raw permission string appended,
                    // such as the prompt followed by android.permission.RECORD_AUDIO.
                    mInfoDialog = Tools.showAlertDialogOneButton(this, getString(R.string.base_allow_permission) + permissions[idx],  posListener);
                    return;
                }
            }
        }
    }

    public boolean bHasPermission(String perm) {
        // Any result other than granted counts as not held.
        return checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Always uses request code Constants.REQUEST_PERMISSION_CODE so onRequestPermissionsResult
     * picks up the result.
     */
    public void bRequestPermission(String... perms) {
        requestPermissions(perms, Constants.REQUEST_PERMISSION_CODE);
    }

    public void setStatusBarColor() {

        Window window = getWindow();

        // let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_app_default));
    }

    /*********************************  Overrides  ***********************************/

    @Override
    public void setLessonTitle(String strTitle) {

    }

    /**
     * This and the remaining callbacks do nothing here, so a call from a task only has an effect
     * in a subclass that overrides that method.
     */
    @Override
    public void setNormalTimestamp(ArrayList<Integer> normalTimestamps) {

    }

    @Override
    public void setSlowTimestamp(ArrayList<Integer> slowTimestamps) {

    }

    @Override
    public void showLoadingLayout(String strContent) {

    }

    @Override
    public void updateContent(String strContent) {

    }

    @Override
    public void hideLoadingLayout() {

    }

    @Override
    public void playMergedAudio(File audioFile) {

    }

    @Override
    public void showNoConnectionDialog() {

    }

    @Override
    public void refreshData(ArrayList<String> statements, ArrayList<String> engStatements) {

    }

    @Override
    public void refreshFilteredFiles(ArrayList<String> filteredFiles) {

    }
}
