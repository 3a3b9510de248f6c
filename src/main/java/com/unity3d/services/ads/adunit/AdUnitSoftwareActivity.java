/*
 * Subclasses the ad unit activity, wrapping the superclass post-create and post-resume callbacks
 * so any throwable they raise is caught and passed to one shared handler.
 */
package com.unity3d.services.ads.adunit;

import android.os.Bundle;

import com.torsavio.united.international.protect.crash.GaeaExceptionCatcher;

public class AdUnitSoftwareActivity extends AdUnitActivity {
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
        // As in onPostCreate, the throwable is not rethrown, so the callback returns normally.
        try {
            super.onPostResume();
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }
}
