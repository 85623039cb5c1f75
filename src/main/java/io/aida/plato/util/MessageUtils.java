/*
 * Shows a message as a short Toast. It must run on a thread with a Looper, usually the main
 * thread.
 */
package io.aida.plato.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages as a Toast, so any Context will do, not only an Activity.
 */
public class MessageUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
