package app.handlers

import ru.zenlalia.yasync.ui.edit.ContactEditActivity

/** Adds the confirmed tag to the editor's tags, once and without blanks. */
class TagsConfirmListener(
    private val kind: Int,
    private val tags: List<String>,
    private val activity: ContactEditActivity,
) : (String) -> Unit {
    override fun invoke(input: String) {
        val tag = input.trim()
        // The match is exact after trimming, so tags that differ only in case are both kept.
        if (tag.isNotEmpty() && tag !in tags) activity.showTags(tags + tag)
    }
}
