package app.dialogs

/** The alert dialog builder under the name the trash takes it by. */
typealias AlertDialogBuilder = dialogs.AlertDialogBuilder
