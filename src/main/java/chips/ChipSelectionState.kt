/*
 * Tracks which chips are checked by view id, and singleSelection decides whether checking a chip
 * first unchecks the current one. check and uncheck update the id set first and then set each
 * chip's isChecked to match. getCheckedIds reports that set in the order the chips appear in a
 * ViewGroup. The selection methods cast chipsById and checkedIds to a HashMap and a HashSet, so
 * they rely on the no-argument constructor having built them.
 */
package chips

import android.content.Context
import android.view.ViewGroup
import com.google.android.material.chip.Chip
import java.io.Serializable
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.HashMap
import java.util.HashSet

class ChipSelectionState {

    var singleSelection: Boolean = false

    var requireSelection: Boolean = false

    val chipsById: Any

    val checkedIds: Serializable?

    var listener: Any? = null

    constructor() {
        chipsById = HashMap<Int, Chip>()
        checkedIds = HashSet<Int>()
    }

    // The same fields also act as a plain holder for a context, a name and a callback
    constructor(
        context: Context,
        name: String?,
        callback: SupportSQLiteOpenHelper.Callback,
        singleSelection: Boolean,
        requireSelection: Boolean
    ) {
        chipsById = context
        checkedIds = name
        listener = callback
        this.singleSelection = singleSelection
        this.requireSelection = requireSelection
    }

    /**
     * Returns false if the id is already checked. In single-selection mode, the chip found in
     * chipsById under getFirstCheckedId is unchecked with fromUser false, so uncheck's last-chip
     * guard does not block the swap.
     */
    fun check(chip: Chip): Boolean {
        val chipId = chip.id
        val checkedIds = this.checkedIds as HashSet<Int>
        if (checkedIds.contains(chipId)) {
            return false
        }

        val checkedChip = (chipsById as HashMap<Int, Chip>)[getFirstCheckedId()]
        if (checkedChip != null) {
            uncheck(checkedChip, false)
        }

        val changed = checkedIds.add(chipId)
        if (!chip.isChecked) {
            chip.isChecked = true
        }

        return changed
    }

    /**
     * Returns true only when the id was in the set and got removed.
     */
    fun uncheck(chip: Chip, fromUser: Boolean): Boolean {
        val chipId = chip.id
        val checkedIds = this.checkedIds as HashSet<Int>
        if (!checkedIds.contains(chipId)) {
            return false
        }

        // A user action may not clear the one remaining checked chip, so the chip is set back to
        // checked and the set is left unchanged.
        if (fromUser && checkedIds.size == 1 && checkedIds.contains(chipId)) {
            chip.isChecked = true
            return false
        }

        val changed = checkedIds.remove(chipId)
        if (chip.isChecked) {
            chip.isChecked = false
        }

        return changed
    }

    /**
     * -1 stands for no id and is returned in multi-selection mode or when the set is empty.
     */
    fun getFirstCheckedId(): Int = if (singleSelection) {
        (checkedIds as HashSet<Int>).firstOrNull() ?: -1
    } else {
        -1
    }

    /**
     * Walks the group's children in index order, so checked ids {7, 3} with children 3 then 7 give
     * [3, 7], and any id without a matching Chip child is dropped.
     */
    fun getCheckedIds(group: ViewGroup): ArrayList<Int> {
        val idsSet: Set<Int> = HashSet(checkedIds as HashSet<Int>)
        val sortedIds = ArrayList<Int>()
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is Chip && idsSet.contains(child.id)) {
                sortedIds.add(child.id)
            }
        }

        return sortedIds
    }
}
