// Stand-in for Google Play services' GoogleAuthUtil (com.google.android.gms.auth), which can't be had here. The
// real Drive client's GoogleAccountCredential calls getToken and clearToken and catches the exceptions below;
// the tokens it hands out are local ones, which only the stand-in Drive server (LocalDriveServer) accepts.
package com.google.android.gms.auth

import android.content.Context
import java.util.UUID

object GoogleAuthUtil {
    // token -> the account name it was handed out for
    private val tokens = HashMap<String, String>()

    /** The account's token for [scope] (one per account), made the first time it is asked for. */
    @JvmStatic
    @Throws(GoogleAuthException::class)
    fun getToken(context: Context, accountName: String?, scope: String): String = synchronized(tokens) {
        if (accountName.isNullOrEmpty()) throw GoogleAuthException("BadUsername")
        tokens.entries.firstOrNull { it.value == accountName }?.key
            ?: UUID.randomUUID().toString().also { tokens[it] = accountName }
    }

    /** Withdraws [token]; the next getToken for its account makes a new one. */
    @JvmStatic
    fun clearToken(context: Context, token: String) {
        synchronized(tokens) { tokens.remove(token) }
    }

    /** The account [token] was handed out for, or null when it was never handed out or is withdrawn. */
    @JvmStatic
    fun accountOf(token: String): String? = synchronized(tokens) { tokens[token] }
}

open class GoogleAuthException(message: String) : Exception(message)

open class UserRecoverableAuthException(message: String) : GoogleAuthException(message)

class GooglePlayServicesAvailabilityException(message: String) : UserRecoverableAuthException(message)
