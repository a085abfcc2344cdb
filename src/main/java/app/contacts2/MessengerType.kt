/*
 * Wraps an integer messenger code and derives from it a display name, emoji, app package name,
 * chat link and account-type match. Every method switches on the same code, and any value other
 * than the first five companion constants falls to the final branch. Chat data passes only through
 * buildLink, which for most types keeps just its digits before building a URL.
 */
package app.contacts2

import java.util.regex.Pattern

/**
 * Supported messenger types with their display names, package names
 * and emoji.
 */
class MessengerType(val type: Int) {

    fun getDisplayName(): String = when (type) {
        TYPE_MAX -> "MAX (VK)"
        TYPE_SIGNAL -> "Signal"
        TYPE_TELEGRAM -> "Telegram"
        TYPE_THREEMA -> "Threema"
        TYPE_VIBER -> "Viber"
        else -> "WhatsApp"
    }

    fun getEmoji(): String = when (type) {
        TYPE_MAX -> "\uD83D\uDFE6"
        TYPE_SIGNAL -> "\uD83D\uDD12"
        TYPE_TELEGRAM -> "\u2708\uFE0F"
        TYPE_THREEMA -> "\uD83D\uDFE2"
        TYPE_VIBER -> "\uD83D\uDCF1"
        else -> "\uD83D\uDCAC"
    }

    fun getPackageName(): String = when (type) {
        TYPE_MAX -> "com.vk.im"
        TYPE_SIGNAL -> "org.thoughtcrime.securesms"
        TYPE_TELEGRAM -> "org.telegram.messenger"
        TYPE_THREEMA -> "ch.threema.app"
        TYPE_VIBER -> "com.viber.voip"
        else -> "com.whatsapp"
    }

    /**
     * Most branches strip every non-digit, so "+7 (912) 345-67-89" becomes "79123456789", and
     * empty or digit-free input yields a link with no number.
     */
    fun buildLink(chatData: String): String = when (type) {
        TYPE_MAX -> {
            val digits = Pattern.compile("[^0-9]").matcher(chatData).replaceAll("")
            // With seven or more digits the input is treated as a phone number; otherwise it is
            // treated as a handle, with a leading "id" and then "@" removed.
            if (digits.length >= 7) "https://vk.me/+$digits"
            else "https://vk.me/${chatData.removePrefix("id").removePrefix("@")}"
        }
        TYPE_SIGNAL -> {
            val digits = Pattern.compile("[^0-9]").matcher(chatData).replaceAll("")
            "sgnl://signal.me/#p/+$digits"
        }
        TYPE_TELEGRAM -> {
            val digits = Pattern.compile("[^0-9]").matcher(chatData).replaceAll("")
            if (digits.length >= 7) "https://t.me/+$digits"
            else "https://t.me/${chatData.removePrefix("@")}"
        }
        // The ID is inserted as given, with no digit stripping or URL encoding.
        TYPE_THREEMA -> "threema://compose?id=$chatData"
        TYPE_VIBER -> {
            val digits = Pattern.compile("[^0-9]").matcher(chatData).replaceAll("")
            "viber://chat?number=%2B$digits"
        }
        else -> {
            val digits = Pattern.compile("[^0-9]").matcher(chatData).replaceAll("")
            "https://wa.me/$digits"
        }
    }

    /**
     * Match an account type to this messenger type.
     */
    fun matchesAccountType(accountType: String): Boolean = when (type) {
        // Matching is a case-insensitive substring test, so any account type containing one of
        // these fragments counts as this messenger.
        TYPE_MAX -> accountType.contains("vkontakte", ignoreCase = true) ||
                accountType.contains("vk.com", ignoreCase = true) ||
                accountType.contains("vk.im", ignoreCase = true) ||
                accountType.contains("mail.ru", ignoreCase = true) ||
                accountType.contains("ru.mail.max", ignoreCase = true)
        TYPE_SIGNAL -> accountType.contains("securesms", ignoreCase = true) ||
                accountType.contains("signal", ignoreCase = true)
        TYPE_TELEGRAM -> accountType.contains("telegram", ignoreCase = true)
        TYPE_THREEMA -> accountType.contains("threema", ignoreCase = true)
        TYPE_VIBER -> accountType.contains("viber", ignoreCase = true)
        else -> accountType.contains("whatsapp", ignoreCase = true)
    }

    /**
     * These codes select the branches above; a code outside them behaves as the final type.
     */
    companion object {
        const val TYPE_MAX = 0
        const val TYPE_SIGNAL = 1
        const val TYPE_TELEGRAM = 2
        const val TYPE_THREEMA = 3
        const val TYPE_VIBER = 4
    }
}
