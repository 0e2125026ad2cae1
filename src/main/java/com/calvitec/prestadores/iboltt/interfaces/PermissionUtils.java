package com.calvitec.prestadores.iboltt.interfaces;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.calvitec.prestadores.iboltt.callback.AlertaPadraoCallback;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;

/**
 * Asks for one runtime permission and reads the answer.
 */
public class PermissionUtils {

    /**
     * Asks the system for the permission; the answer comes to the activity's
     * onRequestPermissionsResult under requestId. When the driver already refused it once, the
     * reason is explained first; "Cancelar" on that explanation closes the activity when
     * finishActivity is set (a refusal in the system's request does not).
     */
    public static void requestPermission(final AppCompatActivity activity, final int requestId,
                                         final String permission, final boolean finishActivity) {
        // True only after an earlier refusal. On a first request the system dialog is shown
        // directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // The explanation text is the same whatever permission is asked for.
            AlertasAndroid.alertaPadrao(activity, "Permissão",
                    "O app precisa desta permissão para mostrar sua localização no mapa.",
                    "Permitir", "Cancelar", new AlertaPadraoCallback() {
                        @Override
                        public void yes() {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
                        }

                        @Override
                        public void no() {
                            // When finishActivity is false, cancelling sends no request, so
                            // onRequestPermissionsResult is not called for this requestId.
                            if (finishActivity) {
                                activity.finish();
                            }
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
        }
    }

    /**
     * True when the answer to a permission request granted the given permission.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults,
                                              String permission) {
        // Bounded by both arrays, so arrays of different lengths never index out of range. An
        // empty answer, as for an interrupted request, gives false.
        for (int i = 0; i < grantPermissions.length && i < grantResults.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                // The first entry naming the permission decides the result.
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
