/*
 * Shows one admin tab chosen by the tab_type argument and fills it with tariffs, payment requests
 * or one of three user lists. onCreate parses the tab type, then onViewCreated sets the title,
 * picks a loader and attaches swipe handlers or the add button. Each loader shows the progress bar
 * and launches a job class in the view lifecycle scope. Those jobs reach back into the fragment
 * for the API client, the shared lists and recyclerView, and SaveTariffJob calls loadTariffs after
 * a successful save.
 */
package app.admin

import ru.zenlalia.yasync.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.launch

/**
 * Вкладка «Подписки»: содержимое зависит от типа вкладки из аргумента «tab_type» —
 * тарифы, запросы на подтверждение оплаты, платежи, списки пользователей.
 */
class SubscriptionsFragment : Fragment() {

    /**
     * Set in onCreate from the arguments; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var tabType: SubTabType

    /**
     * Stays null until onViewCreated; jobs reach the adapter through it with safe calls.
     */
    internal var recyclerView: RecyclerView? = null
    /**
     * Tag 0 makes KoinLazyProvider cast this fragment and take AdminApiClient from its Koin scope.
     * SYNCHRONIZED mode resolves it once, even when it is first read from a Dispatchers.IO
     * coroutine such as SaveTariffJob.
     */
    internal val koinApi: Lazy<Any> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, KoinLazyProvider(0, this))
    internal fun getApi(): AdminApiClient = koinApi.value as AdminApiClient
    /**
     * Despite the nullable type, this getter just calls getApi. It returns the same client, and a
     * failed resolution throws rather than returning null.
     */
    @get:JvmName("apiOrNull")
    internal val api: AdminApiClient? get() = getApi()
    // Loaded lists, also accessed by the coroutine classes
    internal var items: ArrayList<Any> = arrayListOf()
    /**
     * UnblockUserJob removes an entry here and notifies the adapter at the same index, so this
     * list's order has to match the rows shown in the blocked-users tab.
     */
    internal var blockedUsers: ArrayList<Any> = arrayListOf()
    internal var pendingItems: ArrayList<Any> = arrayListOf()

    /**
     * Shows progress and hides both the list and the empty text before launching, so old rows are
     * not visible while requests load.
     */
    fun loadPaymentRequests(v: View) {
        val empty = v.findViewById<TextView>(R.id.subEmpty)
        val progress = v.findViewById<ProgressBar>(R.id.subProgress)
        progress.visible()
        recyclerView?.gone(); empty.gone()

        // The view lifecycle scope cancels this load when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            showRequests(progress, empty)
        }
    }

    fun loadTariffs(view: View) {
        val progress = view.findViewById<ProgressBar>(R.id.subProgress)
        val empty = view.findViewById<TextView>(R.id.subEmpty)
        progress.visible()

        viewLifecycleOwner.lifecycleScope.launch {
            SubscriptionsLoadJob(this@SubscriptionsFragment, progress, empty).invoke()
        }
    }

    fun loadUsers(view: View) {
        val progress = view.findViewById<ProgressBar>(R.id.subProgress)
        val empty = view.findViewById<TextView>(R.id.subEmpty)
        progress.visible()

        // Maps the tab to the server filter. Any other tab type becomes all, which happens only if
        // this is called for a tab other than the three user lists.
        val filter = when (tabType) {
            SubTabType.ACTIVE_SUBSCRIBERS -> "active"
            SubTabType.BLOCKED_USERS -> "blocked"
            SubTabType.TRIAL_USERS -> "trial"
            else -> "all"
        }

        viewLifecycleOwner.lifecycleScope.launch {
            AdminUsersLoadJob(this@SubscriptionsFragment, empty, progress, filter).invoke()
        }
    }

    /**
     * Builds the add/edit dialog. A null tariff means a new one, so the fields stay empty and the
     * title announces a new subscription.
     */
    fun showSubscriptionEditor(tariff: app.admin.TariffData?) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_subscription_edit, null)

        val nameInput = view.findViewById<EditText>(R.id.subDialogName)
        val descriptionInput = view.findViewById<EditText>(R.id.subDialogMonths)
        val priceInput = view.findViewById<EditText>(R.id.subDialogPrice)
        val periodDaysInput = view.findViewById<EditText>(R.id.subDialogTrialDays)
        val featuresInput = view.findViewById<EditText>(R.id.subDialogFeatures)
        val maxContactsInput = view.findViewById<EditText>(R.id.subDialogMaxReq)
        val syncIntervalInput = view.findViewById<EditText>(R.id.subDialogGrace)
        val discountPriceInput = view.findViewById<EditText>(R.id.subDialogDiscountPrice)
        val discountMonthsInput = view.findViewById<EditText>(R.id.subDialogDiscountMonths)
        val gracePeriodInput = view.findViewById<EditText>(R.id.subDialogDiscountGrace)

        // Pre-fill if editing
        if (tariff != null) {
            nameInput.setText(tariff.name)
            descriptionInput.setText(tariff.description)
            // Prices are stored in kopecks and shown in whole roubles by integer division; for
            // example, 12990 becomes 129 and the 90 kopecks are dropped.
            priceInput.setText((tariff.priceKopecks / 100).toString())
            periodDaysInput.setText(tariff.periodDays.toString())
            featuresInput.setText(tariff.features)
            maxContactsInput.setText(tariff.maxContacts.toString())
            syncIntervalInput.setText(tariff.syncIntervalMinutes.toString())
            tariff.discountPriceKopecks?.let { discountPriceInput.setText((it / 100).toString()) }
            tariff.discountMonths?.let { discountMonthsInput.setText(it.toString()) }
            tariff.gracePeriodDays?.let { gracePeriodInput.setText(it.toString()) }
        }

        val dialogTitle = if (tariff != null) "✏️ Редактирование подписки" else "➕ Новая подписка"

        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(dialogTitle)
        builder.setView(view)
        // The listener receives every input and the original tariff; the last argument is true
        // when editing an existing tariff.
        builder.setPositiveButton("Сохранить", SubscriptionEditListener(discountPriceInput, discountMonthsInput, gracePeriodInput, tariff, nameInput, descriptionInput, priceInput, periodDaysInput, featuresInput, maxContactsInput, syncIntervalInput, this, tariff != null))
        builder.setNegativeButton("Отмена", null)
        builder.show()
    }

    fun onTariffClick(tariff: TariffData) = showSubscriptionEditor(tariff)

    /** The "+" button: a new tariff. */
    fun loadItems(tariff: TariffData?) = showSubscriptionEditor(tariff)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument defaults to TARIFFS. A string that is not a SubTabType name makes
        // valueOf throw IllegalArgumentException, which fails fragment creation.
        val typeStr = arguments?.getString("tab_type") ?: "TARIFFS"
        tabType = SubTabType.valueOf(typeStr)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_admin_subscriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = view.findViewById<TextView>(R.id.subTitle)
        val empty = view.findViewById<TextView>(R.id.subEmpty)
        val progress = view.findViewById<ProgressBar>(R.id.subProgress)
        recyclerView = view.findViewById(R.id.subRecycler)

        // This when has no else, so it names every SubTabType constant. The later when's else
        // branch therefore handles only PAYMENTS.
        title.text = when (tabType) {
            SubTabType.TARIFFS -> "Управление подписками"
            SubTabType.PAYMENT_REQUESTS -> "Запросы на подтверждение оплаты"
            SubTabType.PAYMENTS -> "Нераспознанные/проблемные платежи"
            SubTabType.ACTIVE_SUBSCRIBERS -> "Пользователи с активной подпиской"
            SubTabType.BLOCKED_USERS -> "Заблокированные аккаунты"
            SubTabType.TRIAL_USERS -> "Пользователи на пробном периоде"
        }

        recyclerView?.layoutManager = LinearLayoutManager(requireContext())

        when (tabType) {
            SubTabType.TARIFFS -> {
                loadTariffs(view)
                // Swipe actions for tariff items
                ItemTouchHelper(SwipeActionCallback(this))
                    .attachToRecyclerView(recyclerView)
                val fab = view.findViewById<FloatingActionButton>(R.id.tariffFab)
                fab?.visible()
                fab?.setOnClickListener(ClickActionListener(0, this))
            }
            SubTabType.PAYMENT_REQUESTS -> {
                loadPaymentRequests(view)
            }
            SubTabType.BLOCKED_USERS, SubTabType.TRIAL_USERS, SubTabType.ACTIVE_SUBSCRIBERS -> {
                loadUsers(view)
                // Blocked users: swipe RIGHT only; other user lists: swipe LEFT only
                val directions = if (tabType == SubTabType.BLOCKED_USERS) {
                    ItemTouchHelper.RIGHT
                } else {
                    ItemTouchHelper.LEFT
                }
                ItemTouchHelper(SwipeActionCallback(directions, this))
                    .attachToRecyclerView(recyclerView)
            }
            else -> {
                // PAYMENTS gets no loader: the progress bar and list are hidden, and the empty
                // text shows a placeholder containing the enum name.
                progress.gone()
                recyclerView?.gone()
                empty.visible()
                empty.text = "Данные \"${tabType}\" будут доступны позже"
            }
        }
    }

}
