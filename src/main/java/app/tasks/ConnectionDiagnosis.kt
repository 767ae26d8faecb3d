package app.tasks

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import androidx.appcompat.app.AlertDialog
import ru.taltara.app.Service

// Разбор связи: состояние входа, последний обмен, трафик и проверка DNS.

private suspend fun MainActivity.dnsCheck(): ChoiceKind = runBody(ResolverHostLookup(this, null))

/** «Подобрать вход»: the entrance picker, then [then]. */
private fun Service.gateSelectionEntry(a: MainActivity, token: String, then: () -> Unit) = a.lifecycleScope.launch { a.setLoading(true); entrancePicker(usi, token, a); then() }

internal suspend fun MainActivity.connectionDiagnosis(login: String, service: Service) {
    suspend fun Service.diagnostics(token: String): ApiResult = runBody(ServiceDiagnosticsFetcher(null, token, this@connectionDiagnosis, this))
    // Diagnostics run on the IO dispatcher, and the dialog is then built back on the caller's
    // context.
    when (val result = withContext(Dispatchers.IO) { service.diagnostics(login) }) {
        is OkResult<*> -> {
            setLoading(false)
            val d = result.value as ConnectionAnalysis
            // Туннель выключен — показываем отдельное предупреждение вместо разбора.
            if (!TunnelManager.isUp()) {
                val dialog = AlertDialog.Builder(this)
                val params = dialog as AlertDialog.Builder
                params.setTitle("Что со связью")
                params.setMessage("VPN сейчас выключен — нажмите «Подключить».\n\n" +
                    "Связь с сервером есть. Проверка входа и имён работает, когда VPN включён." +
                    (if (d.sostoyanie != "ACTIVE") "\n\nУслуга: ${translateStatus(d.sostoyanie)}" else ""))
                dialog.setNegativeButton("Закрыть", null)
                dialog.show()
                logEvent("razbor_svyazi", service.usi, "vpn выключен")
                return
            }
            val facts = buildList {
                add(if (d.naSvyazi) "Вход вас видит: подключение живое" else "Вход вас сейчас не видит")
                d.rukopozhatieSek?.let { s ->
                    val ago = when {
                        s < 60 -> "$s с назад"
                        s < 3600 -> "${s / 60} мин назад"
                        s < 86400 -> "${s / 3600} ч назад"
                        else -> "${s / 86400} дн назад"
                    }
                    add("Последний обмен с входом: $ago")
                } ?: add("Обмена с входом ещё не было")
                d.trafik?.let { add("Всего прошло: $it") }
                if (d.sostoyanie != "ACTIVE") add("Услуга: ${translateStatus(d.sostoyanie)}")
            }
            val dns = withContext(Dispatchers.IO) { dnsCheck() }
            // PODMENA and MIMO change the dialog title and log a separate event.
            val dnsAlarm = dns == ChoiceKind.PODMENA || dns == ChoiceKind.MIMO
            val dnsLine = when (dns) {
                ChoiceKind.CHESTNO -> "Имена разрешает наш сервер, подмены нет"
                ChoiceKind.PODMENA -> "Ответ на проверочное имя пришёл чужой — DNS подменяют"
                ChoiceKind.MIMO -> "Запросы имён идут мимо туннеля — их видит провайдер"
                else -> "DNS не ответил, проверить не удалось"
            }
            val dd = AlertDialog.Builder(this)
            val params = dd as AlertDialog.Builder
            params.setTitle(if (dnsAlarm) "Внимание: имена подменяют" else "Что со связью")
            // Когда DNS промолчал, строки о нём в списке нет.
            params.setMessage(d.vyvod.ifBlank { "Всё в порядке." } + "\n\n" +
                (if (dns != ChoiceKind.MOLCHIT) facts + dnsLine else facts).joinToString("\n"))
            dd.setNegativeButton("Закрыть", null)
            // Если дело во входе — предлагаем подобрать другой.
            if (d.vyvod.contains("вход", true) || !d.naSvyazi) {
                dd.setPositiveButton("Подобрать вход") { _, _ ->
                    service.gateSelectionEntry(this, login) { runOnUiThread { tryStartVpn() } }
                }
            }
            dd.show()
            // Only the first 60 characters of the output are logged.
            logEvent("razbor_svyazi", service.usi, d.vyvod.take(60))
            if (dnsAlarm) logEvent("dns_podmena", service.usi, dns.name)
        }
        is FailResult -> {
            setLoading(false)
            showSnackbar(ErrorMessages.translateError(result.message))
        }
    }
}
