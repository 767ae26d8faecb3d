package app.tasks

import android.content.Context
import app.diagnostics.VpnHelpers
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.delay
import ru.taltara.app.MainActivity

/**
 * Каждые 30с, если пользователь хотел включить VPN, проверяем туннель.
 * При неудачах пауза между проверками растёт 30→60→120→300с.
 * После 3 неудач подряд показываем уведомление; когда связь вернулась, убираем его.
 */
internal suspend fun startReconnectWatchdog(context: Context) {
    var delaySec = 30
    while (true) {
        delay(delaySec * 1000L)
        VpnManager.restoreState(context)
        if (!VpnManager.connectRequested || VpnHelpers.isTelevision(context) || VpnManager.starting) { delaySec = 30; continue }
        val upNow = TunnelManager.isUp() || VpnManager.startTunnel(context)
        if (upNow) {
            if (VpnManager.failedChecks >= 3) runCatching { NotificationManagerCompat.from(context).cancel(104) }
            VpnManager.failedChecks = 0
        } else {
            VpnManager.failedChecks++
            if (VpnManager.failedChecks == 3) runCatching {
                VpnManager.showNotification(context, 104, "VPN отключился",
                    "Не удаётся восстановить связь. Откройте приложение и нажмите включение.", MainActivity::class.java)
            }
        }
        delaySec = if (upNow) 30 else (delaySec * 2).coerceAtMost(300)
    }
}
