package app.dialog

/** Material's alert dialog builder under the name the admin screen takes it by. */
typealias AlertDialogBuilder = com.google.android.material.dialog.MaterialAlertDialogBuilder
