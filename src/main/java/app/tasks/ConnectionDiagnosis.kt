package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Result
import ru.taltara.app.Service

// Разбор связи: состояние входа, последний обмен, трафик и проверка DNS.

internal suspend fun MainActivity.connectionDiagnosis(login: String, service: Service) {
    // Diagnostics run on the IO dispatcher, and the dialog is then built back on the caller's
    // context.
    when (val result = withContext(Dispatchers.IO) { service.diagnostics(login) }) {
        is Result.Success -> {
            setLoading(false)
            val d = result.value
            // Туннель выключен — показываем отдельное предупреждение вместо разбора.
            if (!TunnelManager.isUp()) {
                val dialog = I.i(this)
                val params = dialog.b as h.b_2
                params.d = "Что со связью"
                params.f = "VPN сейчас выключен — нажмите «Подключить».\n\n" +
                    "Связь с сервером есть. Проверка входа и имён работает, когда VPN включён." +
                    (if (d.state != "ACTIVE") "\n\nУслуга: ${translateStatus(d.state)}" else "")
                dialog.b("Закрыть", null)
                dialog.e()
                logEvent("razbor_svyazi", service.usi, "vpn выключен")
                return
            }
            val facts = buildList {
                add(if (d.connected) "Вход вас видит: подключение живое" else "Вход вас сейчас не видит")
                d.handshakeSeconds?.let { s ->
                    val ago = when {
                        s < 60 -> "$s с назад"
                        s < 3600 -> "${s / 60} мин назад"
                        s < 86400 -> "${s / 3600} ч назад"
                        else -> "${s / 86400} дн назад"
                    }
                    add("Последний обмен с входом: $ago")
                } ?: add("Обмена с входом ещё не было")
                d.traffic?.let { add("Всего прошло: $it") }
                if (d.state != "ACTIVE") add("Услуга: ${translateStatus(d.state)}")
            }
            val dns = withContext(Dispatchers.IO) { dnsCheck() }
            // PODMENA and MIMO change the dialog title and log a separate event.
            val dnsAlarm = dns == DnsCheckResult.PODMENA || dns == DnsCheckResult.MIMO
            val dnsLine = when (dns) {
                DnsCheckResult.OK -> "Имена разрешает наш сервер, подмены нет"
                DnsCheckResult.PODMENA -> "Ответ на проверочное имя пришёл чужой — DNS подменяют"
                DnsCheckResult.MIMO -> "Запросы имён идут мимо туннеля — их видит провайдер"
                else -> "DNS не ответил, проверить не удалось"
            }
            val dd = I.i(this)
            val params = dd.b as h.b_2
            params.d = if (dnsAlarm) "Внимание: имена подменяют" else "Что со связью"
            // Когда DNS промолчал, строки о нём в списке нет.
            params.f = d.output.ifBlank { "Всё в порядке." } + "\n\n" +
                (if (dns != DnsCheckResult.MOLCHIT) facts + dnsLine else facts).joinToString("\n")
            dd.b("Закрыть", null)
            // Если дело во входе — предлагаем подобрать другой.
            if (d.output.contains("вход", true) || !d.connected) {
                dd.c("Подобрать вход") { _, _ ->
                    service.gateSelectionEntry(this, login) { runOnUiThread { tryStartVpn() } }
                }
            }
            dd.e()
            // Only the first 60 characters of the output are logged.
            logEvent("razbor_svyazi", service.usi, d.output.take(60))
            if (dnsAlarm) logEvent("dns_podmena", service.usi, dns.name)
        }
        is Result.Fail -> {
            setLoading(false)
            showSnackbar(translateError(result.message))
        }
    }
}
