// Stand-in for Google Play services' API results (com.google.android.gms.common.api), which can't be had here:
// the status of a call, a sign-in scope and the exception a failed status becomes, as DriveUtil uses them.
package com.google.android.gms.common.api

import android.os.Parcel
import android.os.Parcelable

/** The outcome of a call: codes 0 and below are success, as in Play services (8 is an internal error). */
class Status @JvmOverloads constructor(val statusCode: Int, val statusMessage: String? = null) : Parcelable {

    val isSuccess: Boolean
        get() = statusCode <= 0

    override fun toString() = "Status{statusCode=$statusCode, statusMessage=$statusMessage}"

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(statusCode)
        dest.writeString(statusMessage)
    }

    companion object {
        @JvmField
        val RESULT_SUCCESS = Status(0)

        @JvmField
        val RESULT_INTERNAL_ERROR = Status(8)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Status> {
            override fun createFromParcel(source: Parcel) = Status(source.readInt(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<Status>(size)
        }
    }
}

/** An access scope asked for at sign-in, by its URI. */
data class Scope(val scopeUri: String)

class ApiException(val status: Status) : Exception("${status.statusCode}: ${status.statusMessage ?: ""}")
