package app.settings

import android.content.DialogInterface
import android.content.SharedPreferences
import android.widget.Toast
import ru.zenlalia.yasync.settings.SettingsActivity

/** A single-choice settings dialog: kind 0 saves the font scale, 1 the favourites grid columns. */
class DisplayChoiceListener(
    private val prefs: SharedPreferences,
    private val values: Any,
    private val activity: SettingsActivity,
    private val labels: Array<String>,
    private val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            // which indexes values, so values and labels must share length and order; kind 0 needs
            // a FloatArray, any other kind an IntArray.
            0 -> prefs.edit().putFloat("font_scale", (values as FloatArray)[which]).apply()
            else -> prefs.edit().putInt("favorites_grid_columns", (values as IntArray)[which]).apply()
        }
        Toast.makeText(activity, labels[which], Toast.LENGTH_SHORT).show()
        // The choice takes effect on the first tap, with no confirm step.
        dialog.dismiss()
    }
}
