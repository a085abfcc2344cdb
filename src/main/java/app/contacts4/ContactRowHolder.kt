package app.contacts4

import androidx.recyclerview.widget.RecyclerView
import ru.zenlalia.yasync.databinding.ItemContactBinding

/** A row of the contact list. */
class ContactRowHolder(val binding: ItemContactBinding) : RecyclerView.ViewHolder(binding.root)
