package result

import androidx.activity.result.ActivityResultLauncher

/** A launcher of an activity for a result. */
typealias ActivityLauncher<I> = ActivityResultLauncher<I>
