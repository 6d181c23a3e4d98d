/*
 * Uses the record manager screen to check the storage permission flow. It checks the request made
 * at launch, feeds back a result in which one permission is denied, and follows the resulting
 * dialog until its OK button closes the screen.
 */
package dev.doom.com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.oblevia.englishspeak.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import dev.doom.com.run.Host;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void aDeniedPermissionShowsTheDialogAndOkClosesTheScreen() {
        RecordManagerActivity activity = Host.launch(RecordManagerActivity.class, new Intent()).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The same request code 100 and the same permission array are passed back below as the
        // result.
        assertEquals(100, request.requestCode);
        assertArrayEquals(storage, request.requestedPermissions);

        activity.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is the allow-permission text followed by the denied permission's name. Here
        // that is storage[1], because only the second entry of the grant array is denied.
        assertEquals(activity.getString(R.string.base_allow_permission) + storage[1], shadowOf(dialog).getMessage().toString());
        // Showing the dialog does not close the screen. The screen only finishes after the
        // positive button is clicked and the looper is given 50 ms.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(50);
        assertTrue(activity.isFinishing());
    }
}
