package app.tasks

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.delay
import ru.taltara.app.MainActivity

/**
 * Каждые 30с, если пользователь хотел включить VPN, проверяем туннель.
 * При неудачах пауза между проверками растёт 30→60→120→300с.
 * После 3 неудач подряд показываем уведомление; когда связь вернулась, убираем его.
 */
private suspend fun startReconnectWatchdog(context: Context) {
    var delaySec = 30
    while (true) {
        delay(delaySec * 1000L)
        TunnelManager.loadState(context)
        if (!TunnelManager.connectRequested || KvpnLauncher.isTelevision() || TunnelManager.starting) { delaySec = 30; continue }
        val upNow = TunnelManager.isUp(context)
        if (upNow) {
            if (TunnelManager.serviceState >= 3) runCatching { NotificationManagerCompat.from(context).cancel(103) }
            TunnelManager.serviceState = 0
        } else {
            TunnelManager.serviceState++
            if (TunnelManager.serviceState == 3) runCatching {
                TunnelManager.showNotification(context, 103, "VPN отключился",
                    "Не удаётся восстановить связь. Откройте приложение и нажмите включение.", MainActivity::class.java)
            }
        }
        delaySec = if (upNow) 30 else (delaySec * 2).coerceAtMost(300)
    }
}
