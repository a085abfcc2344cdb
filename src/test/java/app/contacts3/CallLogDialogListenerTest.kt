package app.contacts3

import android.content.ContentValues
import android.content.DialogInterface
import android.os.Looper
import android.provider.CallLog
import app.contacts.ContactRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppTest
import ru.zenlalia.yasync.ui.ContactsMainActivity

@RunWith(RobolectricTestRunner::class)
class CallLogDialogListenerTest : AppTest() {
    /**
     * A do-nothing dialog, just enough to pass to onClick.
     */
    private val dialog = object : DialogInterface {
        override fun cancel() = Unit
        override fun dismiss() = Unit
    }

    @Test
    fun clearsTheCallLogAndRemovesDuplicateContacts() {
        val app = AppFixture.start()
        val repo = ContactRepository(app)
        repo.insertRawContact(AppFixture.contact("Анна", null, "111"))
        repo.insertRawContact(AppFixture.contact("Анна", null, "111", email = "a@ya.ru"))
        app.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply { put(CallLog.Calls.NUMBER, "111"); put(CallLog.Calls.DATE, 1L) })
        val activity = Robolectric.buildActivity(ContactsMainActivity::class.java).setup().get()

        // Choice 0 clears the call log before onClick returns, so the count is checked straight
        // away.
        CallLogDialogListener(activity, 0).onClick(dialog, 0)
        assertEquals(0, app.contentResolver.query(CallLog.Calls.CONTENT_URI, null, null, null, null)!!.use { it.count })

        // Choice 1 removes duplicates asynchronously. The loop runs the main looper until one
        // contact is left or five seconds pass.
        CallLogDialogListener(activity, 1).onClick(dialog, 0)
        val deadline = System.currentTimeMillis() + 5_000
        while (repo.getVisibleContacts(app).size > 1 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The survivor is the copy that has an email, the richer of the two.
        assertEquals(listOf("a@ya.ru"), repo.getVisibleContacts(app).map { repo.getEmail(it.rawContactId) })
    }
}
