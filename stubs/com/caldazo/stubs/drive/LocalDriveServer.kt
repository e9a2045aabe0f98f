// Stand-in for Google Drive's server (the Drive API v3), which can't be had here: a small HTTP server on this
// machine's loopback address that serves the Drive v3 calls the app makes through the real Drive client library:
// create a folder; list files by a query, page by page; create or update a file with its content (the client's
// resumable upload); download a file's content. Files are kept in memory, apart for each account; every request
// must carry a Bearer token that the GoogleAuthUtil stand-in handed out. Point the client at it with
// Drive.Builder(...).setRootUrl(start()): the client then calls <root>drive/v3/ and <root>upload/drive/v3/.
package com.caldazo.stubs.drive

import com.google.android.gms.auth.GoogleAuthUtil
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.UUID
import java.util.zip.GZIPInputStream

class LocalDriveServer {

    private class Entry(val owner: String, val meta: JsonObject, var content: ByteArray?)

    private class Upload(
        val owner: String, val fileId: String?, val meta: JsonObject, val mediaType: String?,
        val params: Map<String, String>, val data: ByteArrayOutputStream = ByteArrayOutputStream()
    )

    private class Reply(
        val code: Int, val body: ByteArray? = null, val type: String = "application/json; charset=UTF-8",
        val headers: Map<String, String> = emptyMap()
    )

    private class DriveError(val code: Int, val reason: String, message: String) : Exception(message)

    private var server: HttpServer? = null
    private val files = LinkedHashMap<String, Entry>()
    private val uploads = HashMap<String, Upload>()

    /** Starts serving on a free port of the loopback address; returns the root URL, e.g. http://127.0.0.1:PORT/. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/") { exchange -> handle(exchange) }
            it.start()
            server = it
        }
        return URI("http", null, running.address.address.hostAddress, running.address.port, "/", null, null).toString()
    }

    /** Stops serving; the files stay until this server is dropped. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            synchronized(this) { route(exchange) }
        } catch (e: DriveError) {
            error(e.code, e.reason, e.message ?: "")
        } catch (e: RuntimeException) {
            error(400, "badRequest", e.toString())
        }
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
        val body = reply.body
        if (body != null) exchange.responseHeaders.set("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.code, if (body == null || body.isEmpty()) -1 else body.size.toLong())
        if (body != null && body.isNotEmpty()) exchange.responseBody.write(body)
        exchange.close()
    }

    private fun route(exchange: HttpExchange): Reply {
        val owner = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?.let { GoogleAuthUtil.accountOf(it) } ?: throw DriveError(401, "authError", "Invalid Credentials")
        val method = exchange.requestHeaders.getFirst("X-HTTP-Method-Override") ?: exchange.requestMethod
        val params = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        var body = exchange.requestBody.readBytes()
        if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") body = GZIPInputStream(body.inputStream()).readBytes()
        val path = exchange.requestURI.path
        val upload = path.startsWith("/upload/")
        val rest = path.removePrefix("/upload")
        if (rest != "/drive/v3/files" && !rest.startsWith("/drive/v3/files/")) throw DriveError(404, "notFound", "Not Found")
        val id = rest.removePrefix("/drive/v3/files").removePrefix("/").ifEmpty { null }
        val uploadId = params["upload_id"]
        return when {
            id?.contains('/') == true -> throw DriveError(404, "notFound", "Not Found")
            upload && uploadId != null && method == "PUT" ->
                uploadChunk(uploads[uploadId] ?: throw DriveError(404, "notFound", "No upload session"), uploadId,
                    body, exchange.requestHeaders.getFirst("Content-Range"))
            upload && (method == "POST" && id == null || method == "PATCH" && id != null) ->
                startUpload(owner, id, params, body, exchange.requestHeaders)
            // Without upload only creation is served; Drive also takes PATCH on files/{id} for a
            // metadata-only update, and DELETE, which here fall through to 404.
            !upload && method == "POST" && id == null -> file(save(owner, null, json(body), null, null), params)
            !upload && method == "GET" && id == null -> list(owner, params)
            // A GET of files/{id} is answered only with alt=media; for a plain GET Drive returns
            // the file's metadata, while here it ends in 404.
            !upload && method == "GET" && params["alt"] == "media" -> media(find(owner, id!!))
            else -> throw DriveError(404, "notFound", "Not Found")
        }
    }

    private fun json(body: ByteArray): JsonObject =
        if (body.isEmpty()) JsonObject() else JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject

    private fun find(owner: String, id: String): Entry =
        files[id]?.takeIf { it.owner == owner } ?: throw DriveError(404, "notFound", "File not found: $id.")

    /** Creates a file (no [id]) or updates the file [id] with [meta] and, when given, its new [content]. */
    private fun save(owner: String, id: String?, meta: JsonObject, content: ByteArray?, mediaType: String?): Entry {
        // Drive accepts the alias root among parents for the top of My Drive; here a parent must
        // be an id of this account's stored entries, so naming root explicitly gets 404, although
        // files created with no parents do list root.
        meta["parents"]?.asJsonArray?.map { it.asString }?.firstOrNull { files[it]?.owner != owner }
            ?.let { throw DriveError(404, "notFound", "File not found: $it.") }
        val entry = if (id == null) {
            Entry(owner, JsonObject(), null).also {
                it.meta.addProperty("id", UUID.randomUUID().toString().replace("-", ""))
                it.meta.addProperty("name", "Untitled")
                it.meta.addProperty("mimeType", mediaType ?: "application/octet-stream")
                it.meta.addProperty("trashed", false)
                it.meta.add("parents", JsonArray().apply { add("root") })
            }
        } else {
            find(owner, id)
        }
        // A supplied id is skipped, so a new file always gets a random one; Drive uses an id given
        // on create, such as one from files.generateIds.
        for ((key, value) in meta.entrySet()) if (key != "id") entry.meta.add(key, value)
        if (content != null) entry.content = content
        files[entry.meta["id"].asString] = entry
        return entry
    }

    private fun file(entry: Entry, params: Map<String, String>) =
        ok(select(entry.meta, Fields(params["fields"] ?: "id,name,mimeType").parse()))

    private fun media(entry: Entry): Reply {
        val content = entry.content ?: throw DriveError(403, "fileNotDownloadable", "Only files with binary content can be downloaded.")
        return Reply(200, content, "application/octet-stream")
    }

    private fun list(owner: String, params: Map<String, String>): Reply {
        val query = params["q"]?.let { Query(it) }
        val found = files.values.filter { it.owner == owner && query?.matches(it.meta) != false }.map { it.meta }
        // pageSize is ignored and each page holds at most PAGE entries; Drive honours pageSize,
        // and its page tokens are opaque, not the plain offsets used here.
        val from = params["pageToken"]?.let { it.toIntOrNull() ?: throw DriveError(400, "invalid", "Invalid Value") } ?: 0
        val result = JsonObject()
        if (from + PAGE < found.size) result.addProperty("nextPageToken", (from + PAGE).toString())
        result.add("files", JsonArray().apply { found.drop(from).take(PAGE).forEach { add(it) } })
        return ok(select(result, Fields(params["fields"] ?: "nextPageToken,files(id,name,mimeType)").parse()))
    }

    /** Opens a resumable upload (the client's way to send content) and answers where its chunks go. */
    private fun startUpload(
        owner: String, id: String?, params: Map<String, String>, body: ByteArray, headers: com.sun.net.httpserver.Headers
    ): Reply {
        // Only resumable uploads are taken; Drive also accepts uploadType media and multipart,
        // which here get 400.
        if (params["uploadType"] != "resumable") throw DriveError(400, "invalid", "Invalid Value")
        if (id != null) find(owner, id)
        val session = UUID.randomUUID().toString()
        uploads[session] = Upload(owner, id, json(body), headers.getFirst("X-Upload-Content-Type"), params)
        val host = headers.getFirst("Host")
        return Reply(200, headers = mapOf("Location" to "http://$host/upload/drive/v3/files?uploadType=resumable&upload_id=$session"))
    }

    /** Takes one chunk of a resumable upload ("bytes a-b/total", or "bytes * /total" for no content). */
    private fun uploadChunk(upload: Upload, session: String, body: ByteArray, range: String?): Reply {
        val match = Regex("bytes (?:(\\d+)-\\d+|\\*)/(\\d+)").matchEntire(range ?: "bytes */${body.size}")
            ?: throw DriveError(400, "badContent", "Invalid Content-Range")
        val first = match.groupValues[1].toLongOrNull()
        if (first != null && first != upload.data.size().toLong()) throw DriveError(400, "badContent", "Chunk out of order")
        upload.data.write(body)
        val received = upload.data.size()
        if (received < match.groupValues[2].toLong()) {
            return Reply(308, headers = if (received > 0) mapOf("Range" to "bytes=0-${received - 1}") else emptyMap())
        }
        uploads.remove(session)
        return file(save(upload.owner, upload.fileId, upload.meta, upload.data.toByteArray(), upload.mediaType), upload.params)
    }

    private fun ok(value: JsonElement) = Reply(200, value.toString().toByteArray(Charsets.UTF_8))

    private fun error(code: Int, reason: String, message: String): Reply {
        val detail = JsonObject().apply {
            addProperty("domain", "global")
            addProperty("reason", reason)
            addProperty("message", message)
        }
        val error = JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
            add("errors", JsonArray().apply { add(detail) })
        }
        return Reply(code, JsonObject().apply { add("error", error) }.toString().toByteArray(Charsets.UTF_8))
    }

    /** Keeps only the fields of [value] that [fields] asks for; "*" keeps all. */
    private fun select(value: JsonObject, fields: Map<String, Map<String, Any?>?>): JsonObject {
        if ("*" in fields) return value
        val out = JsonObject()
        for ((name, sub) in fields) {
            val field = value[name] ?: continue
            out.add(name, when {
                sub == null -> field
                field.isJsonArray -> JsonArray().apply { field.asJsonArray.forEach { add(select(it.asJsonObject, sub.cast())) } }
                else -> select(field.asJsonObject, sub.cast())
            })
        }
        return out
    }

    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.cast() = this as Map<String, Map<String, Any?>?>

    /** A fields mask such as "nextPageToken, files(id, name)": each field and what it keeps of its value. */
    private class Fields(private val text: String) {
        private var at = 0

        fun parse(): Map<String, Map<String, Any?>?> {
            val fields = LinkedHashMap<String, Map<String, Any?>?>()
            while (at < text.length && text[at] != ')') {
                val start = at
                while (at < text.length && text[at] !in ",()") at++
                val name = text.substring(start, at).trim()
                var sub: Map<String, Any?>? = null
                if (at < text.length && text[at] == '(') {
                    at++
                    sub = parse()
                    at++
                }
                if (name.isNotEmpty()) fields[name] = sub
                if (at < text.length && text[at] == ',') at++
            }
            return fields
        }
    }

    /**
     * A search query (the q parameter): name = 'value', mimeType = 'value', trashed = true|false and 'id' in parents,
     * joined by and. Other terms are refused, as Drive refuses bad ones.
     */
    private class Query(text: String) {
        /**
         * Drive queries also allow or, not, contains, != and parentheses; here each of these ends
         * in a 400.
         */
        private val terms = Regex("'(?:[^'\\\\]|\\\\.)*'|=|[^\\s=]+").findAll(text).map { it.value }.plus("and").chunked(4).map { term(it) }

        fun matches(file: JsonObject) = terms.all { it(file) }

        private fun bad(): Nothing = throw DriveError(400, "invalid", "Invalid Value")

        private fun text(token: String) =
            if (token.length >= 2 && token.startsWith("'") && token.endsWith("'")) token.substring(1, token.length - 1).replace(Regex("\\\\(.)"), "$1") else bad()

        /** One term and the and after it: four tokens. */
        private fun term(tokens: List<String>): (JsonObject) -> Boolean {
            if (tokens.size != 4 || !tokens[3].equals("and", true)) bad()
            val (field, op, value) = tokens
            return when {
                op.equals("in", true) && value == "parents" -> text(field).let { parent ->
                    { file -> file.getAsJsonArray("parents").any { it.asString == parent } }
                }
                op != "=" -> bad()
                field == "name" || field == "mimeType" -> text(value).let { wanted -> { file -> file[field].asString == wanted } }
                field == "trashed" -> (value.toBooleanStrictOrNull() ?: bad()).let { wanted -> { file -> file[field].asBoolean == wanted } }
                else -> bad()
            }
        }
    }

    private companion object {
        const val PAGE = 100
    }
}
