package app.groups

import android.Manifest
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import androidx.core.graphics.toColorInt
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.auth.SecureTokenStore
import com.google.android.material.chip.Chip
import app.contacts.ContactRepository
import databinding.GroupsBinding
import app.handlers.PayloadClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import license.LicenseManager
import org.json.JSONArray
import org.koin.java.KoinJavaComponent
import androidx.core.content.PermissionChecker
import app.settings.SettingsController
import app.contacts2.ContactGroup
import app.contacts2.ContactTag
import app.ui.callbacks.ActionHandler

/**
 * Фрагмент "Группы" — работает в одном из двух режимов:
 *
 * 1. Режим тегов (настройка равна "tags"):
 *    Облако тегов (Chip Cloud) — анимации появления, цветовое кодирование.
 *
 * 2. Режим групп (любое другое значение настройки):
 *    Список групп контактов в RecyclerView.
 *
 * Иконка FAB:
 *  - В режиме тегов: иконка списка (ic_menu_agenda), подпись "Показать группы".
 *  - В режиме групп: иконка ic_menu_sort_by_size, подпись "Показать теги".
 *
 * Без активной лицензии вместо содержимого показывается экран блокировки.
 */
class GroupsFragment : Fragment() {
    /**
     * The binding is non-null only between onCreateView and onDestroyView, because the fragment
     * can outlive its view.
     */
    @JvmField internal var _binding: GroupsBinding? = null
    private var tagRepository: ContactRepository? = null
    @JvmField internal var tagMode: Boolean = false

    internal val binding: GroupsBinding get() = _binding!!
    internal val repo: ContactRepository get() = tagRepository!!
    private var loadJob: Job? = null

    // Цвета для облака тегов — используются циклически
    private val chipColors = intArrayOf(
        "#6C63FF".toColorInt(),
        "#FF6584".toColorInt(),
        "#43e97b".toColorInt(),
        "#4facfe".toColorInt(),
        "#fa709a".toColorInt(),
        "#a18cd1".toColorInt(),
        "#f6d365".toColorInt(),
        "#00c6fb".toColorInt(),
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflate = GroupsBinding.inflate(inflater, container, false)
        _binding = inflate
        return inflate.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view hierarchy is gone at this point. Dropping the binding releases it, and it is
        // what makes the null checks below return.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        refreshContent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tagRepository = ContactRepository(requireContext())

        val settingsController = SettingsController(requireContext(), SecureTokenStore(requireContext()))

        // Определяем текущий режим: "tags" = облако тегов, всё остальное = список групп
        this.tagMode = "tags" == runBlocking { settingsController.getGroupType() }

        // Настраиваем RecyclerView для режима списка групп
        val layoutManager = GridLayoutManager(requireContext(), 2)
        // The group list is laid out as a grid with two columns.
        binding.tagRecycler.setLayoutManager(layoutManager)

        // Обработчик кнопки FAB
        binding.actionFab.setOnClickListener(TagMenuClickListener(this, 0))

        // The first refresh happens here once the mode is known. The onResume call then repeats it
        // and cancels this load.
        refreshContent()
    }

    /**
     * Обновляет отображаемое содержимое вкладки в соответствии с текущим режимом:
     *
     * Без лицензии:
     *  - Показывается экран блокировки, список, облако тегов и FAB скрыты
     *
     * Режим тегов:
     *  - Облако тегов (ChipGroup) — сразу строится из кеша, затем загружается в фоне
     *  - FAB — показывает иконку списка
     *
     * Режим групп (только при разрешении READ_CONTACTS):
     *  - Список групп (RecyclerView), загружается в фоне
     *  - FAB — показывает иконку тегов
     */
    fun refreshContent() {
        val licenseManager = KoinJavaComponent.get<LicenseManager>(LicenseManager::class.java)
        // This check runs on every refresh, including onResume. A licence that lapses while the
        // app is in the background shows the lock screen on return.
        if (!licenseManager.isActive()) {
            _binding?.let {
                it.tagRecycler.setVisibility(View.GONE)
                it.cloudScroll.setVisibility(View.GONE)
                it.lockedLayout.setVisibility(View.VISIBLE)
                it.lockIcon.setText("🔒")
                it.lockTitle.setText("Требуется подписка")
                it.lockMessage.setText("Для отображения контактов в виде групп и облака тегов необходима активная лицензия.\n\nОткройте Настройки → Лицензия для оформления подписки.")
                it.actionFab.setVisibility(View.GONE)
            }
            return
        }
        // Both onViewCreated and onResume call this, so a load already in flight is cancelled
        // first. Only the newest load then writes into the view.
        loadJob?.cancel()
        val b = binding  // ← один раз, вне корутин

        if (tagMode) {
            b.tagRecycler.setVisibility(View.GONE)
            b.lockedLayout.setVisibility(View.GONE)
            if (!isAdded || context == null) return

            b.tagRecycler.setVisibility(View.GONE)
            b.cloudScroll.visibility = View.VISIBLE
            b.actionFab.visibility = View.VISIBLE
            b.actionFab.setImageResource(android.R.drawable.ic_menu_agenda)
            b.actionFab.contentDescription = "Показать группы"

            // Cached data is drawn at once so the cloud is not empty while loading. The same
            // snapshot goes to loadTagCloud for comparison with the fresh data.
            var cached: CachedTagCloud? = null
            try {
                val prefs = requireContext().getSharedPreferences("tag_cloud_cache", Context.MODE_PRIVATE)
                val tagsJson = prefs.getString("tags_json", null)
                if (tagsJson != null) {
                    val tags = JSONArray(tagsJson)
                    val tagList = buildList {
                        for (i in 0 until tags.length()) {
                            val obj = tags.getJSONObject(i)
                            add(ContactTag(obj.getString("name"), obj.getInt("count")))
                        }
                    }
                    // Missing counts read as 0, and then the "Без тегов" chip is not shown.
                    cached = CachedTagCloud(allCount = prefs.getInt("all_count", 0), noTagCount = prefs.getInt("no_tag_count", 0), tags = tagList)
                }
            } catch (e: Exception) {
                // A broken or partial cache is only logged. The cloud stays empty until the
                // background load finishes.
                Log.w("GroupsFragment", "Ошибка чтения кеша тегов", e)
            }
            cached?.let { showTagChips(it.allCount, it.noTagCount, it.tags) }

            // Загрузка облака тегов — на Dispatchers.IO
            loadJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // The fragment may have been detached between launch and the start of this block.
                // In that case the load is skipped.
                if (!isAdded) return@launch
                loadTagCloud(cached)
            }
        } else {
            val b = binding
            b.cloudScroll.setVisibility(View.GONE)
            b.tagChipGroup.removeAllViews()
            b.lockedLayout.setVisibility(View.GONE)

            if (!isAdded || context == null) return
            // Without READ_CONTACTS this returns before the list is shown or the FAB is set. The
            // list stays hidden and nothing is loaded.
            if (PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) != PermissionChecker.PERMISSION_GRANTED) return

            b.tagRecycler.setVisibility(View.VISIBLE)
            b.cloudScroll.setVisibility(View.GONE)
            b.tagChipGroup.removeAllViews()
            b.actionFab.visibility = View.VISIBLE
            b.actionFab.setImageResource(android.R.drawable.ic_menu_sort_by_size)
            b.actionFab.contentDescription = "Показать теги"

            // Загрузка групп — на Dispatchers.IO
            loadJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // The same detach check applies here for the group list.
                if (!isAdded) return@launch
                loadGroups()
            }
        }
    }

    /**
     * Отображает облако тегов в виде Chip-элементов.
     * Каждый чип:
     *  - Размер текста зависит от количества контактов с этим тегом (чем больше — тем крупнее)
     *  - Цвет берётся из массива chipColors (циклически)
     *  - Анимация появления (fade-in + сдвиг вверх) с задержкой по индексу
     *
     * Первые чипы: "Все контакты" (allCount) и, если есть контакты без тегов,
     * "Без тегов" (noTagCount).
     */
    fun showTagChips(allCount: Int, noTagCount: Int, tags: List<ContactTag>) {
        // The binding is null after onDestroyView. A late call from a load that finishes after the
        // view is gone does nothing.
        val binding = _binding ?: return
        binding.tagChipGroup.removeAllViews()
        binding.cloudScroll.visibility = View.VISIBLE
        binding.lockedLayout.visibility = View.GONE

        // Чип "Все контакты" — всегда первый
        val allChip = Chip(requireContext())
        allChip.setText("📋 Все контакты ($allCount)")
        allChip.isClickable = true
        allChip.chipBackgroundColor =
            ColorStateList.valueOf("#37474F".toColorInt())
        allChip.setTextColor(Color.WHITE)
        allChip.textSize = 16f
        // The second constructor argument selects the action: 1 for this chip, 2 for the
        // untagged contacts' chip and 0 for the FAB.
        allChip.setOnClickListener(TagMenuClickListener(this, 1))
        binding.tagChipGroup.addView(allChip)

        // Чип "Без тегов" — показывается только если есть контакты без тегов
        if (noTagCount > 0) {
            val noTagChip = Chip(requireContext())
            noTagChip.setText("🏷 Без тегов ($noTagCount)")
            noTagChip.isClickable = true
            noTagChip.chipBackgroundColor = ColorStateList.valueOf("#78909C".toColorInt())
            noTagChip.setTextColor(Color.WHITE)
            noTagChip.textSize = 14f
            noTagChip.setOnClickListener(TagMenuClickListener(this, 2))
            binding.tagChipGroup.addView(noTagChip)
        }

        // Создаём чипы для каждого тега
        // Максимальное число контактов среди всех тегов — для масштабирования размера шрифта
        val maxCount = tags.maxOfOrNull { it.contactCount } ?: 1
        // Chip order follows the order of tags, so each tag's colour depends on its position in
        // the list, not on its name. The ninth tag wraps back to the first colour.
        tags.forEachIndexed { index, tag ->
            val chip = Chip(requireContext())
            chip.text = "${tag.name} (${tag.contactCount})"
            chip.isClickable = true

            // Цвет фона: циклический выбор из массива
            chip.chipBackgroundColor = ColorStateList.valueOf(chipColors[index % chipColors.size])
            chip.setTextColor(Color.WHITE)
            // Размер шрифта зависит от количества контактов:
            // от 0.8*14 до 1.4*14 для тега с max contactCount
            val sizeRatio = tag.contactCount.toFloat() / maxCount
            // The ratio runs from 0 to 1 against the largest tag, so sizes span 11.2 to 19.6. For
            // example, with maxCount 20, a tag with 5 contacts gets ratio 0.25 and (0.25*0.6 +
            // 0.8) * 14 = 13.3.
            val baseTextSize = (sizeRatio * 0.6f + 0.8f) * 14f
            chip.textSize = baseTextSize

            // Начальные параметры анимации (невидимый, смещённый вниз)
            chip.alpha = 0f
            // The chip starts 30 px lower and fully transparent. The animation below brings it
            // back to 0 and to full opacity.
            chip.translationY = 30f

            chip.setOnClickListener(PayloadClickListener(14, this, tag))
            binding.tagChipGroup.addView(chip)

            // Анимация: fade-in + translate-up с пружинным эффектом
            chip.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(400)
                .setStartDelay((index * 50).toLong())  // Задержка для каскадного эффекта
                .setInterpolator(OvershootInterpolator(0.8f))
                .start()
        }
    }

    /** Opens the contact list of a group card: the group's contacts, the favourites or an account's. */
    fun openGroup(group: ContactGroup) {
        ActionHandler(OPEN_GROUP, this)(group)
    }

    companion object {
        /** ActionHandler's kind for a group card (its default branch). */
        private const val OPEN_GROUP = -1
    }
}
