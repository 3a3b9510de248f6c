package com.jaldevel.drive.ui.preview.video.presenter;

import com.jaldevel.drive.embedded.player.ui.video.PluginSubtitleInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Type token for a list of PluginSubtitleInfo.
 */
class VideoPlayerPresenter$4 extends TypeToken<List<PluginSubtitleInfo>> {
    public final VideoPlayerPresenter this$0;

    /**
     * Anonymous subclass exists so Gson can read the full generic type List<PluginSubtitleInfo> at
     * runtime.
     */
    public VideoPlayerPresenter$4(final VideoPlayerPresenter presenter) {
        super();
        this.this$0 = presenter;
    }

}
