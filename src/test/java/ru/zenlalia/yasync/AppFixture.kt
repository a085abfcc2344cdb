package ru.zenlalia.yasync

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import app.contacts2.ContactEditData
import app.contacts2.EmailEntry
import app.contacts2.PhoneEntry
import androidx.work.impl.WorkManagerImpl
import org.junit.After
import androidx.lifecycle.lifecycleScope
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.zenlalia.yasync.ui.ContactsMainActivity
import stubs.ContactsProviderStub

/** The app as a user has it: permissions granted, the app's account added, the providers there. */
object AppFixture {
    /**
     * Robolectric gives each test its own Application, so this is looked up on every use rather
     * than kept.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The activities the test opened; their coroutines are stopped when it ends. */
    val activities = mutableListOf<androidx.activity.ComponentActivity>()

    fun start(): Application {
        // A callback is added on every start, but each goes to that test's new Application, so
        // earlier activities must not stay listed.
        activities.clear()
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: android.app.Activity, state: android.os.Bundle?) {
                // Only ComponentActivity has a lifecycleScope, which stopApp cancels.
                if (activity is androidx.activity.ComponentActivity) activities += activity
            }
            override fun onActivityStarted(activity: android.app.Activity) = Unit
            override fun onActivityResumed(activity: android.app.Activity) = Unit
            override fun onActivityPaused(activity: android.app.Activity) = Unit
            override fun onActivityStopped(activity: android.app.Activity) = Unit
            override fun onActivitySaveInstanceState(activity: android.app.Activity, state: android.os.Bundle) = Unit
            override fun onActivityDestroyed(activity: android.app.Activity) = Unit
        })
        // Granting what the main screen asks for means no test meets a permission request.
        shadowOf(app).grantPermissions(*ContactsMainActivity.REQUIRED_PERMISSIONS)
        // The account type must match the one the tests look up through AccountManager.
        shadowOf(AccountManager.get(app)).addAccount(Account("user@yandex.ru", "ru.zenlalia.yasync"))
        // ContactRepository and the sync code need this provider registered before any contact is
        // written.
        ContactsProviderStub.register()
        return app
    }

    /**
     * Runs the main looper, its clock moving with real time, until [done] holds or [ms] pass (a
     * short moment when nothing is awaited), letting background work and delays land.
     */
    fun settle(ms: Long = 5_000, done: (() -> Boolean)? = null) {
        // With no [done], the wait is always 300 ms and [ms] is ignored; settle() is about 15
        // rounds of 20 ms plus 20 ms sleeps.
        val deadline = System.currentTimeMillis() + if (done == null) 300 else ms
        do {
            // idleFor moves the looper clock so posted delays come due, and the sleep gives
            // background threads real time to post their results.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        } while (done?.invoke() != true && System.currentTimeMillis() < deadline)
    }

    /** Lays out the screen that holds [view] on a 720×1280 display, as a frame would. */
    fun layout(view: android.view.View) {
        // Measuring the root lays out the whole window, so siblings take their real share of the
        // 720×1280.
        val root = view.rootView
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
    }

    /** Lays out the screen holding [list] and returns the row shown at [position]. */
    fun row(list: androidx.recyclerview.widget.RecyclerView, position: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        layout(list)
        // Rows outside the 1280 px height are not bound, and the !! fails the test there.
        return list.findViewHolderForAdapterPosition(position)!!
    }

    /** The text fields inside [view], in layout order. */
    fun inputs(view: android.view.View): List<android.widget.EditText> = when (view) {
        is android.widget.EditText -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { inputs(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the item at [position] of [dialog]'s list. */
    fun pick(dialog: androidx.appcompat.app.AlertDialog, position: Int) =
        dialog.listView.run { performItemClick(adapter.getView(position, null, this), position, 0) }

    /** Answers the camera that [activity] opened with a small photo. */
    fun takePhoto(activity: android.app.Activity) {
        // This takes the next activity started for a result; it fails if [activity] started none.
        val camera = shadowOf(activity).nextStartedActivityForResult
        // A bitmap under "data" is the small thumbnail a camera returns when no output file was
        // given.
        shadowOf(activity).receiveResult(camera.intent, android.app.Activity.RESULT_OK,
            android.content.Intent().putExtra("data", android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)))
    }

    /**
     * Every phone gets the same type with no label, and the email, if any, gets one type as well.
     */
    fun contact(given: String, family: String?, vararg phones: String, email: String? = null, tags: List<String> = emptyList(), favorite: Boolean = false) =
        ContactEditData(
            givenName = given, middleName = null, familyName = family,
            phones = phones.map { PhoneEntry(2, it, null, false) },
            emails = listOfNotNull(email?.let { EmailEntry(1, it, null, false) }),
            organization = null, addresses = emptyList(), websites = emptyList(), note = null, nickname = null,
            events = emptyList(), ims = emptyList(), relations = emptyList(), tags = tags, isFavorite = favorite,
        )
}

/** Each test gets a new App: Koin and WorkManager, which App starts, are stopped after it. */
abstract class AppTest {
    @After
    fun stopApp() {
        // A settings write runs its edit in the caller's coroutine: the test's screens stop theirs,
        // or the settings store, which outlives the test, would wait for them in later tests.
        AppFixture.activities.forEach { it.lifecycleScope.coroutineContext[kotlinx.coroutines.Job]?.cancel() }
        // Lets the cancellations and any pending posts run before Koin is stopped under them.
        AppFixture.settle()
        stopKoin()
        // Clears WorkManager's static instance so the next test's App can set up its own.
        WorkManagerImpl.setDelegate(null)
    }
}
