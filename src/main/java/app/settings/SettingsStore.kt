package app.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.MasterKey
import app.tasks.SecurePrefsInit
import java.security.SecureRandom
import java.util.UUID

/**
 * The app's settings: the encrypted file "kvpn_taina" (token, usi, configs, app rule, ...) and the
 * plain state file "kvpn_state", which holds only "want_connected" and "tunnel_since".
 */
class SettingsStore(context: Context) {
    @JvmField
    val key: MasterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()

    @JvmField
    val prefs: SharedPreferences = SecurePrefsInit(context, this).invoke() as SharedPreferences

    @JvmField
    val statePrefs: SharedPreferences = context.getSharedPreferences("kvpn_state", Context.MODE_PRIVATE)

    /** Auth token of the linked device; null when not linked. */
    val token: String?
        get() = prefs.getString("token", null)

    /** The chosen service; 0 = none. */
    val usi: Int
        get() = prefs.getInt("usi", 0)

    /** Random id of this install, made once and kept. */
    val deviceId: String
        get() = prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).commit() }

    /** Random secret of this install, made once and kept. */
    val deviceKey: String
        get() = prefs.getString("device_key", null)
            ?: ByteArray(32).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
                .also { prefs.edit().putString("device_key", it).commit() }

    /** The WireGuard config stored for a service. */
    fun loadConfig(usi: Int): String? = prefs.getString("config_$usi", null)

    fun saveConfig(usi: Int, config: String) {
        prefs.edit().putString("config_$usi", config).apply()
    }

    /** null removes the stored rule. */
    fun saveRuleText(text: String?) {
        if (text == null) prefs.edit().remove("app_rule").apply()
        else prefs.edit().putString("app_rule", text).apply()
    }

    fun setTunnelSince(ms: Long) {
        statePrefs.edit().putLong("tunnel_since", ms).apply()
    }

    /** Written synchronously: it is called while the app is crashing. null removes it. */
    fun setPendingCrashReport(text: String?) {
        if (text == null) prefs.edit().remove("crash_report").commit()
        else prefs.edit().putString("crash_report", text).commit()
    }

    /** Forgets the token and the connection state. */
    fun clearSession() {
        prefs.edit().remove("token").commit()
        statePrefs.edit().clear().commit()
    }
}
