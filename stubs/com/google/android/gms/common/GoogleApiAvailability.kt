// Stand-in for Google Play services' availability check (com.google.android.gms.common), part of the sign-in
// stand-in: no Play services run here. It holds only what DriveUtil calls.
package com.google.android.gms.common

import android.content.Context

object ConnectionResult {
    const val SUCCESS = 0
}

class GoogleApiAvailability private constructor() {

    /** Whether sign-in services are there for [context]: the stand-in runs inside the app, so always SUCCESS. */
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    companion object {
        private val instance = GoogleApiAvailability()

        /** The one availability checker. */
        fun getInstance() = instance
    }
}
