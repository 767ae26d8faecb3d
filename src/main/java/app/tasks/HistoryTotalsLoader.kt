/*
 * Fetches payments and debits on Dispatchers.IO, then rebuilds the history screen's two totals and
 * its row list. On success, payments are listed first and debits second, each under its own
 * header. On failure, both totals show a dash and the error message becomes the only row.
 * HistoryTotalsLoader binds the activity and token so the call can be repeated.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.HistoryActivity
import ru.taltara.app.Money

suspend fun loadHistoryTotals(activity: HistoryActivity, token: String) {
    when (val outcome = withContext(Dispatchers.IO) { fetchPaysTask(activity, token) }) {
        is OkResult<*> -> {
            // Assumes a successful result carries a pair of lists: payments first, debits second.
            val (payments, debits) = outcome.value as Pair<List<Money>, List<Money>>
            val ui = activity.binding
            // Declined payments are left out of the total but still listed below. %.0f rounds half
            // up, so 149.5 shows as "150 ₽".
            ui.paymentsTotal.text = "%.0f ₽".format(payments.filterNot { it.declined }.sumOf { it.amount })
            ui.debitsTotal.text = "%.0f ₽".format(debits.sumOf { it.amount })
            // Clearing first keeps repeated loads from stacking duplicate rows.
            ui.historyList.removeAllViews()
            if (payments.isNotEmpty()) { activity.addHeaderRow("Пополнения"); payments.forEach { activity.addMoneyRow(it, true) } }
            if (debits.isNotEmpty()) { activity.addHeaderRow("Списания"); debits.forEach { activity.addMoneyRow(it, false) } }
            // When both lists are empty, one placeholder header is shown instead of totals rows.
            if (payments.isEmpty() && debits.isEmpty()) activity.addHeaderRow("Пока ничего не было")
        }
        is FailResult -> {
            val ui = activity.binding
            ui.paymentsTotal.text = "—"
            ui.debitsTotal.text = "—"
            ui.historyList.removeAllViews()
            activity.addHeaderRow(outcome.message)
        }
    }
}

/** HistoryActivity's form of the call above. */
class HistoryTotalsLoader(private val activity: HistoryActivity, private val token: String) { suspend fun load() = loadHistoryTotals(activity, token) }

private suspend fun fetchPaysTask(activity: HistoryActivity, token: String): Any? = runBody(FetchPaysTask(activity, token, null))
