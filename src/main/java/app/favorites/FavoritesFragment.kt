package app.favorites

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.calls.SwipeCallback
import app.contacts.ContactRepository
import ru.zenlalia.yasync.R
import ru.zenlalia.yasync.ui.detail.ContactDetailActivity

/** The favourites tab: the starred contacts as a grid in the saved order; drag to reorder. */
class FavoritesFragment : Fragment() {
    /** The tab's views, held between onCreateView and onDestroyView. */
    class Binding(val root: View) {
        val recycler: RecyclerView = root.findViewById(R.id.recycler)
        val emptyText: View = root.findViewById(R.id.empty_text)
    }

    var binding: Binding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val views = Binding(inflater.inflate(R.layout.fragment_favorites, container, false))
        binding = views
        ItemTouchHelper(SwipeCallback(this)).attachToRecyclerView(views.recycler)
        return views.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment, which outlives its view, does not hold the old views.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        val context = requireContext()
        // With no view yet or any longer, there is nothing to fill.
        val views = binding ?: return
        // Reloaded on each resume, so stars, order and the column count changed elsewhere show on
        // return.
        val favorites = ContactRepository(context).getFavorites(context)
        val columns = context.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE).getInt("favorites_grid_columns", 3)
        views.recycler.layoutManager = GridLayoutManager(context, columns)
        // A new adapter each time; the list is copied into a mutable one so dragging can reorder
        // it.
        views.recycler.adapter = FavoritesAdapter(favorites.toMutableList()) { contact ->
            startActivity(Intent(context, ContactDetailActivity::class.java).putExtra("raw_contact_id", contact.rawContactId))
        }
        views.emptyText.visibility = if (favorites.isEmpty()) View.VISIBLE else View.GONE
    }
}
