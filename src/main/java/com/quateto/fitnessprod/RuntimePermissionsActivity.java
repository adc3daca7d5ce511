/*
 * Base screen for asking for runtime permissions. Subclasses call requestAppPermissions with the
 * permissions, a rationale string id and a request code, and implement onPermissionsGranted. That
 * callback runs at once when all the permissions are already held, or after the system dialog
 * reports every one as granted. The string id is kept in a field so that the denial toast can show
 * it later.
 */
package com.quateto.fitnessprod;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for a set of runtime permissions and calls onPermissionsGranted once all of them are held.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    /**
     * String resource shown in the rationale dialog and in the denial toast; each
     * requestAppPermissions call overwrites it.
     */
    private int permissionsTextId;

    public abstract void onPermissionsGranted(int requestCode);

    /**
     * Calls onPermissionsGranted at once when every permission is held; otherwise asks for them,
     * first showing the rationale text when the system says one is due.
     */
    public void requestAppPermissions(final String[] requestedPermissions, final int stringId, final int requestCode) {
        permissionsTextId = stringId;
        boolean granted = true;
        boolean showRationale = false;
        for (String permission : requestedPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // Only permissions not yet held are checked, and one of them needing a rationale
                // is enough to show the dialog for the whole set.
                showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else if (showRationale) {
            // The dialog cannot be cancelled, so its only way out is Grant, which goes on to the
            // system request with the same permissions and code.
            new AlertDialog.Builder(this)
                    .setMessage(stringId)
                    .setCancelable(false)
                    .setPositiveButton("Grant", (dialog, which) ->
                            ActivityCompat.requestPermissions(this, requestedPermissions, requestCode))
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the system returns when the request is interrupted, counts
        // as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else {
            // One denied permission is enough to show the rationale text as a toast instead of
            // calling onPermissionsGranted.
            Toast.makeText(this, permissionsTextId, Toast.LENGTH_LONG).show();
        }
    }
}
