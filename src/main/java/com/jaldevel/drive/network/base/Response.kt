package com.jaldevel.drive.network.base

import android.os.Parcelable

/**
 * Base of the parcelable network responses; each subclass writes its own fields.
 */
abstract class Response : Parcelable {
    /**
     * Returns 0: no special contents such as file descriptors are declared.
     */
    override fun describeContents(): Int = 0
}
