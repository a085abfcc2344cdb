package builders

/** The alert dialog builder under the name the transfer wizard's account step takes it by. */
typealias AlertDialogBuilder = dialogs.AlertDialogBuilder
