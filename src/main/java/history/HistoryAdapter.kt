package history

import androidx.viewpager2.widget.ViewPager2
import ru.zenlalia.yasync.ui.ContactsMainActivity

/** Gives the main screen's FAB back to "new contact" on every page but the dialer's. */
class HistoryAdapter(private val dialerPage: Int, private val activity: ContactsMainActivity) :
    ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        if (position != dialerPage) activity.binding.fab.show()
    }
}
