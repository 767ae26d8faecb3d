package app.tasks

import android.content.Context
import kotlinx.coroutines.delay

/** Через 1.5с перепроверяем состояние туннеля. */
private suspend fun delayedVpnCheck(context: Context) { delay(1500); TunnelManager.isUp(context) }
