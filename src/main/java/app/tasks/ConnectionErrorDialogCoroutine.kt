/*
 * Asks the server for its status on the IO dispatcher, chooses an explanation from the result and
 * shows a connection-error dialog with a diagnostic code. The code is taken from preferences or
 * built from the start time. The buttons open support with that code, retry through
 * checkAndConnect, or close.
 */
package app.tasks

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import ru.taltara.app.MainActivity

private suspend fun fetchServerStatus(activity: MainActivity): ApiResult = activity.fetchStatus()

suspend fun connectionErrorDialogCoroutine(activity: MainActivity, startedAt: Long) {
    val a = activity
    // Any result other than OkResult, including a failed request, selects the no-internet
    // message below.
    val probe = withContext(Dispatchers.IO) { fetchServerStatus(a) }
    val prefs = a.applicationContext.getSharedPreferences("kvpn_pub", Context.MODE_PRIVATE)
    // The empty default and the elvis make kod non-null. A blank value is replaced below by the
    // start time in whole seconds, so a startedAt of 5000 ms gives "KVA-5".
    var kod = prefs.getString("diag_kod", "") ?: ""
    // Нет сохранённого кода диагностики — строим его из времени запуска
    if (kod.isBlank()) kod = "KVA-" + (startedAt / 1000L)
    val prichina = when {
        probe !is OkResult<*> -> "Похоже, нет интернета или он сильно ограничен: до наших серверов не доходит ни один запрос.\n\nПроверьте интернет. Если включён другой VPN — отключите его и попробуйте снова."
        (probe.value as JSONObject).optBoolean("glavnyj") && (probe.value as JSONObject).optBoolean("api") -> "Сервер работает, но ваш интернет не пускает приложение к нему.\n\nЧаще всего мешает другой включённый VPN или ограничения мобильной сети. Отключите другой VPN или попробуйте через Wi-Fi."
        else -> {
            // An absent or blank message adds nothing to the text.
            val serverText = (probe.value as JSONObject).optString("soobshchenie")
            "Сервер KVPN сейчас недоступен — мы уже знаем и чиним.\n\nЕсли VPN был подключён, он продолжает работать." +
                (if (serverText.isBlank()) "" else "\n\n$serverText")
        }
    }
    // The probe can finish after the activity has begun finishing, so no dialog is built then.
    if (a.isFinishing) return
    val builder = AlertDialog.Builder(a)
    builder.setTitle("Нет связи с сервером")
    builder.setMessage("$prichina\n\nКод ошибки: $kod\nНапишите нам в поддержку — по этому коду мы увидим, что случилось.")
    builder.setPositiveButton("Написать в поддержку") { _, _ -> a.openSupportChat(kod) }
    builder.setNeutralButton("Повторить",
        DialogInterface.OnClickListener { _, _ -> a.checkAndConnect() })
    builder.setNegativeButton("Закрыть", null)
    builder.show()
}
