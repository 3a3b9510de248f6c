package com.lanrelia.verse.browser.impl.sniffer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import outcome.FailureFactory;
import outcome.VastPlayer;

public abstract class SnifferManagerKt {
    public static final String[] loadSniffDomains() {
        VastPlayer.Companion companion;
        Object result;
        try {
            companion = VastPlayer.companion;
            // The domain list is a fixed JSON literal parsed at every call; any parse failure is
            // caught and recorded as a failure result instead of thrown.
            result = VastPlayer.wrap((String[]) new Gson().fromJson("[\"youtube.com\", \"tiktok.com\",\"facebook.com\",\"instagram.com\", \"twitter.com\"]", new TypeToken<String[]>() {
            }.getType()));
        } catch (Throwable th) {
            VastPlayer.Companion failureCompanion = VastPlayer.companion;
            result = VastPlayer.wrap(FailureFactory.create(th));
        }
        // fall back to an empty list when parsing failed
        return (String[]) (VastPlayer.errorOf(result) != null ? new String[0] : result);
    }
}
