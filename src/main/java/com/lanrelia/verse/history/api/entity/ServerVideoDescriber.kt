/*
 * Immutable server-side video record; @Keep stops the shrinker from renaming or removing it.
 */
package com.lanrelia.verse.history.api.entity

import androidx.annotation.Keep

@Keep
data class ServerVideoDescriber(
    val id: Long,
    val isSeries: Boolean,
    val type: Int
)
