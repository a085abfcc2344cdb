package app

/**
 * Base URLs of the outside services, read here and nowhere else. Each defaults to the address the
 * code names; a system property of the same key points it elsewhere (the tests and the start
 * command point it at the stand-ins of stubs/ on this machine).
 */
object Endpoints {
    /**
     * Getters read the property on every access, so a value set after startup still applies; a set
     * property always wins over the default.
     */
    val disk: String get() = url("yasync.disk.url", "https://cloud-api.yandex.net")

    val contacts: String get() = url("yasync.contacts.url", "https://carddav.yandex.ru")

    val admin: String get() = url("yasync.admin.url", "https://dev.license-server.example/app/license")

    val oauth: String get() = url("yasync.oauth.url", "https://oauth.yandex.ru")

    val login: String get() = url("yasync.login.url", "https://login.yandex.ru")

    val license: String get() = url("yasync.license.url", "https://dev.license-host.example/app/license")

    val updates: String get() = url("yasync.updates.url", "https://updates.example/ota")

    private fun url(key: String, default: String): String = System.getProperty(key) ?: default
}
