package app.update

import app.calllog.OtaManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.zenlalia.yasync.AppTest
import stubs.UpdateServerStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest : AppTest() {
    private val server = UpdateServerStub().start()

    @After
    fun stopServer() = server.stop()

    /**
     * The manifest carries a field the check does not use, so the minSdk refusal asserted below
     * also shows that the parse tolerates unknown keys.
     */
    private fun manifest(code: Int, minSdk: Int) = File(server.folder, "update.json")
        .writeText("""{"version":"0.2.$code","versionCode":$code,"apkUrl":"${server.url}/app.apk","minSdkVersion":$minSdk,"extra":1}""")

    @Test
    fun tooNewAndMissingManifests() = runBlocking {
        // minSdk 99 is above any SDK the test runs on, so even a higher versionCode must come back
        // as an error naming that level.
        manifest(400, minSdk = 99)
        assertTrue((checkForUpdates(OtaManager()) as UpdateError).message.contains("Android 99+"))
        // With the file gone, the stub answers 404, and the error must start with that status.
        File(server.folder, "update.json").delete()
        assertTrue((checkForUpdates(OtaManager()) as UpdateError).message.startsWith("HTTP 404"))
    }
}
