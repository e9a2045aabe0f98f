// Stand-in for Google Drive's server (the Drive API v3), which can't be had here: a small HTTP server on this
// machine's loopback address that serves the Drive v3 calls the real Drive client library makes (files: create,
// list, get and download, update, delete; simple, multipart and resumable uploads). Files are kept in memory,
// apart for each account; every request must carry a Bearer token that the GoogleAuthUtil stand-in handed out.
// Point the client at it with Drive.Builder(...).setRootUrl(start()): the client then calls <root>drive/v3/,
// <root>upload/drive/v3/ and <root>download/drive/v3/.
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
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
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
        val type = exchange.requestHeaders.getFirst("Content-Type")
        val path = exchange.requestURI.path
        val upload = path.startsWith("/upload/")
        val download = path.startsWith("/download/")
        val rest = path.removePrefix("/upload").removePrefix("/download")
        if (rest != "/drive/v3/files" && !rest.startsWith("/drive/v3/files/")) throw DriveError(404, "notFound", "Not Found")
        val id = rest.removePrefix("/drive/v3/files").removePrefix("/").ifEmpty { null }
        if (id?.contains('/') == true || download && (method != "GET" || params["alt"] != "media")) throw DriveError(404, "notFound", "Not Found")
        val uploadId = params["upload_id"]
        return when {
            upload && uploadId != null && method == "PUT" ->
                uploadChunk(uploads[uploadId] ?: throw DriveError(404, "notFound", "No upload session"), uploadId,
                    body, exchange.requestHeaders.getFirst("Content-Range"))
            upload && (method == "POST" && id == null || method == "PATCH" && id != null) ->
                startUpload(owner, id, params, body, type, exchange.requestHeaders)
            method == "POST" && id == null -> file(save(owner, null, json(body), null, null, params), params)
            method == "GET" && id == null -> list(owner, params)
            method == "GET" && params["alt"] == "media" -> media(find(owner, id!!), exchange.requestHeaders.getFirst("Range"))
            method == "GET" -> file(find(owner, id!!), params)
            method == "PATCH" -> file(save(owner, id, json(body), null, null, params), params)
            method == "DELETE" -> { delete(find(owner, id!!)); Reply(204) }
            else -> throw DriveError(405, "httpMethodNotAllowed", "Method not allowed")
        }
    }

    private fun json(body: ByteArray): JsonObject =
        if (body.isEmpty()) JsonObject() else JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject

    private fun find(owner: String, id: String): Entry =
        files[id]?.takeIf { it.owner == owner } ?: throw DriveError(404, "notFound", "File not found: $id.")

    /** Creates a file (no [id]) or updates the file [id] with [meta] and, when given, its new [content]. */
    private fun save(
        owner: String, id: String?, meta: JsonObject, content: ByteArray?, mediaType: String?, params: Map<String, String>
    ): Entry {
        val now = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now())
        val entry = if (id == null) {
            val newId = UUID.randomUUID().toString().replace("-", "")
            Entry(owner, JsonObject(), null).also {
                it.meta.addProperty("kind", "drive#file")
                it.meta.addProperty("id", newId)
                it.meta.addProperty("name", "Untitled")
                it.meta.addProperty("mimeType", mediaType ?: "application/octet-stream")
                it.meta.addProperty("trashed", false)
                it.meta.addProperty("createdTime", now)
                it.meta.add("parents", meta.remove("parents") ?: JsonArray().apply { add("root") })
            }
        } else {
            if (meta.has("parents")) throw DriveError(403, "fieldNotWritable", "The parents field is not directly writable in update requests.")
            find(owner, id)
        }
        val parents = entry.meta.getAsJsonArray("parents").map { it.asString }.toMutableList()
        params["removeParents"]?.split(',')?.let { parents.removeAll(it) }
        params["addParents"]?.split(',')?.let { parents.addAll(it) }
        parents.filter { it != "root" && files[it]?.owner != owner }.forEach { throw DriveError(404, "notFound", "File not found: $it.") }
        for ((key, value) in meta.entrySet()) if (key !in setOf("kind", "id", "size")) entry.meta.add(key, value)
        entry.meta.add("parents", JsonArray().apply { parents.distinct().forEach { add(it) } })
        if (!meta.has("modifiedTime")) entry.meta.addProperty("modifiedTime", now)
        if (content != null) {
            entry.content = content
            entry.meta.addProperty("size", content.size.toString())
        }
        files[entry.meta["id"].asString] = entry
        return entry
    }

    private fun delete(entry: Entry) {
        val id = entry.meta["id"].asString
        files.remove(id)
        files.values.filter { child -> child.meta.getAsJsonArray("parents").any { it.asString == id } }.forEach { delete(it) }
    }

    private fun file(entry: Entry, params: Map<String, String>) =
        ok(select(entry.meta, Fields(params["fields"] ?: "kind,id,name,mimeType").parse()))

    private fun media(entry: Entry, range: String?): Reply {
        val content = entry.content
            ?: if (entry.meta["mimeType"].asString == FOLDER) throw DriveError(403, "fileNotDownloadable", "Only files with binary content can be downloaded.")
            else ByteArray(0)
        val bytes = Regex("bytes=(\\d+)-(\\d*)").matchEntire(range ?: "")
        if (bytes == null || content.isEmpty()) return Reply(200, content, "application/octet-stream")
        val first = bytes.groupValues[1].toInt()
        if (first >= content.size) throw DriveError(416, "requestedRangeNotSatisfiable", "Request range not satisfiable")
        val last = minOf(bytes.groupValues[2].toIntOrNull() ?: Int.MAX_VALUE, content.size - 1)
        return Reply(206, content.copyOfRange(first, last + 1), "application/octet-stream",
            mapOf("Content-Range" to "bytes $first-$last/${content.size}"))
    }

    private fun list(owner: String, params: Map<String, String>): Reply {
        if (params["spaces"]?.split(',')?.any { it.trim() != "drive" } == true) throw DriveError(400, "invalid", "Invalid Value")
        val query = params["q"]?.let { Query(it) }
        var found = files.values.filter { it.owner == owner && query?.matches(it.meta) != false }.map { it.meta }
        params["orderBy"]?.split(',')?.reversed()?.forEach { order ->
            val key = order.trim().substringBefore(' ')
            if (key !in setOf("folder", "name", "createdTime", "modifiedTime")) throw DriveError(400, "invalid", "Invalid Value")
            val value = { file: JsonObject -> if (key == "folder") (file["mimeType"].asString != FOLDER).toString() else file[key].asString }
            found = if (order.trim().endsWith(" desc")) found.sortedByDescending(value) else found.sortedBy(value)
        }
        val size = (params["pageSize"] ?: "100").toInt().also { if (it !in 1..1000) throw DriveError(400, "invalid", "Invalid Value") }
        val from = params["pageToken"]?.let { it.toIntOrNull() ?: throw DriveError(400, "invalid", "Invalid Value") } ?: 0
        val result = JsonObject()
        result.addProperty("kind", "drive#fileList")
        if (from + size < found.size) result.addProperty("nextPageToken", (from + size).toString())
        result.addProperty("incompleteSearch", false)
        result.add("files", JsonArray().apply { found.drop(from).take(size).forEach { add(it) } })
        return ok(select(result, Fields(params["fields"] ?: "kind,nextPageToken,incompleteSearch,files(kind,id,name,mimeType)").parse()))
    }

    private fun startUpload(
        owner: String, id: String?, params: Map<String, String>, body: ByteArray, type: String?,
        headers: com.sun.net.httpserver.Headers
    ): Reply {
        if (id != null) find(owner, id)
        return when (params["uploadType"]) {
            "media" -> file(save(owner, id, JsonObject(), body, type, params), params)
            "multipart" -> {
                val parts = multipart(body, type ?: "")
                if (parts.size != 2) throw DriveError(400, "badContent", "A multipart upload has a metadata part and a media part.")
                file(save(owner, id, json(parts[0].second), parts[1].second, parts[1].first, params), params)
            }
            "resumable" -> {
                val session = UUID.randomUUID().toString()
                uploads[session] = Upload(owner, id, json(body), headers.getFirst("X-Upload-Content-Type"), params)
                val host = headers.getFirst("Host")
                val query = params.entries.joinToString("&") { (k, v) -> "$k=${java.net.URLEncoder.encode(v, "UTF-8")}" }
                Reply(200, headers = mapOf("Location" to "http://$host/upload/drive/v3/files${id?.let { "/$it" } ?: ""}?$query&upload_id=$session"))
            }
            else -> throw DriveError(400, "invalid", "Invalid Value")
        }
    }

    /** Takes one chunk of a resumable upload ("bytes a-b/total", "bytes a-b/ *" or "bytes * /total"). */
    private fun uploadChunk(upload: Upload, session: String, body: ByteArray, range: String?): Reply {
        val match = Regex("bytes (?:(\\d+)-\\d+|\\*)/(\\d+|\\*)").matchEntire(range ?: "bytes */${body.size}")
            ?: throw DriveError(400, "badContent", "Invalid Content-Range")
        val first = match.groupValues[1].toLongOrNull()
        if (first != null && first != upload.data.size().toLong()) throw DriveError(400, "badContent", "Chunk out of order")
        upload.data.write(body)
        val total = match.groupValues[2].toLongOrNull()
        if (total == null || upload.data.size() < total) {
            val received = upload.data.size()
            return Reply(308, headers = if (received > 0) mapOf("Range" to "bytes=0-${received - 1}") else emptyMap())
        }
        uploads.remove(session)
        return file(save(upload.owner, upload.fileId, upload.meta, upload.data.toByteArray(), upload.mediaType, upload.params), upload.params)
    }

    /** The parts of a multipart/related body: each part's content type and its bytes. */
    private fun multipart(body: ByteArray, type: String): List<Pair<String?, ByteArray>> {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1)
            ?: throw DriveError(400, "badContent", "No multipart boundary")
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.map { part ->
            val head = part.substringBefore("\r\n\r\n")
            val partType = head.lines().firstOrNull { it.startsWith("content-type:", true) }?.substringAfter(':')?.trim()
            partType to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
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
     * A search query (the q parameter): terms on name and mimeType (=, !=, contains), on trashed (=, !=) and
     * 'id' in parents, joined by and, or, not and parentheses. Other terms are refused, as Drive refuses bad ones.
     */
    private class Query(text: String) {
        private val tokens = Regex("'(?:[^'\\\\]|\\\\.)*'|!=|=|\\(|\\)|[A-Za-z]+|\\S").findAll(text).map { it.value }.toList()
            .also { found -> if (found.any { it.length == 1 && it[0] !in "=()" && !it[0].isLetter() }) bad() }
        private var at = 0
        private val root = or().also { if (at != tokens.size) bad() }

        fun matches(file: JsonObject) = root(file)

        private fun bad(): Nothing = throw DriveError(400, "invalid", "Invalid Value")

        private fun next() = tokens.getOrNull(at++) ?: bad()

        private fun peek(word: String) = tokens.getOrNull(at)?.equals(word, ignoreCase = true) == true

        private fun text(token: String) =
            if (token.length >= 2 && token.startsWith("'")) token.substring(1, token.length - 1).replace(Regex("\\\\(.)"), "$1") else bad()

        private fun or(): (JsonObject) -> Boolean {
            var left = and()
            while (peek("or")) {
                at++
                val a = left
                val b = and()
                left = { a(it) || b(it) }
            }
            return left
        }

        private fun and(): (JsonObject) -> Boolean {
            var left = unary()
            while (peek("and")) {
                at++
                val a = left
                val b = unary()
                left = { a(it) && b(it) }
            }
            return left
        }

        private fun unary(): (JsonObject) -> Boolean {
            if (peek("not")) {
                at++
                val inner = unary()
                return { !inner(it) }
            }
            if (peek("(")) {
                at++
                val inner = or()
                if (next() != ")") bad()
                return inner
            }
            return term()
        }

        private fun term(): (JsonObject) -> Boolean {
            val field = next()
            if (field.startsWith("'")) {
                val parent = text(field)
                if (!next().equals("in", true) || next() != "parents") bad()
                return { file -> file.getAsJsonArray("parents").any { it.asString == parent } }
            }
            val op = next()
            val value = next()
            return when (field) {
                "name", "mimeType" -> {
                    val wanted = text(value)
                    when (op) {
                        "=" -> { file -> file[field].asString == wanted }
                        "!=" -> { file -> file[field].asString != wanted }
                        "contains" -> if (field == "name") { file ->
                            // name contains matches the start of the name or of a word in it
                            file[field].asString.lowercase().split(Regex("[^\\p{L}\\p{N}]+"))
                                .plus(file[field].asString.lowercase()).any { it.startsWith(wanted.lowercase()) }
                        } else { file -> file[field].asString.contains(wanted) }
                        else -> bad()
                    }
                }
                "trashed" -> {
                    val wanted = value.toBooleanStrictOrNull() ?: bad()
                    when (op) {
                        "=" -> { file -> file[field].asBoolean == wanted }
                        "!=" -> { file -> file[field].asBoolean != wanted }
                        else -> bad()
                    }
                }
                else -> bad()
            }
        }
    }

    private companion object {
        const val FOLDER = "application/vnd.google-apps.folder"
    }
}
