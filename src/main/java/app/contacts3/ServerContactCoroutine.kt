/*
 * Wraps a DrateRixClient and exposes its fetchCategories call as a suspend load.
 */
package app.contacts3

import draterix.DrateRixClient

class ServerContactCoroutine(private val source: DrateRixClient) {

    suspend fun load() = source.fetchCategories()
}
