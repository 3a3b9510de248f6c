package com.torsavio.united.international.protect.crash;

import log.Logger;

/**
 * The app's crash catcher: a throwable caught by a guarded screen is logged instead of thrown.
 */
public final class GaeaExceptionCatcher {
    private GaeaExceptionCatcher() {
    }

    /**
     * Logs the throwable with its stack trace under this class's tag; nothing is rethrown.
     */
    public static void handler(Throwable throwable) {
        Logger.error("GaeaExceptionCatcher", "caught " + throwable, throwable);
    }
}
