package app.settings

/** The stored theme values; AppSettings.appTheme holds one of them. */
object AppTheme {
    const val LIGHT = "light"
    const val DARK = "dark"
    /**
     * Must equal the appTheme default in AppSettings, which is "system".
     */
    const val SYSTEM = "system"
}
