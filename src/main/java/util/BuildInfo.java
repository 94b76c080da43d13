/*
 * Returns the fixed version text held in VERSION.
 */
package util;

public final class BuildInfo {

    /** android:versionName of AndroidManifest.xml. */
    private static final String VERSION = "1.0";

    public static String getVersion() {
        return VERSION;
    }
}
