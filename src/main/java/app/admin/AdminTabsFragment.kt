/*
 * Inflates the admin screen, checks that its tab strip and pager exist, and keeps them in binding
 * while the view lives. onViewCreated then fills the pager with six sub-tabs and links the tab
 * strip to it. The !! there depends on onCreateView having set binding first. onDestroyView clears
 * binding.
 */
package app.admin

import ru.zenlalia.yasync.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.calllog.AdminTabsBinding
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.tabs.TabLayout

/** Main tabs screen for the admin panel. Hosts a TabLayout + ViewPager2 with six sub-tabs. */
class AdminTabsFragment : Fragment() {

    var binding: AdminTabsBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_admin_tabs, container, false)
        // Id of the first required view that is missing, used in the error message
        var missingId = R.id.admin_tabs
        val tabs: TabLayout? = root.findViewById(R.id.admin_tabs)
        if (tabs != null) {
            missingId = R.id.admin_pager
            val pager: ViewPager2? = root.findViewById(R.id.admin_pager)
            if (pager != null) {
                // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
                binding = AdminTabsBinding(
                    root = root as LinearLayout,
                    tabs = tabs,
                    pager = pager
                )
                return root
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping binding stops the fragment from holding views after they are destroyed. Any
        // later binding!! access would throw.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order of this list sets the order of both the pager pages and the tab labels.
        val tabsInfo = listOf(
            SubTabInfo("Подписки", SubTabType.TARIFFS),
            SubTabInfo("Запросы оплаты", SubTabType.PAYMENT_REQUESTS),
            SubTabInfo("Неясные запросы", SubTabType.PAYMENTS),
            SubTabInfo("Активные", SubTabType.ACTIVE_SUBSCRIBERS),
            SubTabInfo("Заблокированные", SubTabType.BLOCKED_USERS),
            SubTabInfo("Trial", SubTabType.TRIAL_USERS)
        )
        binding!!.pager.adapter = AdminTabsAdapter(this, tabsInfo)
        // The pager adapter is set on the line above because TabLayoutMediator.attach throws if
        // the pager has no adapter.
        TabLayoutMediator(binding!!.tabs, binding!!.pager, ItemBinder(1, tabsInfo)).attach()
    }
}
