/*
 * Sends one tariff to the admin API, either updating an existing one or creating a new one, then
 * reloads the fragment's tariff list. The JSON body is built and the request is made on
 * Dispatchers.IO, while the toasts and the reload run back on the caller's dispatcher. Any failure
 * other than cancellation becomes an error toast and skips the reload.
 */
package app.admin

/** Coroutine: save a tariff via API */
internal class SaveTariffJob(
    private val isUpdate: Boolean,
    private val fragment: SubscriptionsFragment,
    private val tariff: app.admin.TariffData,
) {
    suspend operator fun invoke() {
        try {
            // Update and create send the same fields, except that update also sends tariffId to
            // identify the tariff being changed.
            if (isUpdate) {
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    val body = org.json.JSONObject().apply {
                        put("tariffId", tariff.id)
                        put("name", tariff.name)
                        put("description", tariff.description)
                        put("priceKopecks", tariff.priceKopecks)
                        put("isSubscription", tariff.isSubscription)
                        put("periodDays", tariff.periodDays)
                        put("features", tariff.features)
                        put("maxContacts", tariff.maxContacts)
                        put("syncIntervalMinutes", tariff.syncIntervalMinutes)
                        // The optional discount and grace fields are put only when non-null, so a
                        // null leaves the key out of the body.
                        tariff.discountPriceKopecks?.let { put("discountPriceKopecks", it) }
                        tariff.discountMonths?.let { put("discountMonths", it) }
                        tariff.gracePeriodDays?.let { put("gracePeriodDays", it) }
                    }
                    // Only an exception from this call stops the success toast below, since the
                    // block's Boolean value is not read afterwards.
                    val resp = fragment.getApi().callAdminApi("adminUpdateTariff", body)
                    resp.trim() == "true"
                }
                android.widget.Toast.makeText(fragment.requireContext(),
                    "Подписка обновлена", android.widget.Toast.LENGTH_SHORT).show()
            } else {
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    val body = org.json.JSONObject().apply {
                        put("name", tariff.name)
                        put("description", tariff.description)
                        put("priceKopecks", tariff.priceKopecks)
                        put("isSubscription", tariff.isSubscription)
                        put("periodDays", tariff.periodDays)
                        put("features", tariff.features)
                        put("maxContacts", tariff.maxContacts)
                        put("syncIntervalMinutes", tariff.syncIntervalMinutes)
                        tariff.discountPriceKopecks?.let { put("discountPriceKopecks", it) }
                        tariff.discountMonths?.let { put("discountMonths", it) }
                        tariff.gracePeriodDays?.let { put("gracePeriodDays", it) }
                    }
                    val resp = fragment.getApi().callAdminApi("adminCreateTariff", body)
                    // The create response must be a JSON object with an integer id. Otherwise a
                    // JSONException lands in the catch and shows an error toast instead of the
                    // success one.
                    val json = org.json.JSONObject(resp)
                    json.getInt("id")
                }
                android.widget.Toast.makeText(fragment.requireContext(),
                    "Подписка создана", android.widget.Toast.LENGTH_SHORT).show()
            }
            fragment.loadTariffs(fragment.requireView())
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown so the lifecycle scope can stop this job; the generic catch
            // below would otherwise swallow it.
            throw e
        } catch (e: Exception) {
            android.widget.Toast.makeText(fragment.requireContext(),
                "Ошибка: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
