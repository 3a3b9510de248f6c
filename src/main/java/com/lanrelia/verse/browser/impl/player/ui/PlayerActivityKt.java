/*
 * Gathers constants for the player screen. They cover string keys, a media-control action string
 * with its action codes, retry limits, an animation time, margin sizes and a log tag.
 */
package com.lanrelia.verse.browser.impl.player.ui;

import org.jetbrains.annotations.NotNull;

public final class PlayerActivityKt {

    static final boolean SHOW_DEBUG_VIEW = false;
    /**
     * The retry settings pair a delay of 1000 with a cap of 5 attempts.
     */
    static final long RETRY_DELAY = 1_000L;
    static final int MAX_RETRY_TIME = 5;

    @NotNull
    static final String KEY_AUTO_PLAY = "auto_play";
    @NotNull
    static final String KEY_TRACK_SELECTION_PARAMETERS = "track_selection_parameters";
    @NotNull
    static final String KEY_POSITION = "position";
    @NotNull
    static final String KEY_ITEM_INDEX = "item_index";
    @NotNull
    static final String PARAM_PREFER_EXTENSION_DECODERS_EXTRA = "prefer_extension_decoders_extra";

    @NotNull
    static final String ACTION_MEDIA_CONTROL = "com.lanrelia.verse.pip.media_control";
    @NotNull
    static final String EXTRA_PIP_ACTION_TYPE = "action_type";
    /**
     * Action codes 1 to 4 are distinct, so each value matches one action. Only play and pause are
     * visible outside this file.
     */
    static final int PIP_ACTION_PLAY = 1;
    static final int PIP_ACTION_PAUSE = 2;
    private static final int PIP_ACTION_PREV = 3;
    private static final int PIP_ACTION_NEXT = 4;
    static final long ANIM_TIME_PER_CIRCLE = 1_500;
    /**
     * Margins come in large and small pairs: 47 and 15 for general margins, and 52 and 8 for the
     * top bar's start margin.
     */
    static final int LARGE_MARGIN = 47;
    static final int SMALL_MARGIN = 15;
    static final int TOP_BAR_MARGIN_START_LARGE = 52;
    static final int TOP_BAR_MARGIN_START_SMALL = 8;
    @NotNull
    static final String DOWNLOAD = "download";

    @NotNull
    static final String TAG = "PlayerActivity";

    @NotNull
    static final String PARAM_FROM = "from";
    @NotNull
    static final String PARAM_SOURCE = "source";

    @NotNull
    static final String PARAM_REQUEST_ID = "request_id";
    /**
     * The keys param_start_position and start_pos are different strings, so a value stored under
     * one is not found under the other.
     */
    @NotNull
    static final String PARAM_START_POSITION = "param_start_position";
    @NotNull
    static final String PARAM_START_POS = "start_pos";

}
