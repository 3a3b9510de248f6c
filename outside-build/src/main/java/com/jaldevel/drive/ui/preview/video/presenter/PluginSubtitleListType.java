package com.jaldevel.drive.ui.preview.video.presenter;

import com.jaldevel.drive.embedded.player.ui.video.PluginSubtitleInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Type token for a list of PluginSubtitleInfo.
 */
class PluginSubtitleListType extends TypeToken<List<PluginSubtitleInfo>> {
    /**
     * This is held as a public final field. The captured generic type does not depend on which
     * presenter is passed.
     */
    public final VideoPlayerPresenter presenter;

    /**
     * The subclass exists so Gson can read the full generic type List<PluginSubtitleInfo> at
     * runtime.
     */
    public PluginSubtitleListType(final VideoPlayerPresenter presenter) {
        super();
        this.presenter = presenter;
    }

}
