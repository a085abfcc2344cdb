package dialogs

/** The alert dialog builder under the name the update offer takes it by. */
typealias StyledDialogBuilder = AlertDialogBuilder
