/*
 * Dispatches a click by integer action code, casting target and payload to the types each code
 * expects. Each branch then opens a screen, edits a setting, starts a coroutine or shows a dialog.
 * The same class serves tag lists, backup rows, the transfer wizard's last page, admin and license
 * screens, the settings update prompt, the dialer and the contact editor. Any code without its own
 * branch, including 11, falls to the default branch. That branch plays a press-and-spring
 * animation and hands the ContactGroup payload to the adapter through ClickCallbackListener. A
 * target or payload of the wrong type fails with ClassCastException when the view is clicked.
 */
package app.handlers

import app.admin.AdminStatsFragment
import app.admin.AdminUser
import app.admin.ReloadAfterActionJob
import app.admin.SubscriptionsFragment
import app.admin.TariffData
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import animators.ClickCallbackListener
import app.ui.callbacks.ActionHandler
import app.draterix.BackupViewHolder
import app.draterix.MultiTypeAdapter
import app.draterix.TransferDoneFragment
import app.contacts.ContactRepository
import app.contacts2.ContactGroup
import app.contacts2.ContactTag
import app.contacts2.EmailEntry
import app.calls.DialKey
import app.calls.DialerFragment
import dialogs.AlertDialogBuilder
import app.groups.GroupsFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import license.LicenseStatusCoroutine
import license.Tariff
import ru.zenlalia.yasync.license.LicenseActivity
import ru.zenlalia.yasync.license.PaymentActivity
import ru.zenlalia.yasync.settings.SettingsActivity
import ru.zenlalia.yasync.ui.detail.ContactDetailActivity
import ru.zenlalia.yasync.ui.edit.ContactEditActivity
import ru.zenlalia.yasync.ui.tags.TagCloudActivity
import ru.zenlalia.yasync.ui.tags.TagContactsActivity
import ru.zenlalia.yasync.ui.wizard.TransferWizardActivity
import app.update.OtaManifest

/**
 * Holds the branch code, the object acted on, and one extra value per click, all fixed when the
 * listener is built.
 */
class PayloadClickListener(
    val action: Int,
    val target: Any,
    val payload: Any
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                val activity = target as TagCloudActivity
                val tag = payload as ContactTag
                val intent = Intent(activity, TagContactsActivity::class.java).apply {
                    putExtra("tag_name", tag.name)
                }
                activity.startActivity(intent)
            }

            1 -> {
                val adapter = target as MultiTypeAdapter
                val handler = adapter.callback as ActionHandler
                val holder = payload as BackupViewHolder
                // The holder's adapter position is read at click time, so a row that moved since
                // binding still maps to its current item in the adapter's list.
                val position = holder.bindingAdapterPosition
                handler.invoke(adapter.items[position])
            }

            2 -> {
                val fragment = target as TransferDoneFragment
                val accountBinding = fragment.binding!!
                val checkbox = accountBinding.excludeCheckBox as CheckBox
                // The account is excluded only when the checkbox is ticked and the wizard has both
                // a name and a type. The wizard closes in every case once this block ends.
                if (checkbox.isChecked) {
                    val activity = payload as TransferWizardActivity
                    val accName = activity.accountName
                    val accType = activity.accountType
                    if (accName != null && accType != null) {
                        // fails when the repository has not been initialised yet
                        fragment.repo
                        val context = fragment.requireContext()
                        // The stored set is copied into a new mutable set, so the set returned by
                        // SharedPreferences is never edited in place.
                        val st = ContactRepository.getExcludedAccounts(context).toMutableSet()
                        // The key is "type:name", so account "a@b" of type "t" is stored as
                        // "t:a@b"; adding an existing key leaves the set unchanged.
                        st.add("$accType:$accName")
                        fragment.repo
                        val context2 = fragment.requireContext()
                        // The grown set is written back to the same preferences file under the
                        // excluded_accounts key. apply saves it asynchronously.
                        context2.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE)
                            .edit()
                            .putStringSet("excluded_accounts", st)
                            .apply()
                    }
                }
                val activity2 = payload as TransferWizardActivity
                activity2.finish()
            }

            3 -> {
                val fragment = target as SubscriptionsFragment
                val tariff = payload as TariffData
                fragment.onTariffClick(tariff)
            }

            4 -> {
                val fragment = target as SubscriptionsFragment
                val scope = fragment.viewLifecycleOwner.lifecycleScope
                val user = payload as AdminUser
                // The coroutine lives in the fragment's view lifecycle scope, so it is cancelled
                // when that view is destroyed.
                scope.launch { ReloadAfterActionJob(fragment, user) }
            }

            5 -> {
                val fragment = target as AdminStatsFragment
                val root = payload as View
                fragment.onStatsViewClick(root)
            }

            6 -> {
                val button = target as Button
                // The button is disabled and relabelled before the coroutine starts, so further
                // taps do nothing while the check runs. The coroutine is given that same button.
                button.setEnabled(false)
                button.setText("Проверка...")
                val activity = payload as LicenseActivity
                activity.scope.launch { LicenseStatusCoroutine(activity, button).run() }
            }

            7 -> {
                @Suppress("UNCHECKED_CAST")
                val selectedTariff = target as Ref.ObjectRef<Any?>
                // Clearing the Ref.ObjectRef holder, of the same kind branch 8 reads, together
                // with hiding the status panel resets the tariff choice.
                selectedTariff.element = null
                val status = payload as LinearLayout
                status.setVisibility(View.GONE)
            }

            8 -> {
                // The holder may hold no tariff, and in that case the click does nothing.
                val tariff = (target as Ref.ObjectRef<*>).element as Tariff?
                if (tariff != null) {
                    val activity2 = payload as LicenseActivity
                    val email = activity2.licenseState().getUserEmail()
                    // Payment requires a signed-in email. A null or empty email shows a long toast
                    // instead of opening the payment screen.
                    if (email == null || email.length == 0) {
                        Toast.makeText(activity2, "\u26a0 Войдите в аккаунт Яндекс для оплаты подписки", Toast.LENGTH_LONG).show()
                    } else {
                        // The tariff's id, name, price and period in days travel to
                        // PaymentActivity as extras, along with the user's email.
                        val intent = Intent(activity2, PaymentActivity::class.java).apply {
                            putExtra("extra_tariff_id", tariff.id)
                            putExtra("extra_tariff_name", tariff.name)
                            putExtra("extra_tariff_price", tariff.price)
                            putExtra("extra_tariff_period", tariff.periodDays)
                            putExtra("extra_user_email", email)
                        }
                        activity2.startActivity(intent)
                    }
                }
            }

            9 -> {
                val activity = target as SettingsActivity
                val builder = AlertDialogBuilder(activity)
                val manifest = payload as OtaManifest
                // The dialog title is a formatted string resource filled with the manifest's
                // version.
                val msg = activity.getString(2131820718, manifest.version)
                val params = builder.params
                params.title = msg
                val message = StringBuilder()
                val rn = manifest.releaseNotes
                // Release notes that are null or blank are skipped. Otherwise they come first,
                // separated from the fixed closing text by a blank line.
                if (!rn.isNullOrBlank()) {
                    message.append(rn)
                    message.append("\n\n")
                }
                params.message = message.append(activity.getString(2131820717)).toString()
                // Confirming hands the manifest to DialogActionHandler code 5. The negative button
                // is given no listener.
                builder.setPositiveButton(activity.getString(2131820719), DialogActionHandler(5, activity, manifest))
                builder.setNegativeButton(activity.getString(2131820716), null)
                builder.show()
            }

            10 -> {
                val activity = target as ContactDetailActivity
                val email = payload as EmailEntry
                // An ACTION_SENDTO intent with a mailto URI targets apps that handle email
                // addresses, with the entry's address as the recipient.
                val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.address))
                activity.startActivity(emailIntent)
            }

            12 -> {
                val fragment = target as DialerFragment
                val dialKey = payload as DialKey
                val digit = dialKey.digit
                // The digit is appended to the typed buffer. The shown number is then refreshed
                // before a search is scheduled.
                fragment.typedDigits.append(digit)
                fragment.updateDigits()
                fragment.scheduleSearch()
            }

            13 -> {
                val activity = target as ContactEditActivity
                val tag = payload as String
                val editors = activity.tagEditors
                val values = ArrayList<String>()
                // Collects the trimmed, non-blank text of every tag editor. For example, editors
                // holding " work ", "" and "home" give [work, home].
                for (editor in editors) {
                    val text = editor.getText()
                    val str = text?.toString()
                    val trimmed = str?.trim()
                    if (trimmed != null && !trimmed.isBlank()) {
                        values.add(trimmed)
                    }
                }
                val currentTags = ArrayList(values)
                // remove drops only the first match. If the same tag sits in two editors, one copy
                // remains when the list is redrawn.
                currentTags.remove(tag)
                activity.showTags(currentTags)
            }

            14 -> {
                val fragment = target as GroupsFragment
                val ctx = fragment.requireContext()
                val tag = payload as ContactTag
                val intent = Intent(ctx, TagContactsActivity::class.java).apply {
                    putExtra("tag_name", tag.name)
                }
                fragment.startActivity(intent)
            }

            else -> {
                // The view shrinks to 94 percent over 80 ms. It then springs through 102 percent
                // back to full size over 200 ms with an overshoot interpolator, about 280 ms in
                // all.
                val scaleXDown = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.94f)
                val scaleYDown = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.94f)
                val scaleXSpring = ObjectAnimator.ofFloat(view, "scaleX", 0.94f, 1.02f, 1.0f)
                val scaleYSpring = ObjectAnimator.ofFloat(view, "scaleY", 0.94f, 1.02f, 1.0f)
                scaleXDown.setDuration(80L)
                scaleYDown.setDuration(80L)
                scaleXSpring.setDuration(200L)
                scaleYSpring.setDuration(200L)
                scaleXSpring.setInterpolator(OvershootInterpolator(2.0f))
                scaleYSpring.setInterpolator(OvershootInterpolator(2.0f))
                val downSet = AnimatorSet().apply { playTogether(scaleXDown, scaleYDown) }
                val springSet = AnimatorSet().apply { playTogether(scaleXSpring, scaleYSpring) }
                val setListener = AnimatorSet()
                val anims = arrayOf(downSet, springSet)
                setListener.playSequentially(*anims)
                val group = payload as ContactGroup
                val adapter = target as MultiTypeAdapter
                // The listener gets code 2 with the adapter and the group. It is attached before
                // start so it is in place for the whole animation.
                setListener.addListener(ClickCallbackListener(2, adapter, group))
                setListener.start()
            }
        }
    }
}
