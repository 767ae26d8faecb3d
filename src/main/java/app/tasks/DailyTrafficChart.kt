/*
 * Loads per-day traffic on the IO dispatcher and clears the loading state. A null or empty result
 * shows a snackbar and stops there. Otherwise each day becomes one dialog line: its date label, a
 * 20-cell text bar scaled to the busiest day, and the formatted byte count.
 */
package app.tasks

import android.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity

private suspend fun loadDays(activity: MainActivity, token: String): List<DailyTraffic>? = runBody(UsageDaysLoader(activity, token, null))

internal suspend fun showDailyTrafficChart(
    activity: MainActivity,
    token: String,
) {
    val days = withContext(Dispatchers.IO) { loadDays(activity, token) }
    activity.setLoading(false)
    if (days.isNullOrEmpty()) {
        activity.showSnackbar("Пока нет данных по дням")
        return
    }
    // Графические «бары» в одну строку на каждый день.
    val max = days.maxOf { it.bytes }.coerceAtLeast(1L)
    val body = buildString {
        for (entry in days) {
            val label = "${entry.day.substring(8)}.${entry.day.substring(5, 7)}" // дд.мм
            // Multiplying before dividing keeps integer precision. For example, 500 bytes against
            // a max of 2000 gives 20*500/2000 = 5 filled cells and 15 dots, and the busiest day
            // fills all 20.
            val barLen = (20 * entry.bytes / max).toInt()
            val bar = "█".repeat(barLen) + "·".repeat(20 - barLen)
            append(label).append("  ").append(bar).append("  ").append(
                MainActivity.formatBytes(activity, entry.bytes),
            ).append('\n')
        }
    }
    AlertDialog.Builder(activity)
        .setTitle("Трафик по дням")
        .setMessage(body)
        .setPositiveButton("Понятно", null)
        .show()
}
