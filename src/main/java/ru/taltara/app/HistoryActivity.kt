/*
 * Shows a list of balance operations. onCreate inflates the layout, enlarges it on a TV, closes
 * the screen when no token is stored, and otherwise starts HistoryTotalsLoader in the activity's
 * lifecycle scope. addHeaderRow and addMoneyRow add inflated rows to binding.historyList in the
 * order they are called, so they work only once onCreate has set binding.
 */
package ru.taltara.app

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.diagnostics.VpnHelpers
import app.settings.SettingsStore
import app.tasks.ApiClient
import app.tasks.HistoryTotalsLoader
import kotlinx.coroutines.launch
import ru.taltara.app.databinding.ActivityHistoryBinding

// Экран истории операций по балансу.
class HistoryActivity : AppCompatActivity() {
    lateinit var binding: ActivityHistoryBinding
    @JvmField
    val api = ApiClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // На телевизоре — отступы и увеличенный текст.
        if (VpnHelpers.isTelevision(this)) {
            VpnHelpers.addViewPadding(binding.root)
            VpnHelpers.scaleTextSizes(binding.root, 18f)
        }
        // Без сохранённого аккаунта экран сразу закрываем.
        val token = SettingsStore(this).token ?: run { finish(); return }
        // lifecycleScope cancels the load when the activity is destroyed.
        lifecycleScope.launch {
            HistoryTotalsLoader(this@HistoryActivity, token).load()
        }
    }

    /**
     * Строка-заголовок в списке операций.
     */
    fun addHeaderRow(text: String) {
        // Passing false keeps the parent's layout params without attaching the view, because
        // addView attaches it below. The cast fails if the header layout's root is not a TextView.
        val row = layoutInflater.inflate(R.layout.item_history_header, binding.historyList, false) as TextView
        row.text = text
        binding.historyList.addView(row)
    }

    fun addMoneyRow(m: Money, isIncome: Boolean) {
        val row = layoutInflater.inflate(R.layout.item_history_row, binding.historyList, false)
        val desc = row.findViewById<TextView>(R.id.ti_p)!!
        // A declined payment wins over any description. A blank description falls back to the
        // direction: what = "  " with isIncome false gives "Списание".
        desc.text = when {
            m.declined -> "Платёж не прошёл"
            !m.what.isBlank() -> m.what
            isIncome -> "Пополнение баланса"
            else -> "Списание"
        }
        // Дата — компактно «6 июля, 00:51»; если формат неожиданный, показываем первые 10 символов.
        val time = row.findViewById<TextView>(R.id.hist_time)!!
        // A parse exception or a null result both lead to getOrElse, which shows the raw string
        // cut to 10 characters.
        time.text = runCatching {
            // New formatters are made for each row, so no SimpleDateFormat instance is shared.
            val parser = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
            val fmt = java.text.SimpleDateFormat("d MMMM, HH:mm", java.util.Locale("ru"))
            fmt.format(parser.parse(m.date)!!)
        }.getOrElse { m.date.take(10) }
        val amt = row.findViewById<TextView>(R.id.ti_amt)!!
        if (m.declined) {
            // Неуспешная попытка — статус вместо суммы, строка приглушена.
            amt.text = "не прошёл"
            amt.setTextColor(0xFF8C9AA6.toInt())
            amt.textSize = 13f
            row.alpha = 0.6f
        } else {
            // Приходы зелёным со знаком «+», расходы оранжевым со знаком «−».
            val sign = if (isIncome) "+" else "\u2212"
            // "%.0f" rounds to whole rubles, so an amount of 149.6 shows as "+150 ₽".
            amt.text = sign + "%.0f ₽".format(m.amount)
            amt.setTextColor(if (isIncome) 0xFF3DD68C.toInt() else 0xFFE2A14A.toInt())
        }
        binding.historyList.addView(row)
    }

}
