package com.caldazo.todo.util

import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/** The WebDAV calls of the backup: the folder MeowTodo/ under the saved address holds the backed-up files. */
class WebDavClient(address: String, account: String, password: String) {
    // joined as the backup dialogs show the path
    private val folder = address + "MeowTodo/"
    private val credentials = Credentials.basic(account, password)

    /** Makes the folder when it is not there yet and puts [bytes] into it as [name]. */
    fun upload(name: String, bytes: ByteArray) {
        // a folder that is there already answers 405
        call("MKCOL", folder, null, 405)
        call("PUT", folder + name, bytes.toRequestBody())
    }

    fun download(name: String): ByteArray = call("GET", folder + name, null)

    /** The reply's body; a reply other than 2xx or [alsoOk] ends in an IOException. */
    private fun call(method: String, url: String, body: RequestBody?, alsoOk: Int = 0): ByteArray {
        val request = Request.Builder().url(url).header("Authorization", credentials).method(method, body).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful && response.code != alsoOk) throw IOException("$method $url: ${response.code}")
            return response.body!!.bytes()
        }
    }

    private companion object {
        val client = OkHttpClient()
    }
}
