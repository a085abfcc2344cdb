package ru.zenlalia.yasync.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import ru.zenlalia.yasync.R

/** The views of activity_transfer_wizard: the toolbar and the pager of the steps. */
class ActivityTransferWizardBinding(val root: LinearLayout) {
    val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
    val pager: ViewPager2 = root.findViewById(R.id.pager)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityTransferWizardBinding(inflater.inflate(R.layout.activity_transfer_wizard, null, false) as LinearLayout)
    }
}
