/*
 * Describes a request to the batch-detail endpoint under the configured base API, with
 * verification switched on and replies read as VideoInfoDetailResponse.
 */
package com.jaldevel.drive.ui.preview.video.videoinfo.data;

import com.lanrelia.verse.network.net.NetConfig;
import com.lanrelia.verse.network.net.request.base.AdRequest;
import com.lanrelia.verse.network.net.request.base.RequestParams;

import org.jetbrains.annotations.NotNull;

public final class VideoInfoDetailRequest extends AdRequest<VideoInfoDetailResponse> {

    @Override
    public int method() {
        return 1;
    }

    @Override
    public boolean needVerify() {
        return true;
    }

    @Override
    @NotNull
    public String url() {
        return NetConfig.getAbstractConfigProvider().getBaseAPI() + "/api/"
                + "resconsume/batchdetail";
    }

    @Override
    @NotNull
    public RequestParams params() {
        // A new, empty parameter set is returned on each call, so this class adds no fields to the
        // request.
        return new RequestParams();
    }
}
