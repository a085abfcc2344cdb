package app.contact.edit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import ru.zenlalia.yasync.ui.edit.ContactEditActivity

/** The editor's photo results: 0 a picked image, 1 a taken photo. */
class ContactResultCallback(private val activity: ContactEditActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val bitmap = when (kind) {
            // A null URI or stream, or an undecodable image, gives null and leaves the photo
            // unchanged.
            0 -> (result as Uri?)?.let { uri -> activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
            else -> result as Bitmap?
        }
        if (bitmap != null) activity.setPhoto(bitmap)
    }
}
