/*
 * Sets the screen at the start of an upload: with no contact ids it only says everything is
 * already loaded.
 */
package app.draterix

import android.view.View

internal class ConnectingUi(
    private val contacts: List<Long>,
    private val screen: DrateRixPresenter,
) {
    suspend operator fun invoke() {
        if (contacts.isEmpty()) {
            screen.binding!!.title.text = "Все контакты уже загружены"
        } else {
            screen.binding!!.title.text = "Загрузка на Яндекс..."
            screen.binding!!.detail.visibility = View.VISIBLE
            screen.binding!!.detail.text = "Подключение (${contacts.size})..."
            // Otherwise the bar becomes determinate, reset to 0, with its max equal to the id
            // count; for example, 5 ids give a bar of 0 out of 5.
            screen.binding!!.progress.isIndeterminate = false
            screen.binding!!.progress.progress = 0
            screen.binding!!.progress.max = contacts.size
        }
    }
}
