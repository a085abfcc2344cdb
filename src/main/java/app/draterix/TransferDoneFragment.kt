/*
 * Shows the closing summary of a contact migration. When the view is created, it reads counters
 * from the hosting TransferWizardActivity and builds a multi-line text from them. Most count lines
 * appear only when their count is above zero. The text goes into the binding's summary view, and
 * the button gets a PayloadClickListener built with this fragment and the activity. The binding
 * exists only between onCreateView and onDestroyView, so onViewCreated can unwrap it.
 */
package app.draterix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.calllog.ExcludeAccountBinding
import app.handlers.PayloadClickListener
import ru.zenlalia.yasync.R
import app.contacts.ContactRepository
import ru.zenlalia.yasync.ui.wizard.TransferWizardActivity

class TransferDoneFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no views after they
     * are destroyed.
     */
    var _binding: ExcludeAccountBinding? = null
    val binding: ExcludeAccountBinding?
        get() = _binding
    lateinit var repo: ContactRepository

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_transfer_done, container, false)
        _binding = ExcludeAccountBinding.bind(view)
        return view
    }

    override fun onDestroyView() { super.onDestroyView(); _binding = null }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        repo = ContactRepository(requireContext())
        // The cast throws if the fragment is placed in any other activity.
        val activity  = this.activity as TransferWizardActivity
        val total     = activity.selectedContacts.size
        val uploaded  = activity.uploadedCount
        val newCount  = activity.copiedCount
        val exists    = activity.existingCount
        val errors    = activity.failedCount
        val dupes     = activity.duplicatesRemoved

        val binding = binding!!

        binding.title.text = "✅ Миграция завершена"

        // At most one of the three status branches is chosen. For example, uploaded 0, newCount 5
        // and errors 0 gives the "next sync" line. Uploaded 0, newCount 0 and exists 3 gives the
        // "all already there" line. With newCount 5 and errors 2, none of the three is chosen, and
        // only the error line follows.
        val summary = buildString {
            append("📋 Выбрано контактов: $total\n")
            if (newCount > 0) append("📥 Скопировано новых: $newCount\n")
            if (exists > 0)   append("⏭ Уже были в аккаунте: $exists\n")
            if (dupes > 0)    append("🧹 Удалено дубликатов: $dupes\n")
            append("\n")
            if (uploaded > 0) {
                append("☁️ Загружено на Яндекс: $uploaded\n")
                append("✅ Контакты доступны в Яндекс.Почта → Контакты\n")
            } else if (newCount > 0 && errors == 0) {
                append("☁️ Контакты будут загружены при следующей синхронизации\n")
            } else if (newCount == 0 && exists > 0) {
                append("☁️ Все контакты уже в Яндекс\n")
            }
            if (errors > 0) append("⚠️ Не загружено: $errors (загрузятся при синхронизации)\n")
            if (activity.taggedCount > 0) {
                append("\n🏷 Обогащено тегами: ${activity.taggedCount} контактов\n")
                append("Группы Google → теги Яндекс")
            }
        }

        // trim drops the trailing newline of the last append. It also drops the blank separator
        // line when nothing was appended after it.
        binding.summaryText.text = summary.trim()

        binding.button.setOnClickListener(PayloadClickListener(2, this, activity))
    }
}
