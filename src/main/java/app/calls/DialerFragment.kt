/*
 * Runs a T9-style dialer screen. Each digit typed on a generated keypad updates `typedDigits` and
 * schedules a debounced contact lookup. The lookup runs on a single background thread and posts
 * its results or a message back to the main thread. While no digits are typed, the screen shows
 * the recent-call history instead, loaded in pages whose offset is kept in `position`, `hasMore`
 * and `isLoading`. `binding` is non-null only between `onCreateView` and `onDestroyView`, so
 * callbacks that arrive late check it, and the current digits, before touching views. The fragment
 * also takes over the activity's FAB and, in landscape, hides and restores the app bar and bottom
 * navigation.
 */
package app.calls

import app.contacts2.CallLogGroup
import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.calllog.ContactCallHelper
import androidx.core.content.ContextCompat
import app.contacts.ContactRepository
import app.contacts4.ContactListAdapter
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.databinding.CallsBinding
import androidx.recyclerview.widget.ItemTouchHelper
import ru.zenlalia.yasync.ui.detail.ContactDetailActivity
import ru.zenlalia.yasync.ui.dialer.ContactCallHistoryActivity
import ru.zenlalia.yasync.R

class DialerFragment : Fragment() {
    companion object {
        /**
         * The order here is the order the buttons are added to `dialpadGrid`. `digit` is what a
         * press appends, `display` (when non-null) replaces it as the label, and `letters` appear
         * under the label only when non-empty. For example, "*" appends "*" but shows its
         * full-width form.
         */
        val dialKeys = listOf(
            DialKey("1", "", null),
            DialKey("2", "АБВГ ABC", null),
            DialKey("3", "ДЕЁЖЗ DEF", null),
            DialKey("4", "ИЙКЛ GHI", null),
            DialKey("5", "МНОП JKL", null),
            DialKey("6", "РСТУ MNO", null),
            DialKey("7", "ФХЦЧ PQRS", null),
            DialKey("8", "ШЩЪЫ TUV", null),
            DialKey("9", "ЬЭЮЯ WXYZ", null),
            DialKey("*", "", "＊"),
            DialKey("0", "+", null),
            DialKey("#", "", "＃")
        )

        // Collapses the dialpad container down to zero height and hides it afterwards.
        @JvmStatic
        fun animateHide(fragment: DialerFragment) {
            // `binding!!` throws if this runs after the view is destroyed, and a container that is
            // already GONE is left untouched.
            val binding = fragment.binding!!
            if (binding.dialpadContainer.visibility != View.GONE) {
                // Animates the height from its current pixel value down to 0 over 200 ms, leaving
                // the height at 0 afterwards.
                val animator = ValueAnimator.ofInt(fragment.binding!!.dialpadContainer.height, 0)
                animator.addUpdateListener { animation ->
                    val container = fragment.binding?.dialpadContainer ?: return@addUpdateListener
                    container.layoutParams.height = animation.animatedValue as Int
                    container.requestLayout()
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        fragment.binding?.dialpadContainer?.visibility = View.GONE
                    }
                })
                animator.duration = 200L
                animator.start()
            }
        }
    }

    /**
     * Holds the view binding; set in `onCreateView` and cleared in `onDestroyView`.
     */
    internal var binding: CallsBinding? = null
    /**
     * Both adapters are assigned in `onViewCreated`; `resetState` and the search posts use them,
     * so neither may run before it.
     */
    private lateinit var resultAdapter: ContactListAdapter
    internal lateinit var historyAdapter: CallListAdapter
    /**
     * `isLoading` blocks the scroll listener while a page is in flight, and `hasMore` turns false
     * after a page comes back empty.
     */
    internal var isLoading = false
    internal var hasMore = true

    /**
     * The current query; it is read on the executor thread by `SearchTask` to drop stale lookups.
     */
    internal val typedDigits = StringBuilder()
    private var contactStore: ContactRepository? = null
    internal var callLogStore: ContactCallHelper? = null

    /**
     * A single thread runs `cacheContacts` and every lookup one at a time, in submission order; it
     * is shut down in `onDestroy`.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Filled on the executor thread by `cacheContacts` with the empty-prefix result.
     */
    private var allContacts: List<Any> = emptyList()
    /**
     * `searchTask` is the pending debounced lookup and `searchDelay` its delay in milliseconds.
     */
    private var searchTask: Runnable? = null
    private val searchDelay = 120L

    /**
     * `performAppend` ignores key presses once this many characters are typed.
     */
    internal val maxDigits = 30

    /**
     * Mirrors the rows loaded so far; its size tells the scroll listener where the list ends.
     */
    internal val history = mutableListOf<CallLogGroup>()
    /**
     * On the local call-log-cleared broadcast, history reloads from offset 0, but only when no
     * digits are typed, because `resetState` returns early otherwise.
     */
    private val clearReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            resetState()
        }
    }

    private fun cacheContacts() {
        executor.execute {
            allContacts = contactStore?.findByNumberPrefix("") ?: emptyList()
        }
    }

    /**
     * Cancels any pending lookup, then either returns to history (empty query) or posts a new
     * lookup after 120 ms. Typing "2" then "3" within 120 ms removes the first task, so only "23"
     * is searched.
     */
    internal fun scheduleSearch() {
        searchTask?.let { mainHandler.removeCallbacks(it) }
        searchTask = null
        binding!!.callLogList.visibility = View.GONE
        val query = typedDigits.toString()
        if (query.isEmpty()) {
            binding!!.searchResultsList.visibility = View.GONE
            resetState()
            return
        }
        val task = SearchTask(query)
        searchTask = task
        mainHandler.postDelayed(task, searchDelay)
    }

    /**
     * The early return keeps a history reload from replacing search results while digits are
     * typed. Otherwise it restarts pagination, empties both `history` and the adapter, and loads
     * the first page.
     */
    internal fun resetState() {
        if (typedDigits.isNotEmpty()) return
        position = 0
        hasMore = true
        history.clear()
        historyAdapter.items.clear()
        historyAdapter.notifyDataSetChanged()
        binding?.callLogList?.visibility = View.VISIBLE
        binding?.messageText?.visibility = View.GONE
        loadRecentCalls()
    }

    private fun hideAppBar() {
        // Used in landscape: hides the app bar, removes the bottom navigation's coordinator
        // behavior and sets `fitsSystemWindows` on the coordinator. `onPause` and `hideDialpad`
        // put back a `ScrollingViewBehavior` and show the bar again.
        val appBar = activity?.findViewById<AppBarLayout>(R.id.appBarLayout) ?: return
        appBar.visibility = View.GONE
        val nav = activity?.findViewById<View>(R.id.bottom_navigation)
        if (nav != null) {
            val params = nav.layoutParams as? CoordinatorLayout.LayoutParams
            params?.setBehavior(null)
            nav.layoutParams = params
        }
        activity?.findViewById<View>(R.id.coordinator)?.apply {
            fitsSystemWindows = true
            requestLayout()
        }
    }

    internal fun isLandscape(): Boolean {
        return resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Offset of the next history page; each loaded page adds its size. After two pages of 20 rows
     * the next query uses offset 40.
     */
    internal var position = 0

    /**
     * Posted to the main handler after the debounce delay, it hands the lookup to the executor. It
     * compares `query` with `typedDigits` before the lookup and again in each post back, so an
     * outdated result is dropped.
     */
    private inner class SearchTask(val query: String) : Runnable {
        override fun run() {
            executor.execute {
                if (query != typedDigits.toString()) return@execute
                val contacts = contactStore?.findByNumberPrefix(query) ?: emptyList()

                // A one-digit query still runs the lookup, but its result is discarded and a "keep
                // typing" message is shown instead.
                if (query.length < 2) {
                    mainHandler.post {
                        // The digits may have changed during the lookup, so the message only shows
                        // if the query still matches what is typed, and the view is still there.
                        if (query == typedDigits.toString() && binding != null) showMessage("Продолжайте набирать...")
                    }
                    return@execute
                }

                // No matches replaces both lists with a "nothing found" message.
                if (contacts.isEmpty()) {
                    mainHandler.post {
                        if (query == typedDigits.toString() && binding != null) showMessage("Ничего не найдено")
                    }
                    return@execute
                }

                // Shows the result list and hides the message, only if the digits are unchanged
                // and the view still exists.
                mainHandler.post {
                    if (query != typedDigits.toString()) return@post
                    val views = binding ?: return@post
                    views.searchResultsList.visibility = View.VISIBLE
                    views.messageText.visibility = View.GONE
                    resultAdapter.updateItems(contacts)
                }
            }
        }

    }

    /**
     * At `maxDigits` characters, further presses change nothing and start no lookup.
     */
    private fun performAppend(key: String) {
        if (typedDigits.length < maxDigits) {
            typedDigits.append(key)
            updateDigits()
            scheduleSearch()
        }
    }

    /**
     * `isLoading` is set before the coroutine starts so scrolling cannot request the same offset
     * twice. The query runs on the view's lifecycle scope, and the page is merged on the main
     * thread. A null `callLogStore` yields an empty page, which sets `hasMore` to false.
     */
    internal fun loadRecentCalls() {
        isLoading = true
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val newItems = callLogStore?.queryRecentCalls(offset = position) ?: emptyList()
            mainHandler.post {
                isLoading = false
                hasMore = newItems.isNotEmpty()
                history.addAll(newItems)
                historyAdapter.addItems(newItems)
                position += newItems.size
            }
        }
    }

    /**
     * The clear and call buttons are shown only while at least one digit is typed.
     */
    internal fun updateDigits() {
        val text = typedDigits.toString()
        binding!!.digitsText.text = text
        binding!!.clearButton.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
        binding!!.callButton.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Hides both lists so the message stands alone.
     */
    private fun showMessage(message: String) {
        binding!!.searchResultsList.visibility = View.GONE
        binding!!.callLogList.visibility = View.GONE
        binding!!.messageText.visibility = View.VISIBLE
        binding!!.messageText.text = message
    }

    /**
     * Empties the digits and cancels the pending lookup, then shows the start hint. It does not
     * call `resetState`, so the history is not reloaded here.
     */
    fun resetInput() {
        typedDigits.clear()
        updateDigits()
        searchTask?.let { mainHandler.removeCallbacks(it) }
        searchTask = null
        showMessage("Начните набирать номер\nили имя в формате T9")
        // The hint stays up while the digits are empty; after 2.5 s the digit row is refreshed
        // again, unless the view has been destroyed by then.
        mainHandler.postDelayed({ if (binding != null) updateDigits() }, 2500)
    }

    /**
     * Inflates the layout and binds it; `binding` stays valid until `onDestroyView`.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_dialer, container, false)

        binding = CallsBinding.bind(view)
        return view
    }

    /**
     * The pending lookup and the broadcast receiver are dropped before `binding` is cleared. Work
     * still queued on the executor checks for a null binding when it posts back.
     */
    override fun onDestroyView() {
        searchTask?.let { mainHandler.removeCallbacks(it) }
        searchTask = null
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(clearReceiver)
        super.onDestroyView()
        binding = null
    }

    /**
     * The executor is shut down with the fragment rather than its view, because the view can be
     * recreated while the fragment lives. Tasks already queued still run.
     */
    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }

    /**
     * The FAB belongs to this page only while it is resumed. In landscape, the app bar and
     * navigation behavior removed by `hideAppBar` are restored.
     */
    override fun onPause() {
        super.onPause()
        getFab()?.visibility = View.GONE
        if (isLandscape()) {
            val appBar = activity?.findViewById<AppBarLayout>(R.id.appBarLayout)
            if (appBar != null) {
                appBar.visibility = View.VISIBLE
                val nav = activity?.findViewById<View>(R.id.bottom_navigation)
                if (nav != null) {
                    val params = nav.layoutParams as? CoordinatorLayout.LayoutParams
                    params?.setBehavior(AppBarLayout.ScrollingViewBehavior())
                    nav.layoutParams = params
                }
            }
        }
    }

    /**
     * Reloads the contact cache and the history on every resume (the history reload is skipped
     * while digits are typed). The FAB is shown only when the dialpad is collapsed.
     */
    override fun onResume() {
        super.onResume()
        cacheContacts()
        resetState()
        // The dialer's page takes the FAB for its dialpad while it is shown.
        getFab()?.setOnClickListener { showDialpad() }
        if (binding!!.dialpadContainer.visibility == View.GONE) {
            getFab()?.visibility = View.VISIBLE
        }
        if (isLandscape()) {
            hideAppBar()
        }
    }

    /**
     * Stores and the receiver are created first, then adapters and the keypad. `onResume` depends
     * on the adapters being set here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        contactStore = ContactRepository(requireContext())
        callLogStore = ContactCallHelper(requireContext())
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(clearReceiver, IntentFilter("com.example.yasync.CALL_LOG_CLEARED"))

        binding!!.searchResultsList.layoutManager = LinearLayoutManager(requireContext())

        binding!!.callLogList.layoutManager = LinearLayoutManager(requireContext())
        resultAdapter = ContactListAdapter(
            contacts = emptyList(),
            showCallButton = true,
            onItemClick = { contact ->
                startActivity(Intent(requireContext(), ContactDetailActivity::class.java).apply {
                    putExtra("raw_contact_id", contact.rawContactId)
                })
            },
            onPhoneClick = { callNumber(it.primaryPhone.orEmpty()) },
            onItemLongClick = { copyNumber(it.primaryPhone.orEmpty()) }
        )
        binding!!.searchResultsList.adapter = resultAdapter
        // Scrolling the results downward collapses the dialpad to give the list room.
        binding!!.searchResultsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && binding?.dialpadContainer?.visibility == View.VISIBLE) {
                    hideDialpad()
                }
            }
        })
        historyAdapter = CallListAdapter(
            items = mutableListOf(),
            onClick = { number, name ->
                startActivity(Intent(requireContext(), ContactCallHistoryActivity::class.java).apply {
                    putExtra("extra_number", number)
                })
            },
            onCall = { callNumber(it) },
            onCopy = { copyNumber(it) }
        )
        binding!!.callLogList.adapter = historyAdapter
        // Infinite scroll: once the last visible row reaches the last loaded one, the next page
        // loads. With 20 rows loaded, seeing row 19 triggers it, unless a load is running or the
        // last page was empty.
        binding!!.callLogList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (isLoading) return
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val last = layoutManager.findLastVisibleItemPosition()
                if (hasMore && last >= history.size - 1) {
                    loadRecentCalls()
                }
            }
        })

        // Swipes on call-log rows are handled by `SwipeCallback`, which receives this fragment.
        val swipeHandler = SwipeCallback(this)
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(binding!!.callLogList)

        val grid = binding!!.dialpadGrid
        // Clearing first keeps a recreated view from getting a second set of keys.
        grid.removeAllViews()

        val density = resources.displayMetrics.density
        for (key in dialKeys) {
            // Heights are in dp and converted to pixels: 72 dp at density 2.75 gives 198 px.
            val buttonHeight = if (isLandscape()) 52 else 72

            // Zero width with a column weight of 1 makes the columns share the grid width equally.
            val params = GridLayout.LayoutParams().apply {
                width = 0
                height = (buttonHeight * density).toInt()
                columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                val m = (4 * density).toInt()
                setMargins(m, m, m, m)
            }

            val button = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                layoutParams = params

                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 16 * density
                    colors = intArrayOf(
                        requireContext().getColor(R.color.dialpad_bg),
                        requireContext().getColor(R.color.dialpad_bg_bottom)
                    )
                    orientation = GradientDrawable.Orientation.TL_BR
                    val strokeW = (1 * density).toInt()
                    setStroke(strokeW, requireContext().getColor(R.color.dialpad_stroke))
                }
                elevation = 4 * density

                isClickable = true
                isFocusable = true
                val attrs = TypedValue()
                // The theme's borderless ripple is used as the foreground, so the gradient
                // background stays visible under the press effect.
                context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, attrs, true)
                foreground = context.getDrawable(attrs.resourceId)
            }

            button.addView(TextView(requireContext()).apply {
                text = key.display ?: key.digit
                textSize = 28f
                setTextColor(requireContext().getColor(R.color.dialpad_text))
                typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
                gravity = Gravity.CENTER
                setIncludeFontPadding(false)
            })

            if (key.letters.isNotEmpty()) {
                button.addView(TextView(requireContext()).apply {
                    text = key.letters
                    textSize = 8.5f
                    setTextColor(requireContext().getColor(R.color.dialpad_letters))
                    gravity = Gravity.CENTER
                    letterSpacing = 0.05f
                    setIncludeFontPadding(false)
                    val p = (1 * density).toInt()
                    setPadding(0, p, 0, 0)
                })
            }

            button.setOnClickListener { performAppend(key.digit) }
            // Returning false lets the click listener still fire; the scale-down is visual only.
            button.setOnTouchListener { v, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(80).start()
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        v.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
                }
                false
            }
            grid.addView(button)
        }

        // Deleting the last digit makes the query empty, so `scheduleSearch` switches back to the
        // history.
        binding!!.backspaceButton.setOnClickListener {
            if (typedDigits.isNotEmpty()) {
                typedDigits.deleteCharAt(typedDigits.length - 1)
                updateDigits()
                scheduleSearch()
            }
        }
        binding!!.hideDialpadButton.setOnClickListener { hideDialpad() }
        binding!!.clearButton.setOnClickListener { resetInput() }
        // A long press on clear copies the typed number instead of clearing it.
        binding!!.clearButton.setOnLongClickListener {
            copyNumber(typedDigits.toString())
            true
        }
        binding!!.callButton.setOnClickListener { callNumber(typedDigits.toString()) }
        binding!!.digitsText.setOnLongClickListener {
            copyNumber(typedDigits.toString())
            true
        }

        // One gesture detector serves the digit panel, digit text, backspace and message views,
        // and is also stored as the panel's tag.
        val gestureDetector = GestureDetector(requireContext(), GestureListener(this))
        val gestureTouchListener = View.OnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        binding!!.digitsPanel.tag = gestureDetector
        binding!!.digitsPanel.setOnTouchListener(gestureTouchListener)
        binding!!.digitsText.setOnTouchListener(gestureTouchListener)
        binding!!.backspaceButton.setOnTouchListener(gestureTouchListener)
        binding!!.messageText.setOnTouchListener(gestureTouchListener)
        // A clickable message view keeps receiving the rest of a touch sequence even when the
        // detector does not consume `ACTION_DOWN`.
        binding!!.messageText.setClickable(true)

        if (isLandscape()) {
            hideAppBar()
        }
    }

    /**
     * Shows the FAB and collapses the dialpad; in landscape it restores the app bar and navigation
     * behavior.
     */
    private fun hideDialpad() {
        getFab()?.visibility = View.VISIBLE

        animateHide(this)
        if (isLandscape()) {
            val appBar = activity?.findViewById<AppBarLayout>(R.id.appBarLayout)
            if (appBar != null) {
                appBar.visibility = View.VISIBLE
                val nav = activity?.findViewById<View>(R.id.bottom_navigation)
                if (nav != null) {
                    val params = nav.layoutParams as? CoordinatorLayout.LayoutParams
                    params?.setBehavior(AppBarLayout.ScrollingViewBehavior())
                    nav.layoutParams = params
                }
            }
        }
    }

    /**
     * The height is reset to `WRAP_CONTENT` because `animateHide` leaves it at 0.
     */
    private fun showDialpad() {
        getFab()?.visibility = View.GONE

        binding?.dialpadContainer?.apply {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            visibility = View.VISIBLE
            requestLayout()
        }
        if (isLandscape()) {
            hideAppBar()
        }
    }

    /**
     * Does nothing when detached from a context; a null or blank number only shows a toast saying
     * the contact has no phone number.
     */
    fun copyNumber(number: String?) {
        val ctx = context ?: return
        if (number.isNullOrBlank()) {
            Toast.makeText(ctx, "У контакта нет номера телефона", Toast.LENGTH_SHORT).show()
            return
        }
        val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Номер телефона", number))
        Toast.makeText(ctx, "Номер скопирован: $number", Toast.LENGTH_SHORT).show()
    }

    /**
     * With `CALL_PHONE` granted, the call is placed directly. Otherwise the system dialer opens
     * with the number filled in; no permission request is made here.
     */
    fun callNumber(number: String) {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            val callIntent = Intent(Intent.ACTION_CALL)
            callIntent.data = Uri.fromParts("tel", number, null)
            startActivity(callIntent)
        } else {
            val dialIntent = Intent(Intent.ACTION_DIAL)
            dialIntent.data = Uri.fromParts("tel", number, null)
            startActivity(dialIntent)
        }
    }

    /**
     * Returns null when the fragment is not attached to an activity.
     */
    internal fun getFab() = activity?.findViewById<FloatingActionButton>(R.id.fab)

    internal fun animateHide() = animateHide(this)
}
