package app.tasks

import android.content.Context
import kotlinx.coroutines.delay

/** Через 1.5с перепроверяем состояние туннеля. */
internal suspend fun delayedVpnCheck(context: Context) { delay(1500); TunnelManager.isUp() || VpnManager.startTunnel(context) }
