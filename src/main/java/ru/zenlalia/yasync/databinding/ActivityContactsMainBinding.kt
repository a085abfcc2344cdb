package ru.zenlalia.yasync.databinding

import android.view.LayoutInflater
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import ru.zenlalia.yasync.R

/** The views of activity_contacts_main that the main screen uses. */
class ActivityContactsMainBinding(val root: CoordinatorLayout) {
    val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
    val tabLayout: TabLayout = root.findViewById(R.id.tab_layout)
    val pager: ViewPager2 = root.findViewById(R.id.pager)
    val fab: FloatingActionButton = root.findViewById(R.id.fab)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityContactsMainBinding(inflater.inflate(R.layout.activity_contacts_main, null, false) as CoordinatorLayout)
    }
}
