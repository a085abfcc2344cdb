/*
 * Switches the transfer step's screen into a duplicate-removal state by changing the message text
 * and showing a status line.
 */
package app.draterix

import android.view.View

internal class DedupProgressUpdater(private val fragment: TransferStep3Fragment) {
    fun update() {
        // Requires the fragment's view to exist; a null binding throws here.
        val binding = fragment.binding!!
        binding.messageText.text = "Удаление дубликатов..."
        binding.statusText.visibility = View.VISIBLE
        binding.statusText.text = "Проверка..."
    }
}
