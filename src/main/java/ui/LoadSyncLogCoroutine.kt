package ui

/** The sync log loader under the name the sync log screen takes it by. */
typealias LoadSyncLogCoroutine = app.settings.LoadSyncLogTask
