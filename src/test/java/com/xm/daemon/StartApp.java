/*
 * Prints the main screen's controls by walking the launcher activity's view tree from the decor
 * view down. The model is set before the activity is built so that model-dependent controls appear
 * as they would on that model. The activity class is resolved from the launch intent rather than
 * being named in the test.
 */
package com.xm.daemon;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;

import device.PropertyReader;

/**
 * The app's start under Robolectric (mvn -q test -Dtest=StartApp): opens the launcher activity on
 * a fresh stand-in device (stubs/) and prints each visible control of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // DEVICE_PROPS must be set, because without it new File(null) throws NullPointerException;
        // the file is removed before any property is read.
        new File(System.getenv("DEVICE_PROPS")).delete();
        ShadowBuild.setModel(PropertyReader.get("ro.product.model", Build.MODEL));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        System.out.println("Main screen of " + activity.getTitle() + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden and gone views are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An id of 0 or below has no resource entry name, so it prints as empty.
        String id = view.getId() <= 0 ? "" : view.getResources().getResourceEntryName(view.getId());
        // A toolbar prints its title, and its children are not visited.
        if (view instanceof Toolbar) {
            System.out.println("  toolbar " + id + ": " + ((Toolbar) view).getTitle());
        } else if (view instanceof TextView && !id.isEmpty()) {
            System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // A group prints nothing itself, only its visible children.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (!id.isEmpty()) {
            // Any other view prints only when it has an id.
            System.out.println("  " + view.getClass().getSimpleName() + " " + id);
        }
    }
}
