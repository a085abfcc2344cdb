/*
 * Shows an admin screen with two swipeable tabs, one for statistics and one for licensing. The
 * same tab list goes to the pager adapter and to the mediator's binder, so the tab titles and the
 * pages keep one order.
 */
package ru.zenlalia.yasync.admin

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.admin.AdminStatsFragment
import app.admin.AdminTabsAdapter
import app.admin.AdminTabsFragment
import app.admin.ItemBinder
import app.admin.TabInfo
import app.calllog.ActivityAdminBinding
import com.google.android.material.tabs.TabLayoutMediator

class AdminActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAdminBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // Each fragment is given as a lambda rather than an instance, so a new one can be made
        // whenever the lambda is called.
        val tabs = listOf(
            TabInfo("📊 Статистика", { AdminStatsFragment() }),
            TabInfo("📋 Лицензирование", { AdminTabsFragment() })
        )

        binding.pager.adapter = AdminTabsAdapter(this, tabs)

        // TabLayoutMediator.attach() needs the pager to have its adapter already, so this line
        // must follow the adapter assignment.
        TabLayoutMediator(binding.tabLayout, binding.pager, ItemBinder(0, tabs)).attach()
    }
}
