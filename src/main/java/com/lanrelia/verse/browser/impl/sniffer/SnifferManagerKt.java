/*
 * Returns a fixed list of five domains, parsed with Gson from an inline JSON array.
 */
package com.lanrelia.verse.browser.impl.sniffer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import kotlin.Result;
import kotlin.ResultKt;

public abstract class SnifferManagerKt {
    public static final String[] loadSniffDomains() {
        Object result;
        try {
            result = new Gson().fromJson("[\"youtube.com\", \"tiktok.com\",\"facebook.com\",\"instagram.com\", \"twitter.com\"]", new TypeToken<String[]>() {
            }.getType());
        } catch (Throwable th) {
            // A parse failure is kept as a Kotlin Result failure object instead of being thrown,
            // so callers still receive an array.
            result = ResultKt.createFailure(th);
        }
        // fall back to an empty list when parsing failed
        return (String[]) (result instanceof Result.Failure ? new String[0] : result);
    }
}
