/*
 * An immutable response wrapper around one ServerPublicKeyBean, with a toString that adds its pp3
 * value.
 */
package com.lanrelia.verse.more.api.request;

import androidx.annotation.Keep;

import com.lanrelia.verse.network.net.response.ADBaseResponse;

import org.jetbrains.annotations.NotNull;

@Keep
public final class ServerPublicKeyResponse extends ADBaseResponse {

    private final ServerPublicKeyBean data;

    public final ServerPublicKeyBean getData() {
        return this.data;
    }

    public ServerPublicKeyResponse(ServerPublicKeyBean data) {
        this.data = data;
    }

    @NotNull
    @Override
    public String toString() {
        // A null data field gives ", pp3=null" here instead of a NullPointerException.
        return super.toString() + ", pp3=" + (data != null ? data.getPp3() : null);
    }
}
