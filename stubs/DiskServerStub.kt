/*
 * Stand-in for the Yandex Disk REST API, which can't be had here: a small HTTP server on this machine
 * that keeps the files it is sent under a folder. It serves the folder listing, making and deleting a
 * resource, and the two-step upload and download (the API call answers an href, the bytes go to that
 * href), and checks the "OAuth <token>" header of every API call. The app reaches it through the
 * `yasync.disk.url` setting (app.Endpoints.disk), which start() points here.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.file.Files
import java.security.MessageDigest
import java.time.Instant

class DiskServerStub(private val token: String, val root: File = Files.createTempDirectory("disk").toFile()) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): DiskServerStub {
        File(root, "app").mkdirs()
        server.createContext("/") { ex -> ex.use { handle(it) } }
        server.start()
        System.setProperty("yasync.disk.url", url)
        return this
    }

    fun stop() {
        server.stop(0)
        System.clearProperty("yasync.disk.url")
    }

    /** The local file behind a Disk path such as "app:/backups/a.vcf". */
    fun file(path: String) = File(root, path.replace(":", ""))

    private fun handle(ex: HttpExchange) {
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val path = query["path"].orEmpty()
        val file = file(path)
        when (ex.requestURI.path) {
            "/upload" -> { file.parentFile.mkdirs(); file.writeBytes(ex.requestBody.readBytes()); reply(ex, 201, "") }
            "/download" -> if (file.isFile) reply(ex, 200, file.readBytes()) else reply(ex, 404, "")
            else -> {
                if (ex.requestHeaders.getFirst("Authorization") != "OAuth $token") return error(ex, 401, "UnauthorizedError")
                api(ex, ex.requestURI.path.removePrefix("/v1/disk/resources"), path, file, query["overwrite"] == "true")
            }
        }
    }

    private fun api(ex: HttpExchange, action: String, path: String, file: File, overwrite: Boolean) {
        fun href(kind: String) = "$url/$kind?path=" + URLEncoder.encode(path, "UTF-8")
        when {
            action == "/upload" && file.exists() && !overwrite -> error(ex, 409, "DiskResourceAlreadyExistsError")
            action == "/upload" -> json(ex, 200, JSONObject().put("href", href("upload")).put("method", "PUT"))
            action == "/download" && !file.isFile -> error(ex, 404, "DiskNotFoundError")
            action == "/download" -> json(ex, 200, JSONObject().put("href", href("download")).put("method", "GET"))
            ex.requestMethod == "PUT" && file.exists() -> error(ex, 409, "DiskPathPointsToExistentDirectoryError")
            ex.requestMethod == "PUT" -> if (file.parentFile.isDirectory || file.parentFile == root) {
                file.mkdir(); json(ex, 201, JSONObject().put("href", "$url/v1/disk/resources?path=$path"))
            } else error(ex, 409, "DiskPathDoesntExistsError")
            !file.exists() -> error(ex, 404, "DiskNotFoundError")
            // Deletes outright and always answers 204, even for a folder; the Disk API moves the
            // resource to the trash unless permanently=true, and for a folder may answer 202 with
            // an operation link.
            ex.requestMethod == "DELETE" -> { file.deleteRecursively(); reply(ex, 204, "") }
            else -> {
                val items = JSONArray()
                // Lists every entry in one answer and ignores limit and offset, unlike the Disk
                // API, which pages the listing.
                file.listFiles().orEmpty().sortedBy { it.name }.forEach { items.put(resource("$path/${it.name}", it)) }
                json(ex, 200, resource(path, file).put("_embedded", JSONObject().put("items", items).put("path", path)))
            }
        }
    }

    private fun resource(path: String, file: File) = JSONObject().put("name", file.name).put("path", path)
        .put("type", if (file.isDirectory) "dir" else "file").put("modified", Instant.ofEpochMilli(file.lastModified()).toString())
        .apply {
            if (file.isFile) put("size", file.length()).put("md5", MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) })
        }

    private fun error(ex: HttpExchange, code: Int, error: String) = json(ex, code, JSONObject().put("error", error).put("message", error))

    private fun json(ex: HttpExchange, code: Int, body: JSONObject) {
        ex.responseHeaders.add("Content-Type", "application/json")
        reply(ex, code, body.toString())
    }

    private fun reply(ex: HttpExchange, code: Int, body: String) = reply(ex, code, body.toByteArray())

    private fun reply(ex: HttpExchange, code: Int, body: ByteArray) {
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.write(body)
    }
}
