package app.draterix

import app.contacts2.ContactBrief
import ru.zenlalia.yasync.ui.wizard.RestoreWizardActivity

/**
 * Splits a vCard export into one ContactBrief per BEGIN:VCARD block; blocks are parsed in file
 * order.
 */
class VCardParseTask(private val activity: RestoreWizardActivity, private val vcardText: String) {
    suspend fun run(): List<ContactBrief> {
        val converter = activity.vCardConverter.value

        val imported = mutableListOf<ContactBrief>()

        // Режем текст только перед каждым "BEGIN:VCARD"
        val blocks = vcardText.split(Regex("(?s)(?=BEGIN:VCARD)"))

        // Text before the first BEGIN:VCARD becomes its own block and is dropped by the check
        // below; empty input yields an empty list.
        for (block in blocks) {
            val trimmed = block.trim()
            // Куски без BEGIN:VCARD в начале не добавляем
            if (trimmed.startsWith("BEGIN:VCARD")) {
                imported.add(converter.parseVCard(trimmed))
            }
        }

        return imported
    }
}
