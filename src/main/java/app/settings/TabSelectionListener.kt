package app.settings

import android.view.KeyEvent
import androidx.viewpager2.widget.ViewPager2
import ru.zenlalia.yasync.settings.SettingsActivity

/** Слушатель вкладок: переключает раздел настроек или страницу ViewPager2 */
class TabSelectionListener(private val host: KeyEvent.Callback, private val kind: Int) : y1.c_2 {
    override fun a(tab: y1.f_2) {
        when (kind) {
            else -> Unit
        }
    }

    override fun c(tab: y1.f_2) {
        when (kind) {
            else -> Unit
        }
    }

    /**
     * Kind 0 hands the tab index to the settings activity; any other kind requires host to be a
     * ViewPager2 and moves it to that page.
     */
    override fun b(tab: y1.f_2) {
        val activity = host
        when (kind) {
            0 -> {
                val index = tab.d
                (activity as SettingsActivity).selectTab(index)
            }
            else -> {
                val index = tab.d
                val switcher = activity as ViewPager2
                switcher.b(index, true)
            }
        }
    }
}
