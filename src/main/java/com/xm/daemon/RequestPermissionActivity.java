/*
 * Checks which wanted permissions are not yet granted and requests only those. It finishes when
 * any answer arrives, whether granted or denied. When nothing is missing it finishes at once
 * without a prompt.
 */
package com.xm.daemon;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions that the services check (RECORD_AUDIO, and POST_NOTIFICATIONS from
 * Android 13 on, READ_EXTERNAL_STORAGE before it) and closes once they are answered.
 */
public class RequestPermissionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> missing = new ArrayList<>();
        // POST_NOTIFICATIONS exists only from Android 13 (TIRAMISU), so older releases ask for
        // READ_EXTERNAL_STORAGE in its place.
        String[] wanted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS}
                : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String permission : wanted) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        if (missing.isEmpty()) {
            finish();
        } else {
            // The result callback does not check request code 1; any result closes the screen.
            requestPermissions(missing.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
