// Stand-in for Google Play services' ApiExceptionUtil (com.google.android.gms.common.internal), which can't be
// had here: it turns a failed status into the exception a failed task carries.
package com.google.android.gms.common.internal

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status

object ApiExceptionUtil {
    fun fromStatus(status: Status) = ApiException(status)
}
