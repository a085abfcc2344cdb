/*
 * Stand-in for the contacts server, which can't be had here: a small CardDAV server on this machine
 * with one address book per user at /addressbook/<e-mail>/1/. It keeps the vCards it is sent in
 * memory and serves PROPFIND (the user's address books; an address book's vCards with their ETags),
 * GET, PUT (with If-Match / If-None-Match) and DELETE, checking HTTP Basic credentials (e-mail and
 * app password). The app reaches it through the `yasync.contacts.url` setting
 * (app.Endpoints.contacts), which start() points here.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class ContactsServerStub(private val email: String, private val password: String) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val version = AtomicInteger()
    val url: String get() = "http://127.0.0.1:${server.address.port}"
    val book get() = "/addressbook/$email/1/"

    /** The stored vCards by resource path, with their ETags. */
    val cards = ConcurrentHashMap<String, Pair<String, String>>()

    fun start(): ContactsServerStub {
        server.createContext("/") { ex -> ex.use { handle(it) } }
        server.start()
        System.setProperty("yasync.contacts.url", url)
        return this
    }

    fun stop() {
        server.stop(0)
        System.clearProperty("yasync.contacts.url")
    }

    /** Puts a vCard on the server as another device would. */
    fun put(uid: String, vcard: String) {
        cards["$book$uid.vcf"] = vcard to "\"${version.incrementAndGet()}\""
    }

    private fun handle(ex: HttpExchange) {
        val expected = "Basic " + Base64.getEncoder().encodeToString("$email:$password".toByteArray())
        if (ex.requestHeaders.getFirst("Authorization") != expected) return reply(ex, 401, "")
        val path = ex.requestURI.path
        val card = cards[path]
        when (ex.requestMethod) {
            "PROPFIND" -> when (path) {
                "/addressbook/$email/" -> multistatus(ex, response(path, "<d:collection/>", null) +
                    response(book, "<d:collection/><card:addressbook/>", null))
                book -> multistatus(ex, response(book, "<d:collection/><card:addressbook/>", null) +
                    cards.entries.sortedBy { it.key }.joinToString("") { response(it.key, "", it.value.second) })
                else -> reply(ex, 404, "")
            }
            "GET" -> if (card == null) reply(ex, 404, "") else {
                ex.responseHeaders.add("ETag", card.second)
                reply(ex, 200, card.first)
            }
            "PUT" -> {
                val ifMatch = ex.requestHeaders.getFirst("If-Match")
                if ((ex.requestHeaders.getFirst("If-None-Match") == "*" && card != null) || (ifMatch != null && ifMatch != card?.second)) {
                    return reply(ex, 412, "")
                }
                val etag = "\"${version.incrementAndGet()}\""
                cards[path] = ex.requestBody.readBytes().toString(Charsets.UTF_8) to etag
                ex.responseHeaders.add("ETag", etag)
                reply(ex, if (card == null) 201 else 204, "")
            }
            "DELETE" -> if (cards.remove(path) == null) reply(ex, 404, "") else reply(ex, 204, "")
            else -> reply(ex, 405, "")
        }
    }

    private fun response(href: String, type: String, etag: String?) = "<d:response><d:href>$href</d:href><d:propstat><d:prop>" +
        "<d:resourcetype>$type</d:resourcetype>${etag?.let { "<d:getetag>$it</d:getetag>" } ?: ""}</d:prop>" +
        "<d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>"

    private fun multistatus(ex: HttpExchange, body: String) {
        ex.responseHeaders.add("Content-Type", "application/xml; charset=utf-8")
        reply(ex, 207, "<?xml version=\"1.0\" encoding=\"utf-8\"?><d:multistatus xmlns:d=\"DAV:\" " +
            "xmlns:card=\"urn:ietf:params:xml:ns:carddav\">$body</d:multistatus>")
    }

    private fun reply(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }
}
