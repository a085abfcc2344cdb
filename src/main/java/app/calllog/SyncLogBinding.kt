package app.calllog

import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar

/** The views of activity_sync_log that the sync log screen uses. */
class SyncLogBinding(val root: LinearLayout, val toolbar: MaterialToolbar, val textLog: TextView, val flags: Int)
