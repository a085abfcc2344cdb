package app.draterix

import app.metadata.VCardConverter
import contacts.NamedEntry
import ru.zenlalia.yasync.ui.wizard.RestoreWizardActivity

/**
 * Splits a vCard export into one parsed contact per BEGIN:VCARD block; blocks are parsed in file
 * order.
 */
class VCardParseTask(private val activity: RestoreWizardActivity, private val vcardText: String) {
    suspend fun run(): List<Pair<String?, List<NamedEntry>>> {
        val converter = activity.vCardConverter.value

        val imported = mutableListOf<Pair<String?, List<NamedEntry>>>()

        // Режем текст только перед каждым "BEGIN:VCARD"
        val blocks = vcardText.split(Regex("(?s)(?=BEGIN:VCARD)"))

        // Text before the first BEGIN:VCARD becomes its own block and is dropped by the check
        // below; empty input yields an empty list.
        for (block in blocks) {
            val trimmed = block.trim()
            // Куски без BEGIN:VCARD в начале не добавляем
            if (trimmed.startsWith("BEGIN:VCARD")) {
                imported.add(VCardConverter.parseVCard(trimmed))
            }
        }

        return imported
    }
}
