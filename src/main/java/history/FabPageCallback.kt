package history

import androidx.viewpager2.widget.ViewPager2
import app.handlers.ActionClickListener
import ru.zenlalia.yasync.ui.ContactsMainActivity

/**
 * Gives the main screen's FAB back to "new contact" on every page but the dialer's, which takes it
 * for its dialpad when it resumes.
 */
class FabPageCallback(private val dialerPage: Int, private val activity: ContactsMainActivity) :
    ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        if (position == dialerPage) return
        activity.binding.fab.show()
        activity.binding.fab.setOnClickListener(ActionClickListener(11, activity))
    }
}
