package ru.zenlalia.yasync

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import app.contacts2.ContactEditData
import app.contacts2.EmailEntry
import app.contacts2.PhoneEntry
import androidx.work.impl.WorkManagerImpl
import org.junit.After
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.zenlalia.yasync.ui.ContactsMainActivity
import stubs.ContactsProviderStub

/** The app as a user has it: permissions granted, the app's account added, the providers there. */
object AppFixture {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun start(): Application {
        shadowOf(app).grantPermissions(*ContactsMainActivity.REQUIRED_PERMISSIONS)
        shadowOf(AccountManager.get(app)).addAccount(Account("user@yandex.ru", "ru.zenlalia.yasync"))
        ContactsProviderStub.register()
        return app
    }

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
        stopKoin()
        WorkManagerImpl.setDelegate(null)
    }
}
