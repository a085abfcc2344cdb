package app.search

import android.text.TextUtils
import app.db.SqlProgram
import app.db.SqlQuery

// kind selects the caller's variant; both variants keep the query as is
class ExactQueryMatcher(@JvmField val query: String, @Suppress("UNUSED_PARAMETER") kind: Int) : LoadContactsJob, SqlQuery {

    override fun getResult() = this

    override fun bindTo(program: SqlProgram) {}

    /**
     * Returns false to stop on an exact match of the query within text[start, end), true to keep
     * scanning.
     */
    override fun handleMatch(text: CharSequence, start: Int, end: Int, result: MatchInfo): Boolean {
        if (TextUtils.equals(text.subSequence(start, end), query)) {
            // keep the two low flag bits and set bit 2
            result.let { it.flags = (it.flags and 3) or 4 }
            return false
        }
        return true
    }

    override fun getSql(): String = query
}
