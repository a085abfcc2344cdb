package app.calllog

import android.content.ContentValues
import android.provider.CallLog
import app.contacts.ContactRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppTest

@RunWith(RobolectricTestRunner::class)
class ContactCallHelperTest : AppTest() {
    @Test
    fun callsAreGroupedByNumberNewestFirstAndPaged() {
        val app = AppFixture.start()
        val anna = ContactRepository(app).insertRawContact(AppFixture.contact("Анна", null, "+79120001122"))
        fun call(number: String, date: Long, type: Int) = app.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
            put(CallLog.Calls.NUMBER, number); put(CallLog.Calls.DATE, date); put(CallLog.Calls.DURATION, 10); put(CallLog.Calls.TYPE, type)
        })
        call("+79120001122", 100, CallLog.Calls.INCOMING_TYPE)
        call("+70000000000", 200, CallLog.Calls.MISSED_TYPE)
        // Calls at 100 and 300 from one number collapse into one entry: totalCalls 2, latest type
        // outgoing. It sorts first as the newest, so limit 1 returns it.
        call("+79120001122", 300, CallLog.Calls.OUTGOING_TYPE)
        val helper = ContactCallHelper(app)
        val first = helper.queryRecentCalls(offset = 0, limit = 1).single()
        assertEquals(listOf("+79120001122", "Анна", 2, CallLog.Calls.OUTGOING_TYPE, anna), listOf(first.number, first.name, first.totalCalls, first.latestType, first.rawContactId))
        // Offset 1 gives the second group, the number with no contact. Offset 2 is past both
        // groups and gives nothing.
        assertEquals(listOf("+70000000000"), helper.queryRecentCalls(offset = 1).map { it.number })
        assertEquals(emptyList<String>(), helper.queryRecentCalls(offset = 2).map { it.number })
    }
}
