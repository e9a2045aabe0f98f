// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin of Google Play services), which can't be
// had here. It holds only what DriveUtil calls. The sign-in
// Intent it hands out is answered, as on a device the account picker would answer it, by a result Intent that
// carries the account the user picked (resultIntent builds one); DriveUtil reads that result as written.
package com.google.android.gms.auth.api.signin

import android.accounts.Account
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    /** Action of the sign-in Intent; the scopes asked for ride in [EXTRA_SCOPES]. */
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    const val EXTRA_SCOPES = "googleSignInScopes"

    /** Keys of the result Intent: the account the user picked, and the status of a sign-in that failed. */
    const val EXTRA_ACCOUNT = "googleSignInAccount"
    const val EXTRA_STATUS = "googleSignInStatus"

    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(options)

    /** The result the account picker hands back: the picked [account], or none and the [status] of the failure. */
    fun resultIntent(account: GoogleSignInAccount?, status: Status): Intent =
        Intent().putExtra(EXTRA_ACCOUNT, account).putExtra(EXTRA_STATUS, status)
}

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {

    /** Starts the account picker; its answer comes back to the caller's onActivityResult. */
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)
            .putExtra(GoogleSignIn.EXTRA_SCOPES, options.scopes.map { it.scopeUri }.toTypedArray())

    /** Signs out. The stand-in keeps no sign-in of its own (the app keeps the account), so it completes at once. */
    fun signOut(): Task<Void?> = Tasks.forResult(null)
}

class GoogleSignInOptions private constructor(val scopes: List<Scope>) {

    class Builder(options: GoogleSignInOptions) {
        private val scopes = options.scopes.toMutableList()

        /** Asks for the account's email address, which every stand-in account carries; it changes nothing here. */
        fun requestEmail(): Builder = this

        fun requestScopes(scope: Scope): Builder {
            if (scope !in scopes) scopes.add(scope)
            return this
        }

        fun build() = GoogleSignInOptions(scopes.toList())
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(emptyList())
    }
}

/** A signed-in Google account; [account] is the Android account the Drive client's credential signs in with. */
class GoogleSignInAccount(
    val id: String?,
    val displayName: String?,
    val email: String?,
    val photoUrl: Uri?
) : Parcelable {

    val account: Account?
        get() = email?.let { Account(it, "com.google") }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(displayName)
        dest.writeString(email)
        dest.writeString(photoUrl?.toString())
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GoogleSignInAccount> {
            override fun createFromParcel(source: Parcel) = GoogleSignInAccount(
                source.readString(), source.readString(), source.readString(), source.readString()?.let(Uri::parse)
            )

            override fun newArray(size: Int) = arrayOfNulls<GoogleSignInAccount>(size)
        }
    }
}

class GoogleSignInResult(val signInAccount: GoogleSignInAccount?, val status: Status)
