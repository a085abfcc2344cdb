package tabs

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/** Titles of the main screen's tabs, in page order. */
class TabTitleStrategy(val selector: Int) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // position indexes TITLES directly, so a pager with more than three pages throws out of
        // bounds.
        tab.text = TITLES[position]
    }

    companion object {
        val TITLES = arrayOf("Избранное", "Контакты", "Телефон")
    }
}
