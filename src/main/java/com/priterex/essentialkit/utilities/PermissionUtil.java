/*
 * Asks for one runtime permission and reports the answer through a two-method callback. A
 * permission already held is reported as granted at once. Otherwise a fragment with no view is
 * added to the activity; its onCreate shows the rationale or sends the system request, and its
 * onRequestPermissionsResult removes the fragment before calling the grant or deny method.
 */
package com.priterex.essentialkit.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.priterex.essentialkit.utilities.helpers.interfaces.IPermissionRequestCallback;

public final class PermissionUtil {
    private PermissionUtil() {
    }

    /**
     * Grants at once when the permission is held; otherwise asks the user through the given
     * activity, showing the rationale first when Android says one is due.
     */
    public static void requestPermission(Context context, String permission, String rationale, IPermissionRequestCallback callback) {
        if (ApplicationUtil.hasPermission(context, permission)) {
            callback.onPermissionGrant();
            return;
        }
        // The fields are set before the commit because onCreate reads them. The context must be an
        // Activity, since it is cast to reach the fragment manager, and the fragment is tagged
        // with the permission name.
        PermissionFragment fragment = new PermissionFragment();
        fragment.permission = permission;
        fragment.rationale = rationale;
        fragment.callback = callback;
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, permission).commit();
    }

    /**
     * A fragment with no view that receives the user's answer to the system request.
     */
    public static class PermissionFragment extends Fragment {
        String permission;
        String rationale;
        IPermissionRequestCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (shouldShowRequestPermissionRationale(this.permission)) {
                // The OK button has no handler of its own; the request is sent when the dialog is
                // dismissed, whether by that button or some other way.
                new AlertDialog.Builder(getActivity())
                        .setMessage(this.rationale)
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(dialog -> requestPermissions(new String[]{this.permission}, 0))
                        .show();
            } else {
                requestPermissions(new String[]{this.permission}, 0);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commit();
            // An empty result array, as for an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.callback.onPermissionGrant();
            } else {
                this.callback.onPermissionDeny();
            }
        }
    }
}
