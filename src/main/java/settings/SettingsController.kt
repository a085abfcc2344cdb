package settings

/** The settings controller under the package name the DI and the groups tab import it from. */
typealias SettingsController = app.settings.SettingsController
