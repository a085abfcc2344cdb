package draterix

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.calls.DialerFragment
import app.favorites.FavoritesFragment
import app.groups.GroupsFragment

/** The main screen's pages: favourites, groups and the dialer; `startPage` is the one it opens on. */
class MainPagerAdapter(activity: FragmentActivity, val startPage: Int) : FragmentStateAdapter(activity) {
    /**
     * Must match the cases of createFragment: positions 0 to 2.
     */
    override fun getItemCount(): Int = 3

    /**
     * Any position other than 0 or 1 gives the dialer.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> FavoritesFragment()
        1 -> GroupsFragment()
        else -> DialerFragment()
    }
}
