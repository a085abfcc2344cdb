/*
 * Builds a cloud of chips, and each chip opens TagContactsActivity with the tag name in the
 * tag_name extra. The cloud is rebuilt in every onResume, so its counts reflect edits made on
 * other screens. Before the real tags come a chip for all contacts of the app's account type and,
 * only when such contacts exist, a chip for untagged contacts. These two send the reserved names
 * __all__ and __no_tags__, which TagContactsActivity handles as special cases.
 */
package ru.zenlalia.yasync.ui.tags

import android.os.Bundle
import androidx.core.graphics.toColorInt
import androidx.appcompat.app.AppCompatActivity
import app.contacts.ContactRepository
import views.TagCloudBinding

class TagCloudActivity : AppCompatActivity() {

    private lateinit var binding: TagCloudBinding
    private lateinit var repo: ContactRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TagCloudBinding.inflate(layoutInflater)
        setContentView(binding.root)

        repo = ContactRepository(this)

        binding.toolbar.title = "Теги"
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    override fun onResume() {
      super.onResume()
        val tags = repo.getAllTags()
        // Removes the chips from the previous resume so they are not added twice.
        binding.chipGroup.removeAllViews()

        // The all-contacts chip is always added, so the empty text is never shown on this screen.
        binding.emptyText.visibility = android.view.View.GONE
        binding.chipGroup.visibility = android.view.View.VISIBLE

        val accentColors = intArrayOf(
            "#6C63FF".toColorInt(), "#FF6584".toColorInt(), "#43e97b".toColorInt(),
            "#4facfe".toColorInt(), "#fa709a".toColorInt(), "#a18cd1".toColorInt()
        )

        // Virtual tag: all contacts
        val allCount = repo.queryContacts("account_type = ? AND deleted = 0", arrayOf("ru.zenlalia.yasync")).size
        // The count uses the same query that TagContactsActivity runs for __all__, so the number
        // on the chip matches the list it opens.
        val allChip = com.google.android.material.chip.Chip(this).apply {
            text = "📋 Все контакты ($allCount)"
            isClickable = true
            chipBackgroundColor = android.content.res.ColorStateList.valueOf("#37474F".toColorInt())
            setTextColor(android.graphics.Color.WHITE)
            textSize = 16f
            setOnClickListener {
                val intent = android.content.Intent(this@TagCloudActivity, TagContactsActivity::class.java)
                intent.putExtra("tag_name", "__all__")
                startActivity(intent)
            }
        }
        binding.chipGroup.addView(allChip)

        // Virtual tag: untagged contacts
        val untaggedCount = repo.getUntaggedContacts().size
        // The untagged chip is added only when at least one contact has no tag.
        if (untaggedCount > 0) {
            val untaggedChip = com.google.android.material.chip.Chip(this).apply {
                text = "🏷 Контакты без тегов ($untaggedCount)"
                isClickable = true
                chipBackgroundColor = android.content.res.ColorStateList.valueOf("#78909C".toColorInt())
                setTextColor(android.graphics.Color.WHITE)
                textSize = 14f
                setOnClickListener {
                    val intent = android.content.Intent(this@TagCloudActivity, TagContactsActivity::class.java)
                    intent.putExtra("tag_name", "__no_tags__")
                    startActivity(intent)
                }
            }
            binding.chipGroup.addView(untaggedChip)
        }

        if (tags.isNotEmpty()) {
            // Here tags is not empty, so the fallback of 1 is not reached. The tag with the most
            // contacts gets a ratio of 1.
            val maxCount = tags.maxOfOrNull { it.contactCount } ?: 1

            tags.forEachIndexed { index, tag ->
                val chip = com.google.android.material.chip.Chip(this).apply {
                    text = "${tag.name} (${tag.contactCount})"
                    isClickable = true
                    // Colours cycle through the six accents, so the seventh tag (index 6) gets the
                    // first colour again.
                    chipBackgroundColor = android.content.res.ColorStateList.valueOf(accentColors[index % accentColors.size])
                    setTextColor(android.graphics.Color.WHITE)

                    // Scale text size based on contact count
                    val ratio = tag.contactCount.toFloat() / maxCount
                    // Sizes run from 11.2 at ratio 0 to 19.6 for the largest tag. For example, a
                    // tag with 5 contacts when the maximum is 10 gets 14 × 1.1 = 15.4.
                    textSize = 14f * (0.8f + ratio * 0.6f)

                    setOnClickListener {
                        val intent = android.content.Intent(this@TagCloudActivity, TagContactsActivity::class.java)
                        intent.putExtra("tag_name", tag.name)
                        startActivity(intent)
                    }
                }
                binding.chipGroup.addView(chip)
            }
        }
    }
}
