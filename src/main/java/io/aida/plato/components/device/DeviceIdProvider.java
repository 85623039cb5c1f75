/*
 * Derives a stable per-organisation device id, so the same device gives a different id for each
 * organisation.
 */
package io.aida.plato.components.device;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceIdProvider {

    /**
     * An id made from the device's ANDROID_ID and the organisation id, the same on every call for
     * the same pair. Null when the device has no ANDROID_ID.
     */
    public static String fetchDeviceId(Context context, String organisationId) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return null;
        }
        // nameUUIDFromBytes gives a name-based (MD5, version 3) UUID, so equal inputs always give
        // equal ids. getBytes uses the platform default charset.
        return UUID.nameUUIDFromBytes((androidId + ":" + organisationId).getBytes()).toString();
    }
}
