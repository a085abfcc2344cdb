/*
 * Converts text to phone keypad digits using a fixed Latin and Cyrillic letter table. Input is
 * lowercased, digits are kept, mapped letters become their key, and every other character is
 * dropped.
 */
package app.contacts2

// T9 keypad encoding with Cyrillic support
object T9Encoder {
    private val digitMap: Map<Char, Char> = buildMap {
        "abc".forEach { put(it, '2') }
        "def".forEach { put(it, '3') }
        "ghi".forEach { put(it, '4') }
        "jkl".forEach { put(it, '5') }
        "mno".forEach { put(it, '6') }
        "pqrs".forEach { put(it, '7') }
        "tuv".forEach { put(it, '8') }
        "wxyz".forEach { put(it, '9') }
        "абвг".forEach { put(it, '2') }
        "деёжз".forEach { put(it, '3') }
        "ийкл".forEach { put(it, '4') }
        "мноп".forEach { put(it, '5') }
        "рсту".forEach { put(it, '6') }
        "фхцч".forEach { put(it, '7') }
        "шщъы".forEach { put(it, '8') }
        "ьэюя".forEach { put(it, '9') }
    }

    fun toKeypadDigits(text: String): String {
        val lower = text.lowercase()
        // For example, "Ann-2" lowercases to "ann-2" and becomes "2662", because the hyphen has no
        // mapping.
        return lower.mapNotNull { c -> if (c.isDigit()) c else digitMap[c] }
            .joinToString("")
    }
}
