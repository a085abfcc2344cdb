/*
 * Update result holding a newer manifest whose minimum SDK the device meets.
 */
package app.update

data class UpdateAvailable(val manifest: OtaManifest) : UpdateResult() {
    override fun toString(): String = "Available(manifest=$manifest)"
}
