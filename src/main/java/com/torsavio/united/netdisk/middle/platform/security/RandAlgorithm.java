/*
 * Loads a native library at class initialization and declares getRand, which takes a context and
 * six strings and returns a string.
 */
package com.torsavio.united.netdisk.middle.platform.security;

import android.content.Context;

class RandAlgorithm {
    static {
        System.loadLibrary("netdisk-security-rand");
    }

    public native String getRand(Context context, String signPrefix, String source, String random,
                                 String timestamp, String requestparam, String url);
}
