/*
 * Stand-in for the update server, which can't be had here: a small HTTP server on this machine that
 * serves the files of a folder, among them the update manifest update.json and the APK it names.
 * The app reaches it through the `yasync.updates.url` setting (app.Endpoints.updates), which start()
 * points here.
 */
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files

class UpdateServerStub(val folder: File = Files.createTempDirectory("ota").toFile()) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/ota"

    fun start(): UpdateServerStub {
        server.createContext("/ota/") { ex ->
            ex.use {
                val file = File(folder, ex.requestURI.path.removePrefix("/ota/"))
                if (!file.isFile || !file.canonicalPath.startsWith(folder.canonicalPath)) {
                    ex.sendResponseHeaders(404, -1)
                } else {
                    ex.sendResponseHeaders(200, file.length())
                    file.inputStream().use { it.copyTo(ex.responseBody) }
                }
            }
        }
        server.start()
        System.setProperty("yasync.updates.url", url)
        return this
    }

    fun stop() {
        server.stop(0)
        System.clearProperty("yasync.updates.url")
    }
}
