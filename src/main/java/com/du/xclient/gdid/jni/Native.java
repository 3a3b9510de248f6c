/*
 * Keeps a result string, empty after construction, and declares a native jnictl call that takes an
 * int and three objects.
 */
package com.du.xclient.gdid.jni;

import android.content.Context;

public class Native {
    public String lastResult;

    public Native(Context ctx) {
        this.lastResult = "";
    }

    public String getLastResult() {
        return this.lastResult;
    }

    public native Object jnictl(int n, Object object, Object object2, Object object3);
}
