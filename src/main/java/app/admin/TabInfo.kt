/*
 * Pairs a tab title with a function that creates its fragment.
 */
package app.admin

import androidx.fragment.app.Fragment

data class TabInfo(val title: String, @JvmField val factory: () -> Fragment)
