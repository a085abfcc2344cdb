package ru.zenlalia.yasync.ui.wizard

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.draterix.AccountPickerFragment
import app.draterix.TransferDoneFragment
import app.draterix.TransferFragment
import app.draterix.TransferStep3Fragment
import app.handlers.ActionClickListener
import ru.zenlalia.yasync.databinding.ActivityTransferWizardBinding

/** Moves another account's contacts into the app's account: account, contacts, migration, summary. */
class TransferWizardActivity : AppCompatActivity() {
    lateinit var binding: ActivityTransferWizardBinding
    var accountName: String? = null
    var accountType: String? = null
    var selectedContacts: List<Long> = emptyList()
    var uploadedCount = 0
    var copiedCount = 0
    var existingCount = 0
    var failedCount = 0
    var duplicatesRemoved = 0
    var taggedCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTransferWizardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Swiping is off, so the pages move only through showNextStep and showPreviousStep.
        binding.pager.isUserInputEnabled = false
        binding.pager.adapter = object : FragmentStateAdapter(this) {
            // There are four fixed steps. Any position past 2 gives the summary page.
            override fun getItemCount() = 4
            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> AccountPickerFragment()
                1 -> TransferFragment()
                2 -> TransferStep3Fragment()
                else -> TransferDoneFragment()
            }
        }
        val back = ActionClickListener(5, this)
        binding.toolbar.setNavigationOnClickListener(back)
        // System back goes through the same listener as the toolbar arrow. Because the callback is
        // enabled from the start, back never falls through to finishing the activity by default.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = back.onClick(null)
        })
    }

    fun showNextStep() {
        // false jumps without animation. ViewPager2 clamps the index to the page range, so
        // stepping past either end stays on the edge page.
        binding.pager.setCurrentItem(binding.pager.currentItem + 1, false)
    }

    fun showPreviousStep() {
        binding.pager.setCurrentItem(binding.pager.currentItem - 1, false)
    }
}
