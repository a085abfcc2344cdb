package draterix

import app.metadata.VCardConverter

/** Reads the categories (groups) that the contacts of an address book carry. */
class ReportCategoriesRequest(private val client: DrateRixClient, private val bookUrl: String) {
    /**
     * One GET per contact; a failing request throws and ends the whole call. The result is unique
     * and sorted.
     */
    suspend fun execute(): List<String> = client.listContacts(bookUrl)
        .flatMap { VCardConverter.parseVCard(client.getVCard(it.url)).second }
        .filter { it.mimeType == "vnd.android.cursor.item/vnd.ru.zenlalia.yasync.tag" }
        .mapNotNull { it.values["data1"] }
        .distinct().sorted()
}
