/*
 * Turns the RESULT extra into a dialog that cannot be cancelled, so only its button, which
 * finishes the activity, closes the screen.
 */
package com.xm.daemon.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import resources.ResourceIds;

/** Shows the licence server's answer (the RESULT extra); its button closes the screen. */
public class LicenseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String result = getIntent().getStringExtra("RESULT");
        String message;
        // A result starting with "0" counts as success. Anything else, including a missing extra,
        // shows the error text followed by the raw result.
        if (result != null && result.startsWith("0")) {
            message = getString(ResourceIds.successDefaultMessage);
        } else {
            message = getString(ResourceIds.serviceStartError) + "\n" + result;
        }

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ResourceIds.confirm, (d, which) -> finish())
                .show();
    }
}
