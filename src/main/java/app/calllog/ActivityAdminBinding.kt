package app.calllog

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import ru.zenlalia.yasync.R

/** The views of activity_admin: toolbar, tabs and pages. */
class ActivityAdminBinding(val root: LinearLayout) {
    val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
    val tabLayout: TabLayout = root.findViewById(R.id.tab_layout)
    val pager: ViewPager2 = root.findViewById(R.id.pager)

    companion object {
        // Inflated without a parent, so the root's layout params are ignored; the cast fails
        // unless the layout's root is a LinearLayout.
        fun inflate(inflater: LayoutInflater) =
            ActivityAdminBinding(inflater.inflate(R.layout.activity_admin, null, false) as LinearLayout)
    }
}
