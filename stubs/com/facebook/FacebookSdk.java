package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK entry point (a sign-in service that is not rebuilt). Nobody is
 * signed in to Facebook and no Facebook screen is ever started.
 */
public final class FacebookSdk {

    /**
     * The SDK's request codes are the 100 codes from this offset on.
     */
    private static final int CALLBACK_REQUEST_CODE_OFFSET = 0xface;

    public static void sdkInitialize(Context applicationContext) {
        // The real call reads the app id and sets the SDK up; this one only logs.
        Log.i("FacebookSdk", "Facebook sign-in stand-in: nobody is signed in");
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= CALLBACK_REQUEST_CODE_OFFSET
                && requestCode < CALLBACK_REQUEST_CODE_OFFSET + 100;
    }
}
