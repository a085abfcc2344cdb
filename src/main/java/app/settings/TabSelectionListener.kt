/*
 * Sends the selected tab's position to the settings activity when kind is 0, and for any other
 * kind to a ViewPager2 with smooth scrolling. Reselect and unselect do nothing.
 */
package app.settings

import android.view.KeyEvent
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import ru.zenlalia.yasync.settings.SettingsActivity

/** Слушатель вкладок: переключает раздел настроек или страницу ViewPager2 */
class TabSelectionListener(private val host: KeyEvent.Callback, private val kind: Int) : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab) {
        when (kind) {
            else -> Unit
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        when (kind) {
            else -> Unit
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // host is typed as KeyEvent.Callback, which both Activity and View implement. The cast
        // below depends on kind, so a host of the wrong type throws.
        val activity = host
        when (kind) {
            0 -> {
                val index = tab.position
                (activity as SettingsActivity).selectTab(index)
            }
            else -> {
                val index = tab.position
                val switcher = activity as ViewPager2
                switcher.setCurrentItem(index, true)
            }
        }
    }
}
