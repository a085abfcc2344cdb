package app.scroll

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView adapter whose holders are made the same way for every view type. */
abstract class ScrollReactiveAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    abstract fun onCreateViewHolder(parent: ViewGroup): VH

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = onCreateViewHolder(parent)
}

typealias ItemHolder = RecyclerView.ViewHolder

typealias BaseViewHolder = RecyclerView.ViewHolder

/** The base of the trash list's adapter. */
abstract class VisibilityUpdateCoroutine : ScrollReactiveAdapter<ItemHolder>()

/** The base of the admin lists' adapter. */
abstract class ItemAdapter : ScrollReactiveAdapter<ItemHolder>()
