/*
 * Converts between vCard 3.0 text and contact data rows keyed by Android-style mime types and
 * data1 to data10 columns. parseVCard unfolds and splits the text, dispatches each property by its
 * name and returns the UID with a list of NamedEntry rows. toVCard walks a ContactRecord's entries
 * the other way, escaping values that parseVCard later unescapes. Tags are entries of a custom tag
 * mime type on the contact side and one CATEGORIES line on the vCard side. Neither direction keeps
 * state between calls.
 */
package app.metadata

import contacts.ContactRecord
import contacts.NamedEntry
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.regex.Pattern

/**
 * Parsing lives in the companion and needs no instance; toVCard reads only its arguments and the
 * clock.
 */
class VCardConverter {
    companion object {
        /**
         * Backslashes are doubled first so the backslashes added for commas, semicolons and
         * newlines are not doubled again; "a,b\c" becomes "a\,b\\c".
         */
        fun String.escapeValue(): String = replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n")
        /**
         * Undoes escapeValue in one pass from the left, so an escaped backslash followed by "n"
         * stays a backslash and an "n".
         */
        fun String.unescapeValue(): String = replace(Regex("\\\\([\\\\,;nN])")) { if (it.groupValues[1].equals("n", true)) "\n" else it.groupValues[1] }
        /**
         * Reads only the first TYPE= parameter, matched case-insensitively, and upper-cases its
         * value, so "TEL;type=work,fax" gives "WORK,FAX". Without a TYPE parameter it returns
         * "OTHER", which falls to the default branch of every type mapping below.
         */
        fun String.parseTypeParam(): String = split(";").firstOrNull { it.startsWith("TYPE=", true) }?.let { it.substringAfter("=", it).uppercase() } ?: "OTHER"
        fun parseVCard(vcardText: String): Pair<String?, List<NamedEntry>> {
            // Folded lines are joined by removing a CRLF followed by a space or tab before
            // splitting on CRLF or LF. BEGIN, END and VERSION lines are dropped by exact text, so
            // only property lines reach the loop.
            val lines = vcardText.replace("\r\n ", "").replace("\r\n\t", "").split("\r\n", "\n").filter { it.isNotBlank() && it != "BEGIN:VCARD" && it != "END:VCARD" && !it.startsWith("VERSION:") }
            val entries = mutableListOf<NamedEntry>()
            var uid: String? = null
            for (line in lines) {
                // A later UID line overwrites an earlier one, so the last UID wins.
                if (line.startsWith("UID:")) { uid = line.substringAfter("UID:", line); continue }
                val colonIdx = line.indexOf(':')
                // Each distinct category becomes its own tag entry
                if (colonIdx > 0 && line.substring(0, colonIdx).split(";").first().uppercase() == "CATEGORIES") {
                    // The split skips commas preceded by a backslash, so "Work,A\,B,Work" yields
                    // the tags "Work" and "A,B". toSet drops the repeated "Work", and blank pieces
                    // are discarded.
                    line.substring(colonIdx + 1).split(Regex("(?<!\\\\),")).map { it.trim().unescapeValue() }.filter { it.isNotBlank() }.toSet().forEach { tag ->
                        entries.add(NamedEntry(0L, "vnd.android.cursor.item/vnd.ru.zenlalia.yasync.tag", mapOf("data1" to tag), false, false))
                    }
                    continue
                }
                // A line with no colon has no value and is skipped. A value can still contain
                // colons, because only the first colon separates the name from the value.
                if (colonIdx < 0) continue
                // params splits the raw value on each ';' that is not escaped, so an escaped "\;"
                // stays inside its N, ADR or ORG component.
                val key = line.substring(0, colonIdx); val value = line.substring(colonIdx + 1); val tag = key.split(";").first().uppercase(); val params = value.split(Regex("(?<!\\\\);"))
                // Property names not listed here are ignored. FN is skipped because the display
                // name is rebuilt from N.
                when (tag) {
                    "FN" -> continue; "N" -> {
                        // Components are unescaped only after the split, so an escaped semicolon
                        // becomes part of its component's text.
                        val unescaped = params.map { it.unescapeValue() }
                        // The display name is built as given-name then family-name from the
                        // unescaped components. For "Doe;John;;;" it gives "John Doe".
                        val display = "${unescaped.getOrNull(1) ?: ""} ${unescaped.getOrNull(0) ?: ""}".trim()
                        // Components map family, given, middle, prefix and suffix to data3, data2,
                        // data5, data4 and data6. A missing component stores null under its key.
                        entries.add(NamedEntry(0L, "vnd.android.cursor.item/name", mapOf("data3" to unescaped.getOrNull(0), "data2" to unescaped.getOrNull(1), "data5" to unescaped.getOrNull(2), "data4" to unescaped.getOrNull(3), "data6" to unescaped.getOrNull(4), "data1" to display), true, false))
                    }
                    "TEL" -> {
                        // The number itself is unescaped whole, not split into components.
                        val typeStr = key.parseTypeParam(); val number = value.unescapeValue()
                        // Order decides overlaps: CELL wins over everything, so "CELL,WORK" gives
                        // 2, and the fax checks come before plain HOME and WORK, so "HOME,FAX"
                        // gives 5 rather than 1. Anything unmatched gives 7.
                        val typeInt = when { typeStr.contains("CELL") -> 2; typeStr.contains("HOME") && typeStr.contains("FAX") -> 5; typeStr.contains("WORK") && typeStr.contains("FAX") -> 4; typeStr.contains("HOME") -> 1; typeStr.contains("WORK") -> 3; typeStr.contains("PAGER") -> 6; typeStr.contains("PREF") -> 12; else -> 7 }
                        // The type is stored as its decimal string, which toVCard parses back with
                        // toIntOrNull.
                        entries.add(NamedEntry(0L, "vnd.android.cursor.item/phone_v2", mapOf("data1" to number, "data2" to typeInt.toString()), false, false))
                    }
                    "EMAIL" -> {
                        val typeStr = key.parseTypeParam()
                        // "HOME" gives 1, "WORK" gives 2, and anything else, including "INTERNET",
                        // gives 3.
                        val typeInt = when { typeStr.contains("HOME") -> 1; typeStr.contains("WORK") -> 2; else -> 3 }
                        entries.add(NamedEntry(0L, "vnd.android.cursor.item/email_v2", mapOf("data1" to value.unescapeValue(), "data2" to typeInt.toString()), false, false))
                    }
                    "ADR" -> {
                        val typeStr = key.parseTypeParam()
                        val typeInt = when { typeStr.contains("HOME") -> 1; typeStr.contains("WORK") -> 2; else -> 3 }
                        // The component index follows the vCard ADR order. Index 1, the extended
                        // address, is never read.
                        fun p(i: Int) = params.getOrNull(i)?.unescapeValue()
                        // P.O. box, street, city, region, postal code and country go to data5,
                        // data4 and data7 through data10.
                        entries.add(NamedEntry(0L, "vnd.android.cursor.item/postal-address_v2", mapOf("data5" to p(0), "data4" to p(2), "data7" to p(3), "data8" to p(4), "data9" to p(5), "data10" to p(6), "data2" to typeInt.toString()), false, false))
                    }
                    // TITLE goes into the organization entry that ORG made, or a new one.
                    "TITLE" -> entries.indexOfLast { it.mimeType == "vnd.android.cursor.item/organization" }.let { i -> if (i >= 0) entries[i] = entries[i].copy(values = entries[i].values + ("data4" to value.unescapeValue())) else entries.add(NamedEntry(0L, "vnd.android.cursor.item/organization", mapOf("data4" to value.unescapeValue()), false, false)) }
                    "ORG" -> entries.add(NamedEntry(0L, "vnd.android.cursor.item/organization", mapOf("data1" to params.getOrNull(0)?.unescapeValue(), "data5" to params.getOrNull(1)?.unescapeValue()), false, false))
                    "BDAY" -> { val bday = value.unescapeValue(); if (bday.isNotBlank() && !Pattern.compile("^[0-]+$").matcher(bday).matches()) entries.add(NamedEntry(0L, "vnd.android.cursor.item/contact_event", mapOf("data1" to bday, "data2" to "3"), false, false)) }
                    "URL" -> entries.add(NamedEntry(0L, "vnd.android.cursor.item/website", mapOf("data1" to value.unescapeValue()), false, false))
                    "NOTE" -> entries.add(NamedEntry(0L, "vnd.android.cursor.item/note", mapOf("data1" to value.unescapeValue()), false, false))
                    "NICKNAME" -> entries.add(NamedEntry(0L, "vnd.android.cursor.item/nickname", mapOf("data1" to value.unescapeValue()), false, false))
                }
            }
            // uid stays null when the card has no UID line. Entries keep the order of their lines.
            return uid to entries
        }
    }
    /**
     * Each property ends in a bare newline, while the N/FN and ORG/TITLE pairs join their two
     * halves with CRLF. The parser splits on either, so both kinds of break read back as separate
     * lines.
     */
    fun toVCard(contact: ContactRecord, remoteFolder: String?): String = buildString {
        append("BEGIN:VCARD\nVERSION:3.0\n")
        // A contact without a uid gets a fresh random UUID on every call, so two exports of it
        // differ.
        val resolvedUid = contact.uid ?: UUID.randomUUID().toString()
        // Only the last path segment is kept and a ".vcf" suffix is removed, so "/book/abc.vcf"
        // becomes "abc".
        append("UID:").append(resolvedUid.substringAfterLast("/").removeSuffix(".vcf")).append('\n')
        // Tags are collected into a set so duplicates collapse before the single CATEGORIES line.
        // hasName records whether an N line was written.
        val tags = mutableSetOf<String>(); var hasName = false
        // Phone types map back so the parser returns the same number; 1 becomes "HOME,VOICE",
        // which parses to 1 again. An event is written only when its data2 is 3, the value the
        // parser gives BDAY.
        for (entry in contact.entries) {
            // Tag entries write no line of their own, and blank tags are skipped.
            if (entry.mimeType == "vnd.android.cursor.item/vnd.ru.zenlalia.yasync.tag") { entry.data["data1"]?.let { if (it.isNotBlank()) tags.add(it) }; continue }
            // null skips the entry; an empty string still writes an empty line
            val line = when (entry.mimeType) {
                "vnd.android.cursor.item/name" -> { hasName = true; buildString { append("N:").append(entry.data["data3"]?.escapeValue() ?: "").append(';').append(entry.data["data2"]?.escapeValue() ?: "").append(';').append(entry.data["data5"]?.escapeValue() ?: "").append(';').append(entry.data["data4"]?.escapeValue() ?: "").append(';').append(entry.data["data6"]?.escapeValue() ?: ""); append("\r\n"); append("FN:").append(entry.data["data1"]?.escapeValue() ?: "") } }
                "vnd.android.cursor.item/phone_v2" -> entry.data["data1"]?.let { val t = when (entry.data["data2"]?.toIntOrNull() ?: 7) { 1->"HOME,VOICE"; 2->"CELL"; 3->"WORK,VOICE"; 4->"WORK,FAX"; 5->"HOME,FAX"; 6->"PAGER"; 12->"PREF"; else->"VOICE" }; "TEL;TYPE=$t:${it.escapeValue()}" } ?: ""
                "vnd.android.cursor.item/email_v2" -> entry.data["data1"]?.let { val t = when (entry.data["data2"]?.toIntOrNull() ?: 3) { 1->"HOME"; 2->"WORK"; else->"INTERNET" }; "EMAIL;TYPE=$t:${it.escapeValue()}" } ?: ""
                "vnd.android.cursor.item/organization" -> { val org = entry.data["data1"]?:""; val title = entry.data["data4"]?:""; val dept = entry.data["data5"]?:""; buildString { append("ORG:").append(org.escapeValue()); if (dept.isNotEmpty()) append(';').append(dept.escapeValue()); if (title.isNotEmpty()) { append("\r\n"); append("TITLE:").append(title.escapeValue()) } } }
                "vnd.android.cursor.item/contact_event" -> entry.data["data1"]?.let { if (entry.data["data2"]?.toIntOrNull()==3) "BDAY:${it.escapeValue()}" else null }
                "vnd.android.cursor.item/website" -> entry.data["data1"]?.let { "URL:${it.escapeValue()}" } ?: ""
                "vnd.android.cursor.item/note" -> entry.data["data1"]?.let { "NOTE:${it.escapeValue()}" } ?: ""
                "vnd.android.cursor.item/nickname" -> entry.data["data1"]?.let { "NICKNAME:${it.escapeValue()}" } ?: ""
                "vnd.android.cursor.item/postal-address_v2" -> (entry.data["data2"]?.toIntOrNull() ?: 3).let { val t = when(it){1->"HOME";2->"WORK";else->"OTHER"}; "ADR;TYPE=$t:${entry.data["data5"]?.escapeValue()?:""};;${entry.data["data4"]?.escapeValue()?:""};${entry.data["data7"]?.escapeValue()?:""};${entry.data["data8"]?.escapeValue()?:""};${entry.data["data9"]?.escapeValue()?:""};${entry.data["data10"]?.escapeValue()?:""}" }
                else -> null
            }; if (line != null) { append(line); append('\n') }
        }
        // Without a name entry the whole contact name goes into the family component, so "Jane
        // Roe" gives "N:Jane Roe;;;;", and a null name gives "Unknown".
        if (!hasName) { val name = contact.name ?: "Unknown"; append("N:").append(name.escapeValue()).append(";;;;"); append('\n'); append("FN:").append(name.escapeValue()); append('\n') }
        // The remote folder joins the tags, and the set absorbs it if it is already one. Each tag
        // is escaped, so a comma inside a tag becomes "\," and survives the parser's comma split.
        if (!remoteFolder.isNullOrBlank()) tags.add(remoteFolder); if (tags.isNotEmpty()) { append("CATEGORIES:").append(tags.joinToString(",") { it.escapeValue() }); append('\n') }
        // REV is the current time formatted in UTC with Locale.US, so the digits stay ASCII on any
        // device locale.
        append("REV:").append(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(System.currentTimeMillis())).append("\nEND:VCARD\n")
    }
}
