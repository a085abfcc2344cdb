package app.admin

/** Чистый API — без UI. Возврат true/false */
suspend fun UnblockUserRequest(sf: SubscriptionsFragment, user: AdminUser): Boolean {
    // Throws if api is null; the result of unblockUser is returned unchanged.
    return sf.api!!.unblockUser(user.email)
}
