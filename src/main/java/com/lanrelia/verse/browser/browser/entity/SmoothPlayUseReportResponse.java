/*
 * A response type that adds nothing to ADBaseResponse, and @Keep stops shrinking from removing it.
 */
package com.lanrelia.verse.browser.browser.entity;

import androidx.annotation.Keep;

import com.lanrelia.verse.network.net.response.ADBaseResponse;

@Keep
public final class SmoothPlayUseReportResponse extends ADBaseResponse {
}
