/*
 * Shows a dialog explaining the state of a service's connection. The analysis is fetched on the IO
 * dispatcher. If the tunnel is down, a short warning is shown and the function stops. Otherwise
 * the dialog lists facts from the analysis plus the verdict of the DNS check. When the verdict
 * mentions the entrance, or the entrance doesn't see the client, the dialog offers pickEntrance,
 * which runs entrancePicker and then restarts the VPN.
 */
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
private fun Service.pickEntrance(activity: MainActivity, token: String, then: () -> Unit) = activity.lifecycleScope.launch { activity.setLoading(true); entrancePicker(usi, token, activity); then() }

internal suspend fun MainActivity.connectionDiagnosis(token: String, service: Service) {
    // The outer activity and the service are both handed to ServiceDiagnosticsFetcher, and the
    // helper is called only inside the IO context below.
    suspend fun Service.diagnostics(token: String): ApiResult = runBody(ServiceDiagnosticsFetcher(null, token, this@connectionDiagnosis, this))
    when (val result = withContext(Dispatchers.IO) { service.diagnostics(token) }) {
        is OkResult<*> -> {
            setLoading(false)
            // The cast assumes a successful diagnostics result always carries a
            // ConnectionAnalysis; any other payload throws ClassCastException here.
            val analysis = result.value as ConnectionAnalysis
            // Туннель выключен — показываем отдельное предупреждение вместо разбора.
            if (!TunnelManager.isUp()) {
                val dialog = AlertDialog.Builder(this)
                dialog.setTitle("Что со связью")
                dialog.setMessage("VPN сейчас выключен — нажмите «Подключить».\n\n" +
                    "Связь с сервером есть. Проверка входа и имён работает, когда VPN включён." +
                    (if (analysis.sostoyanie != "ACTIVE") "\n\nУслуга: ${translateStatus(analysis.sostoyanie)}" else ""))
                dialog.setNegativeButton("Закрыть", null)
                dialog.show()
                logEvent("razbor_svyazi", service.usi, "vpn выключен")
                // Returning here skips the DNS check, the entrance button and the second log
                // event.
                return
            }
            val facts = buildList {
                add(if (analysis.naSvyazi) "Вход вас видит: подключение живое" else "Вход вас сейчас не видит")
                // The let block returns add's Boolean, never null, so the elvis fallback runs only
                // when rukopozhatieSek is null; integer division truncates, so 125 gives "2 мин
                // назад" and 7200 gives "2 ч назад".
                analysis.rukopozhatieSek?.let { seconds ->
                    val ago = when {
                        seconds < 60 -> "$seconds с назад"
                        seconds < 3600 -> "${seconds / 60} мин назад"
                        seconds < 86400 -> "${seconds / 3600} ч назад"
                        else -> "${seconds / 86400} дн назад"
                    }
                    add("Последний обмен с входом: $ago")
                } ?: add("Обмена с входом ещё не было")
                analysis.trafik?.let { add("Всего прошло: $it") }
                if (analysis.sostoyanie != "ACTIVE") add("Услуга: ${translateStatus(analysis.sostoyanie)}")
            }
            // The DNS check runs only while the tunnel is up, after the facts are built.
            val dns = withContext(Dispatchers.IO) { dnsCheck() }
            val dnsAlarm = dns == ChoiceKind.PODMENA || dns == ChoiceKind.MIMO
            // The else branch covers MOLCHIT and any other ChoiceKind, but only MOLCHIT is kept
            // out of the message below.
            val dnsLine = when (dns) {
                ChoiceKind.CHESTNO -> "Имена разрешает наш сервер, подмены нет"
                ChoiceKind.PODMENA -> "Ответ на проверочное имя пришёл чужой — DNS подменяют"
                ChoiceKind.MIMO -> "Запросы имён идут мимо туннеля — их видит провайдер"
                else -> "DNS не ответил, проверить не удалось"
            }
            val dialog = AlertDialog.Builder(this)
            dialog.setTitle(if (dnsAlarm) "Внимание: имена подменяют" else "Что со связью")
            // Когда DNS промолчал, строки о нём в списке нет.
            dialog.setMessage(analysis.vyvod.ifBlank { "Всё в порядке." } + "\n\n" +
                (if (dns != ChoiceKind.MOLCHIT) facts + dnsLine else facts).joinToString("\n"))
            dialog.setNegativeButton("Закрыть", null)
            // Если дело во входе — предлагаем подобрать другой.
            if (analysis.vyvod.contains("вход", true) || !analysis.naSvyazi) {
                // pickEntrance turns loading on in lifecycleScope, awaits entrancePicker, then
                // calls tryStartVpn through runOnUiThread.
                dialog.setPositiveButton("Подобрать вход") { _, _ ->
                    service.pickEntrance(this, token) { runOnUiThread { tryStartVpn() } }
                }
            }
            dialog.show()
            // Only the first 60 characters of the verdict are logged; a DNS alarm adds a separate
            // event naming the ChoiceKind.
            logEvent("razbor_svyazi", service.usi, analysis.vyvod.take(60))
            if (dnsAlarm) logEvent("dns_podmena", service.usi, dns.name)
        }
        is FailResult -> {
            setLoading(false)
            showSnackbar(ErrorMessages.translateError(result.message))
        }
    }
}
