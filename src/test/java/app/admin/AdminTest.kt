package app.admin

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppFixture.settle
import ru.zenlalia.yasync.AppTest
import ru.zenlalia.yasync.R
import ru.zenlalia.yasync.admin.AdminActivity
import stubs.LicenseServerStub

@RunWith(RobolectricTestRunner::class)
class AdminTest : AppTest() {
    private val app = AppFixture.start()
    /**
     * Users get ids 1 to 3 with statuses active, blocked and trial, all registered within one
     * week. There is one tariff, id 1, at 19900 kopecks. Two pending requests, 11 and 12, belong
     * to users 2 and 3.
     */
    private val server = LicenseServerStub().start().apply {
        listOf("anna" to "active", "boris" to "blocked", "vera" to "trial").forEachIndexed { i, (name, status) ->
            users += JSONObject().put("id", i + 1).put("email", "$name@yandex.ru").put("displayName", name).put("status", status)
                .put("registeredAt", "2026-12-0${i + 1}").put("lastCheckAt", JSONObject.NULL).put("tariffId", JSONObject.NULL)
        }
        tariffs += JSONObject().put("id", 1).put("name", "Месяц").put("priceKopecks", 19900).put("periodDays", 30).put("isActive", true)
        // users[user - 1] because the ids start at 1 while list indexes start at 0.
        listOf(11 to 2, 12 to 3).forEach { (id, user) ->
            paymentRequests += JSONObject().put("id", id).put("userId", user).put("tariffId", 1).put("tariffName", "Месяц")
                .put("email", users[user - 1].getString("email")).put("status", "pending").put("amountKopecks", 19900).put("createdAt", "2026-12-10")
        }
    }

    @After
    fun stopServer() = server.stop()

    private fun tab(type: SubTabType): SubscriptionsFragment {
        val activity = Robolectric.buildActivity(AdminActivity::class.java).setup().get()
        val fragment = SubscriptionsFragment().apply { arguments = Bundle().apply { putString("tab_type", type.name) } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The first load is asynchronous, so the fragment is returned only once rows have arrived.
        settle { (fragment.recyclerView?.adapter?.itemCount ?: 0) > 0 }
        return fragment
    }

    /** The list's row count once the reload after a save has shown [rows] rows, or after five seconds. */
    private fun SubscriptionsFragment.reload(rows: Int): Int {
        val count = { recyclerView!!.adapter!!.itemCount }
        settle { count() == rows }
        return count()
    }

    private fun SubscriptionsFragment.row(position: Int) = AppFixture.row(recyclerView!!, position)

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun pressOk() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    @Test
    fun statisticsCountTheServersUsersAndTheirWeeks() {
        val activity = Robolectric.buildActivity(AdminActivity::class.java).setup().get()
        // Statistics load from the server asynchronously, so the test waits for the total to show
        // all three users.
        settle { activity.findViewById<TextView>(R.id.tv_stat_total)?.text?.endsWith("3") == true }
        assertEquals("Всего пользователей: 3", activity.findViewById<TextView>(R.id.tv_stat_total).text)
        assertEquals("🔴 Заблокировано: 1", activity.findViewById<TextView>(R.id.tv_stat_blocked).text)
        val week = AppFixture.row(activity.findViewById(R.id.rv_week_stat), 0) as WeekBarViewHolder
        // All three registrations fall in one week, giving a single bar with count 3.
        assertEquals("30.11" to "3", week.weekView.text.toString() to week.countView.text.toString())
    }

    @Test
    fun tariffsAreCreatedEditedAndArchived() {
        val fragment = tab(SubTabType.TARIFFS)
        fragment.requireView().findViewById<View>(R.id.tariffFab).performClick()
        dialog().findViewById<EditText>(R.id.subDialogName)!!.setText("Год")
        // The price is typed in rubles and stored in kopecks: 999 × 100 = 99900.
        dialog().findViewById<EditText>(R.id.subDialogPrice)!!.setText("999")
        dialog().findViewById<EditText>(R.id.subDialogTrialDays)!!.setText("365")
        pressOk()
        assertEquals(listOf("Месяц", "Год"), server.tariffs.map { it.getString("name") })
        assertEquals(99900, server.tariffs[1].getInt("priceKopecks"))
        assertEquals(2, fragment.reload(2))
        fragment.row(0).itemView.performClick()
        assertEquals("Месяц", dialog().findViewById<EditText>(R.id.subDialogName)!!.text.toString())
        dialog().findViewById<EditText>(R.id.subDialogName)!!.setText("Месяц+")
        pressOk()
        assertEquals("Месяц+", server.tariffs[0].getString("name"))
        // The save reloads the list; the swipe below works on the reloaded rows.
        settle { (fragment.row(0) as SubscriptionViewHolder).titleView.text == "Месяц+" }
        // A left swipe on the new tariff archives it. It turns inactive on the server and leaves
        // the list, so one row remains.
        SwipeActionCallback(fragment).onSwiped(fragment.row(1), ItemTouchHelper.LEFT)
        settle { fragment.recyclerView!!.adapter!!.itemCount == 1 }
        assertFalse(server.tariffs[1].getBoolean("isActive"))
        assertEquals(1, fragment.recyclerView!!.adapter!!.itemCount)
        // Starts at -1 so that a change at position 0 can be told apart from no change at all.
        var redrawn = -1
        fragment.recyclerView!!.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { redrawn = positionStart }
        })
        // With tariff 1 already inactive on the server, the swipe must redraw its row in place (a
        // change at position 0) and keep the count at 1 rather than remove the row.
        server.tariffs[0].put("isActive", false)
        SwipeActionCallback(fragment).onSwiped(fragment.row(0), ItemTouchHelper.LEFT)
        settle { redrawn == 0 }
        assertEquals(0, redrawn)
        assertEquals(1, fragment.recyclerView!!.adapter!!.itemCount)
    }

    @Test
    fun paymentRequestsAreApprovedInTwoStepsOrRejectedWithAReason() {
        val fragment = tab(SubTabType.PAYMENT_REQUESTS)
        fragment.row(0).itemView.performClick()
        // Approval takes two confirmations. The first OK leads to a second dialog, and only the
        // second OK approves. Afterwards user 2 is active.
        pressOk()
        pressOk()
        assertEquals("approved", server.paymentRequests[0].getString("status"))
        assertEquals("active", server.users[1].getString("status"))
        fragment.row(0).itemView.performClick()
        // The negative button starts a rejection rather than cancelling. The following OK sends
        // the default comment.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        settle()
        pressOk()
        assertEquals("rejected", server.paymentRequests[1].getString("status"))
        assertEquals("Отклонено администратором", server.paymentRequests[1].getString("comment"))
    }

    @Test
    fun leavingWhileAnApprovalIsUnderwayEndsItQuietly() {
        val fragment = tab(SubTabType.PAYMENT_REQUESTS)
        var crash: Throwable? = null
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Records any exception thrown on this thread instead of letting it end the run. The old
        // handler is put back in finally for later tests.
        thread.setUncaughtExceptionHandler { _, e -> crash = e }
        try {
            fragment.row(0).itemView.performClick()
            pressOk()
            // The server answers only once the screen is gone.
            synchronized(server) {
                dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                // Lets the click's request start before the fragment is removed, so the reply
                // arrives for a fragment that is already gone.
                shadowOf(Looper.getMainLooper()).idle()
                fragment.parentFragmentManager.beginTransaction().remove(fragment).commitNow()
            }
            settle { server.paymentRequests[0].getString("status") == "approved" }
            // After the approval reaches the server, this drains the callbacks still queued for
            // the removed fragment.
            settle()
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        // None of those late callbacks may have thrown.
        assertNull(crash)
    }

    @Test
    fun theUnclearPaymentsTabSaysItsDataComesLater() {
        val fragment = tab(SubTabType.PAYMENTS)
        assertEquals("Данные \"PAYMENTS\" будут доступны позже", fragment.requireView().findViewById<TextView>(R.id.subEmpty).text)
    }

    @Test
    fun usersAreBlockedUndoneAndUnblockedBySwipes() {
        val active = tab(SubTabType.ACTIVE_SUBSCRIBERS)
        // Only user 1 counts as an active subscriber; the trial user does not appear here.
        assertEquals(1, active.recyclerView!!.adapter!!.itemCount)
        SwipeActionCallback(ItemTouchHelper.LEFT, active).onSwiped(active.row(0), ItemTouchHelper.LEFT)
        settle { server.users[0].getString("status") == "blocked" }
        assertEquals("blocked", server.users[0].getString("status"))
        // The snackbar's action undoes the block that the swipe just made.
        active.requireActivity().findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        settle { server.users[0].getString("status") == "active" }
        assertEquals("active", server.users[0].getString("status"))
        val blocked = tab(SubTabType.BLOCKED_USERS)
        // After the undo, user 2 is the only blocked user, so row 0 is user 2 and a right swipe
        // unblocks them.
        SwipeActionCallback(ItemTouchHelper.RIGHT, blocked).onSwiped(blocked.row(0), ItemTouchHelper.RIGHT)
        settle { server.users[1].getString("status") == "active" }
        assertEquals("active", server.users[1].getString("status"))
    }
}
