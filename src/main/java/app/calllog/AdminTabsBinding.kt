package app.calllog

import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

/** The views of fragment_admin_tabs: the licensing sub-tabs and their pages. */
class AdminTabsBinding(val root: LinearLayout, val tabs: TabLayout, val pager: ViewPager2)
