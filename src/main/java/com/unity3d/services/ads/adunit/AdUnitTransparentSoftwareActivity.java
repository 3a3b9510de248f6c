/*
 * Wraps the transparent ad unit activity's post-create and post-resume callbacks, catching any
 * throwable from the superclass and passing it to a shared handler.
 */
package com.unity3d.services.ads.adunit;

import android.os.Bundle;

import com.torsavio.united.international.protect.crash.GaeaExceptionCatcher;

public class AdUnitTransparentSoftwareActivity extends AdUnitTransparentActivity {
    @Override
    public void onPostCreate(Bundle bundle) {
        try {
            super.onPostCreate(bundle);
        } catch (Throwable throwable) {
            // Crashes are handed to the catcher instead of propagating
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    public void onPostResume() {
        // Nothing is rethrown, so the callback returns normally after handling.
        try {
            super.onPostResume();
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }
}
