/*
 * Fetches admin statistics from the server and shows them. loadStats sends the adminGetStats
 * request through AdminApiClient off the main thread and parses the JSON reply into AdminStats
 * with its WeekStat list. It then fills the count labels and hands the weekly list to a
 * WeekStatAdapter. A load runs when the view is created and on each button tap, with the progress
 * bar shown while it runs.
 */
package app.admin

import ru.zenlalia.yasync.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AdminStatsFragment : Fragment() {

    /**
     * Built on first use, which must happen while the fragment is attached, since requireContext
     * throws otherwise; synchronized because the first access happens inside the IO block.
     */
    private val api: AdminApiClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdminApiClient(requireContext()) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_admin_stats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_app_version).text =
            "Версия приложения: 0.2.166 (366)"
        view.findViewById<TextView>(R.id.tv_ota_url).text =
            "OTA URL: https://dev.sync-host.example/ota"
        view.findViewById<TextView>(R.id.tv_api_url).text =
            "Сервер API: https://dev.sync-host.example/app"

        // The layout manager is set once here; each load only swaps the adapter.
        view.findViewById<RecyclerView>(R.id.rv_week_stat).layoutManager = LinearLayoutManager(requireContext())
        // Tapping this button reruns the whole load, replacing the shown figures.
        view.findViewById<View>(R.id.btn_copy_all).setOnClickListener {
            loadStats(view)
        }
        loadStats(view)
    }

    /**
     * Reloads using the given root, which must contain the same views as the fragment layout.
     */
    fun onStatsViewClick(root: View) = loadStats(root)

    fun loadStats(view: View) {
        val progress = view.findViewById<ProgressBar>(R.id.pb_loading)
        progress.visibility = View.VISIBLE
        // Bound to the view lifecycle, so a load still running when the view is destroyed is
        // cancelled rather than touching dead views.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val stats = withContext(Dispatchers.IO) {
                    val body = api.callAdminApi("adminGetStats", JSONObject())
                    val json = JSONObject(body)
                    val weeks = mutableListOf<WeekStat>()
                    // A missing installsByWeek key gives null here and so an empty week list,
                    // while any missing count field below throws and lands in the catch.
                    val arr = json.optJSONArray("installsByWeek")
                    arr?.let {
                        for (i in 0 until it.length()) {
                            val w = it.getJSONObject(i)
                            weeks.add(WeekStat(w.getString("weekStart"), w.getInt("count")))
                        }
                    }
                    AdminStats(
                        totalUsers = json.getInt("totalUsers"),
                        activeUsers = json.getInt("activeUsers"),
                        trialUsers = json.getInt("trialUsers"),
                        blockedUsers = json.getInt("blockedUsers"),
                        freeUsers = json.getInt("freeUsers"),
                        installsByWeek = weeks
                    )
                }
                // Runs back on the main thread after withContext returns.
                view.findViewById<TextView>(R.id.tv_stat_total).text = "Всего пользователей: ${stats.totalUsers}"
                view.findViewById<TextView>(R.id.tv_stat_active).text = "🟢 Активных: ${stats.activeUsers}"
                view.findViewById<TextView>(R.id.tv_stat_trial).text = "🔵 Trial: ${stats.trialUsers}"
                view.findViewById<TextView>(R.id.tv_stat_free).text = "⚪ Бесплатный: ${stats.freeUsers}"
                view.findViewById<TextView>(R.id.tv_stat_blocked).text = "🔴 Заблокировано: ${stats.blockedUsers}"

                val rv = view.findViewById<RecyclerView>(R.id.rv_week_stat)
                rv.adapter = WeekStatAdapter(stats.installsByWeek)
            } catch (e: Exception) {
                // On any failure, every figure except the total keeps its earlier text.
                view.findViewById<TextView>(R.id.tv_stat_total).text = "Всего пользователей: ⚠️ ошибка"
                Toast.makeText(requireContext(), "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Hides the spinner after both success and failure.
                progress.visibility = View.GONE
            }
        }
    }
}
