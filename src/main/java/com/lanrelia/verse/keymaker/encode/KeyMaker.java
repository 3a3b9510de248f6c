/*
 * Declares three native functions taking a millisecond time, an int, a key and an extra string,
 * backed by a library loaded during class initialization.
 */
package com.lanrelia.verse.keymaker.encode;

import android.util.Log;

import androidx.annotation.Keep;

import app.AppContext;

import com.getkeepsafe.relinker.ReLinker;

@Keep
public class KeyMaker {
    static {
        try {
            ReLinker.loadLibrary(AppContext.get(), "BDPrecreate_V1_1");
        } catch (Throwable e) {
            Log.e("KeyMaker", "ReLinker throw MissingLibraryException");
        }
    }

    public static native String converToSha1Key(long milliTime, int randomNo, String key, String extra);

    public static native String convertToBTKey(long milliTime, int randomNo, String key, String extra);

    public static native String convertToRC4Key(long milliTime, int randomNo, String key, String extra);
}
