package draterix

import app.Endpoints
import app.auth.SecureTokenStore
import app.settings.SettingsController
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import java.net.URI
import java.util.Base64

/**
 * Client of the contacts server, a CardDAV server: the user's address books under
 * /addressbook/<e-mail>/, each contact a vCard resource <uid>.vcf with an ETag. It signs in with
 * the account's e-mail and the app password.
 */
class DrateRixClient(private val settings: SettingsController, private val tokenStore: SecureTokenStore) {
    /**
     * With expectSuccess false Ktor does not throw on an error status; send checks the status
     * itself.
     */
    private val http = HttpClient(OkHttp) { expectSuccess = false }

    /** One resource of a multistatus reply: its absolute URL, ETag and whether it is an address book. */
    class DavResource(val url: String, val etag: String?, val isAddressBook: Boolean, val displayName: String?)

    /**
     * The account name is the e-mail used in URLs and sign-in; with no account every request
     * throws.
     */
    private fun email(): String = settings.currentAccount()?.name ?: throw IllegalStateException("Нет аккаунта")

    private fun authorization(): String {
        val password = tokenStore.getAppPassword() ?: throw IllegalStateException("Пароль приложения не задан")
        /**
         * Basic auth is base64 of "email:password", e.g. "u:p" gives "Basic dTpw".
         */
        return "Basic " + Base64.getEncoder().encodeToString("${email()}:$password".toByteArray())
    }

    private suspend fun send(method: String, url: String, body: String? = null, headers: Map<String, String> = emptyMap()): HttpResponse {
        val response = http.request(url) {
            this.method = HttpMethod(method)
            header(HttpHeaders.Authorization, authorization())
            headers.forEach { (k, v) -> header(k, v) }
            // A PUT body is a vCard; any other body, such as PROPFIND, is XML.
            if (body != null) setBody(TextContent(body, if (method == "PUT") VCARD else XML))
        }
        // Any status outside 2xx becomes an exception naming method, URL and code.
        if (!response.status.isSuccess()) throw IllegalStateException("$method $url: HTTP ${response.status.value}")
        return response
    }

    private suspend fun propfind(url: String): List<DavResource> {
        // Depth 1 lists the collection itself and its direct children only.
        val xml = send("PROPFIND", url, PROPFIND_BODY, mapOf("Depth" to "1")).bodyAsText()
        return RESPONSE.findAll(xml).map { m ->
            val part = m.groupValues[1]
            DavResource(
                URI(url).resolve(tag(part, "href")!!.trim()).toString(),
                tag(part, "getetag")?.trim(),
                Regex("<[^>]*addressbook\\s*/>").containsMatchIn(part),
                tag(part, "displayname"),
            )
        }.toList()
    }

    /** The first address book of the user, or null when the server lists none. */
    suspend fun findAddressBookUrl(): String? =
        propfind("${Endpoints.contacts}/addressbook/${email()}/").firstOrNull { it.isAddressBook }?.url

    /** The user's address books. */
    suspend fun listAddressBooks(): List<DavResource> =
        propfind("${Endpoints.contacts}/addressbook/${email()}/").filter { it.isAddressBook }

    /** The vCard resources of an address book with their ETags. */
    suspend fun listContacts(bookUrl: String): List<DavResource> =
        propfind(bookUrl).filter { !it.isAddressBook && it.url.endsWith(".vcf") }

    suspend fun getVCard(url: String): String = send("GET", url).bodyAsText()

    /** Writes a vCard; [etag] null means the resource must be new. Returns the new ETag. */
    suspend fun putVCard(url: String, vcard: String, etag: String?): String? =
        send("PUT", url, vcard, if (etag == null) mapOf("If-None-Match" to "*") else mapOf("If-Match" to etag))
            .headers[HttpHeaders.ETag]

    /** Deletes the contact whose resource URL is [sourceId]. */
    suspend fun deleteContact(sourceId: String) {
        // sourceId is the resource URL and is requested as is.
        send("DELETE", sourceId)
    }

    /** Every category (contact group) used by the contacts of the chosen or first address book. */
    suspend fun fetchCategories(): List<String> {
        // The stored URL comes first; when it is empty, the first address book is used, and when
        // there is none, the result is an empty list.
        val book = settings.getSelectedAddressBookUrl().ifEmpty { findAddressBookUrl() ?: return emptyList() }
        return ReportCategoriesRequest(this, book).execute()
    }

    companion object {
        private val VCARD = ContentType("text", "vcard").withParameter("charset", "utf-8")
        private val XML = ContentType.Application.Xml
        /**
         * The lazy match pairs each response with its own closing tag; the namespace prefix may be
         * any or none.
         */
        private val RESPONSE = Regex("<(?:\\w+:)?response>(.*?)</(?:\\w+:)?response>", RegexOption.DOT_MATCHES_ALL)
        private const val PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><d:propfind xmlns:d=\"DAV:\">" +
            "<d:prop><d:resourcetype/><d:getetag/><d:displayname/></d:prop></d:propfind>"

        /**
         * Returns the first match only, ignoring the prefix such as d:.
         */
        private fun tag(xml: String, name: String): String? =
            Regex("<(?:\\w+:)?$name>(.*?)</(?:\\w+:)?$name>", RegexOption.DOT_MATCHES_ALL).find(xml)?.groupValues?.get(1)
    }
}
