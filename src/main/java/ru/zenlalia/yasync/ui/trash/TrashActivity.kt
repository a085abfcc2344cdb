package ru.zenlalia.yasync.ui.trash

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.ContactRepository
import app.contacts2.ContactBrief
import app.handlers.ActionClickListener
import app.trash.list.TrashListAdapter
import com.google.android.material.appbar.MaterialToolbar
import ru.zenlalia.yasync.R

/** The contacts deleted to the trash (trash_ids), each with restore and delete for good. */
class TrashActivity : AppCompatActivity() {
    lateinit var repo: ContactRepository
    var items: List<ContactBrief> = emptyList()
    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trash)
        repo = ContactRepository(this)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener(ActionClickListener(1, this))
        list = findViewById(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, not only in onCreate, so returning to the screen re-reads the
        // trash.
        refresh()
    }

    fun refresh() {
        // The ids become one list so the placeholders and their bound arguments are built from the
        // same sequence in the same order.
        val ids = repo.getTrashIds().toList()
        // An empty trash skips the query and goes straight to the empty text. Otherwise there is
        // one "?" per id (three ids give "_id IN (?,?,?)"), and only rows still marked deleted are
        // kept.
        items = if (ids.isEmpty()) emptyList()
        else repo.queryContacts("_id IN (${ids.joinToString(",") { "?" }}) AND deleted = 1", ids.map { it.toString() }.toTypedArray())
        list.adapter = TrashListAdapter(0, this)
        findViewById<View>(R.id.empty_text).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }
}
