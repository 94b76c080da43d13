/*
 * Inherits AudioController's static HAL switching and adds a Context and Handler. At construction,
 * a missing RECORD_AUDIO grant only posts a message code to the handler, and whatever handles that
 * message must show the request.
 */
package app.audiodaemon;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.content.ContextCompat;

/** The services' audio controller; asks its service for RECORD_AUDIO when it is not granted. */
public class PlaybackController extends AudioController {

    /**
     * The handler has to recognise this exact code, since it is sent as an empty message.
     */
    private static final int SHOW_PERMISSION = 1010;

    public final Context context;
    public final Handler handler;

    public PlaybackController(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            handler.sendEmptyMessage(SHOW_PERMISSION);
        }
    }
}
