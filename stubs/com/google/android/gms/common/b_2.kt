// Stand-in for Google Play services' availability check (com.google.android.gms.common), which can't be had
// here. It holds only what DriveUtil calls, under the obfuscated names the code writes (b_2.f().g(context)).
package com.google.android.gms.common

import android.content.Context

object ConnectionResult {
    const val SUCCESS = 0
}

class b_2 private constructor() {

    /** Whether sign-in services are there for [context]: the stand-in runs inside the app, so always SUCCESS. */
    fun g(context: Context): Int = ConnectionResult.SUCCESS

    companion object {
        private val instance = b_2()

        /** The one availability checker. */
        fun f() = instance
    }
}
