/*
 * Collects static helpers for a VPN client: per-app routing rules, a network diagnostic report, an
 * installed-apps upload, the home-screen widget, coroutine starters, and view, color and tooltip
 * utilities. Rules come from ApiClient.fetchAppRule, are normalised by ruleKey and turned into
 * text with serializeRule; they are stored through SettingsStore.saveRuleText and read back from
 * the app_rule preference with parseRule. For diagnostics, reportDiagnostics throttles and writes
 * diag_kod, then starts buildDiagnosticReport on a new thread. That report reads diag_kod and
 * either clears diag_otlozhena or stores itself there, and sendDiagnostics resends that pending
 * text before it answers server commands. The file-level suppressions let the two coroutine
 * starters reach internal kotlinx.coroutines members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package app.diagnostics

import android.app.PendingIntent
import android.app.UiModeManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.RemoteViews
import android.widget.TextView
import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.settings.SettingsStore
import app.tasks.ApiClient
import app.tasks.ApiHosts
import app.tasks.ApiResult
import app.tasks.FailResult
import app.tasks.LabelComparator
import app.tasks.StatsReporter
import app.tasks.OkResult
import app.tasks.PendingChoice
import app.tasks.VpnManager
import app.tasks.TunnelManager
import com.google.android.material.resources.MaterialAttributes
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.coroutines.unboxState
import org.json.JSONArray
import org.json.JSONObject
import ru.taltara.app.AppRule
import ru.taltara.app.R
import ru.taltara.app.VidzhetNazhatie

// Общие статические хелперы: правила приложений, диагностика, виджет, цвета и подсказки.
abstract class VpnHelpers {
    companion object {
        /**
         * Sets a tooltip, or clears it when text is null. On API 26 and above the platform
         * tooltipText property is used and the method returns before the AppCompat path.
         */
        @JvmStatic
        fun setTooltip(view: View, text: CharSequence?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view.tooltipText = text
                return
            }

            // До API 26 подсказку показывает всплывающее окно AppCompat.
            TooltipCompat.setTooltipText(view, text)
        }
        /**
         * Creates block as a coroutine with the given receiver and completion, wraps it with the
         * dispatcher from completion's context through intercepted(), then resumes it with Unit
         * through resumeCancellableWith.
         */
        @JvmStatic
        fun startCancellable(
            block: suspend AbstractCoroutine<Any?>.() -> Any?,
            receiver: AbstractCoroutine<Any?>,
            completion: AbstractCoroutine<Any?>
        ) {
            try {
                block.createCoroutineUnintercepted(receiver, completion).intercepted()
                    .resumeCancellableWith(Result.success(Unit))
            } catch (e: Throwable) {
                // A failure while creating or dispatching is first reported to completion, so the
                // coroutine ends failed, and is then rethrown to the caller as well.
                completion.resumeWith(Result.failure(e))
                throw e
            }
        }
        /**
         * Probes one URL with a single request and returns a JSONObject holding url, then either
         * kod (the HTTP status) or oshibka (describeError text), and finally ms, the elapsed time,
         * which is recorded for failed probes too.
         */
        @JvmStatic
        fun checkUrl(urlStr: String, pin: Boolean): JSONObject {
            val result = JSONObject().put("url", urlStr)
            val t0 = System.currentTimeMillis()
            try {
                val conn = URL(urlStr).openConnection()
                        as HttpURLConnection
                // Pinning is applied only when pin is true and the connection is HTTPS, so a plain
                // http URL goes out unpinned even with pin true.
                if (pin && conn is HttpsURLConnection) ApiHosts.applyPinning(conn)
                // Redirects are not followed, so a 301 or 302 is recorded as kod itself.
                // Connecting may take at most 8 s and reading at most 10 s.
                conn.instanceFollowRedirects = false; conn.connectTimeout = 8000; conn.readTimeout = 10000
                // Reading responseCode sends the request and waits for the status line. Timeouts
                // and TLS or pinning failures surface here as exceptions and end up in oshibka.
                result.put("kod", conn.responseCode)
                conn.disconnect()
            } catch (e: Exception) {
                result.put("oshibka", describeError(e))
            }
            return result.put("ms", System.currentTimeMillis() - t0)
        }
        /**
         * Color.TRANSPARENT (0) counts as not light. Otherwise relative luminance above 0.5
         * decides: white (1.0) is light, while mid grey 0xFF808080 (about 0.22) and black are not.
         */
        @JvmStatic
        fun isLightColor(color: Int): Boolean = color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5
        /**
         * After the first call the cached answer in tvCache is returned. A device counts as a TV
         * when the UI mode is television, when either leanback feature is present, or when there
         * is no touchscreen.
         */
        @JvmStatic
        fun isTelevision(ctx: Context): Boolean {
            tvCache?.let { return it }
            val pm = ctx.packageManager
            val uiMode = ctx.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            val tv = (uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION)
                    || pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                    || pm.hasSystemFeature("android.software.leanback_only")
                    || !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
            tvCache = tv
            return tv
        }
        /**
         * Stores the rule in serializeRule form, or null when there is no rule. Any exception is
         * swallowed, so the caller cannot tell whether the save worked.
         */
        @JvmStatic
        fun saveRule(ctx: Context, rule: AppRule?) {
            runCatching {
                val store = SettingsStore(ctx)
                val text = rule?.let { serializeRule(it) }
                store.saveRuleText(text)
            }
        }
        /**
         * Prefers the server's rule and caches it through saveRule. When the fetch fails or yields
         * no rule, it parses the stored app_rule text instead and returns null if that text is
         * missing, invalid or throws.
         */
        @JvmStatic
        fun loadRule(ctx: Context, token: String?): AppRule? {
            val result = ApiClient().fetchAppRule(token)
            // Any non-OkResult, or an OkResult whose value is null, leaves fetched null and
            // selects the stored-text fallback.
            val fetched = (result as? OkResult<*>)?.value as AppRule?
            if (fetched != null) {
                saveRule(ctx, fetched)
                return fetched
            }
            return runCatching {
                parseRule(SettingsStore(ctx).prefs.getString("app_rule", null))
            }.getOrNull()
        }
        /**
         * Accepts both Java whitespace and Unicode space characters, so a non-breaking space,
         * which isWhitespace rejects, also counts.
         */
        @JvmStatic
        fun isWhitespaceChar(ch: Char): Boolean = Character.isWhitespace(ch) || Character.isSpaceChar(ch)
        /**
         * Scales the overlay's own alpha by opacity and composites it over color. Example: overlay
         * alpha 255 at opacity 0.5 gives round(127.5) = 128, so about half of the overlay shows.
         */
        @JvmStatic
        fun blendAlpha(color: Int, overlay: Int, opacity: Float): Int {
            val fg = ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * opacity))
            return ColorUtils.compositeColors(fg, color)
        }
        /**
         * Adds 48 dp on the left and right and 27 dp on the top and bottom to the existing
         * padding; at density 2.0 that is 96 px and 54 px. Every call adds again, so two calls
         * double the extra space.
         */
        @JvmStatic
        fun addViewPadding(v: View) {
            val density = v.resources.displayMetrics.density
            val padX = (48 * density).toInt(); val padY = (27 * density).toInt()
            v.setPadding(v.paddingLeft + padX, v.paddingTop + padY, v.paddingRight + padX, v.paddingBottom + padY)
        }
        /**
         * A non-null transform takes precedence for every element. Otherwise CharSequence and null
         * are appended as is (StringBuilder writes null as the text null), a Char as one
         * character, and anything else through toString.
         */
        @JvmStatic
        fun appendElement(sb: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
            when {
                transform != null -> sb.append(transform(element))
                element == null || element is CharSequence -> sb.append(element as? CharSequence)
                element is Char -> sb.append(element)
                else -> sb.append(element.toString())
            }
        }
        /**
         * Does blocking network work and must run off the main thread. It first resends a report
         * left pending in kvpn_pub, then fetches server commands and answers each diagnostika
         * command with a freshly built report.
         */
        @JvmStatic
        fun sendDiagnostics(context: Context) {
            val store = SettingsStore(context)
            val prefs = context.getSharedPreferences("kvpn_pub", Context.MODE_PRIVATE)

            val pendingDiag = prefs.getString("diag_otlozhena", null)
            // The pending text is cleared only when the resend returns OkResult; on failure it
            // stays for the next call.
            if (pendingDiag != null &&
                ApiClient().sendDiagnostics(store.token, store.deviceId, pendingDiag) is OkResult<*>
            ) {
                setPendingDiag(context, null)
            }

            val api = ApiClient()
            val token = store.token
            // Without a token no commands are requested, and the empty list makes the loop below
            // do nothing.
            val takeResult: ApiResult = if (token == null) {
                OkResult(emptyList<Int>())
            } else {
                when (val res = api.request("/v1/komandy?platform=android", token = token)) {
                    is OkResult<*> -> {
                        val komandy = (res.value as JSONObject).optJSONArray("komandy")
                        val ids = ArrayList<Int>()
                        if (komandy != null) {
                            for (i in 0 until komandy.length()) {
                                val command = komandy.getJSONObject(i)
                                // Only commands whose chto is diagnostika are collected. A command
                                // without an id yields 0 from optInt.
                                if (command.optString("chto") == "diagnostika") ids.add(command.optInt("id"))
                            }
                        }
                        OkResult(ids)
                    }
                    is FailResult -> res
                }
            }
            // A FailResult from the command request skips the loop, so no komanda-itog is posted.
            if (takeResult is OkResult<*>) {
                for (id in takeResult.value as List<*>) {
                    val intId = (id as Number).toInt()
                    // Each command builds and uploads its own full report and repeats every
                    // network probe, so three commands mean three reports.
                    val stroka = buildDiagnosticReport(context, "запрос с сервера")
                    // buildDiagnosticReport returns an empty string when its upload failed and the
                    // report was stored as pending. A blank server reply falls under the same
                    // ifBlank branch, and itog then carries the fallback text.
                    val itog = "отчёт " + stroka.ifBlank { "не ушёл — отложен" }
                    // The response of this POST is ignored, so a failed post is not retried here.
                    ApiClient()
                        .request("/v1/komanda-itog", "POST", store.token,
                            JSONObject().put("id", intId).put("itog", itog).toString())
                }
            }
        }
        /**
         * Runs block directly in the calling frame with ctx as completion. A synchronous result,
         * or a thrown exception, goes to ctx.makeCompletingOnce. The unboxed value is returned, or
         * the cause is thrown when completion was exceptional. COROUTINE_SUSPENDED is returned
         * when the block suspended or ctx still waits for child jobs.
         */
        @JvmStatic
        internal fun runCoroutine(
            ctx: ScopeCoroutine<Any?>,
            receiver: ScopeCoroutine<Any?>,
            block: suspend ScopeCoroutine<Any?>.() -> Any?
        ): Any? {
            val wrapped = try {
                block.startCoroutineUninterceptedOrReturn(receiver, ctx)
            } catch (e: Throwable) {
                // Wrapping the exception as CompletedExceptionally sends it down the same
                // completion path as a normal result instead of letting it escape at once.
                CompletedExceptionally(e, false)
            }

            if (wrapped !== COROUTINE_SUSPENDED) {
                val result = ctx.makeCompletingOnce(wrapped)
                if (result !== COMPLETING_WAITING_CHILDREN) {
                    if (result is CompletedExceptionally) throw result.cause
                    else return result.unboxState()
                }
            }

            return COROUTINE_SUSPENDED
        }
        /**
         * The mode goes on the first line and the packages follow, as parseRule reads it.
         */
        @JvmStatic
        fun serializeRule(rule: AppRule): String =
            (listOf(rule.mode) + rule.packages).joinToString("\n")
        /**
         * Normalises a rule for comparison. Null, mode all, or an empty package list all map to
         * (all, empty set), and packages become a set, so order and duplicates do not matter.
         * Example: include [b, a, a] equals include [a, b], and include with no packages equals
         * all.
         */
        @JvmStatic
        fun ruleKey(rule: AppRule?): Pair<String, Set<String>> {
            if (rule != null && rule.mode != "all" && rule.packages.isNotEmpty()) {
                return Pair(rule.mode, rule.packages.toSet())
            }
            return Pair("all", emptySet())
        }
        /**
         * Stores the report text waiting to be resent, or removes it when text is null. apply()
         * writes to disk in the background, but readers of the same preferences see the change at
         * once.
         */
        @JvmStatic
        fun setPendingDiag(context: Context, text: String?) {
            val editor = context.getSharedPreferences("kvpn_pub", Context.MODE_PRIVATE).edit()
            if (text == null) editor.remove("diag_otlozhena")
            else editor.putString("diag_otlozhena", text)
            editor.apply()
        }
        /**
         * Reverses serializeRule. Null or blank text, or a first line other than all, include or
         * exclude, yields null. Blank package lines are dropped, so include, a.b, an empty line
         * and c.d give include with [a.b, c.d].
         */
        @JvmStatic
        fun parseRule(s: String?): AppRule? {
            if (s.isNullOrBlank()) return null
            val lines = s.split("\n")
            val mode = lines.first()
            if (mode !in listOf("all", "include", "exclude")) return null
            val body = lines.drop(1)
            return AppRule(mode, body.filter { it.isNotBlank() })
        }
        /**
         * Searches the subtrees of parent's direct children in index order and returns the first
         * match. The parent itself is never matched, and a parent that is not a ViewGroup gives
         * null.
         */
        @JvmStatic
        fun findChildById(parent: View, id: Int): View? {
            if (parent !is ViewGroup) return null
            for (i in 0 until parent.childCount) {
                val found = parent.getChildAt(i).findViewById<View>(id)
                if (found != null) return found
            }
            return null
        }
        /**
         * Raises text below minSp and never shrinks text. Example: 24 px at scaledDensity 2 is 12
         * sp.
         */
        @JvmStatic
        fun scaleTextSizes(v: View, minSp: Float) {
            // Clickable views that cannot take focus are made focusable; views that are already
            // focusable are left alone.
            if (v.isClickable && !v.isFocusable) v.isFocusable = true
            if (v is TextView) {
                val tv = v
                // scaledDensity includes the user's font scale, so the value compared with minSp
                // is in sp.
                val sizeSp = tv.textSize / tv.resources.displayMetrics.scaledDensity
                if (sizeSp < minSp) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, minSp)
            }
            if (v is ViewGroup) {
                // Recursion covers the whole subtree, including nested groups.
                for (i in 0 until v.childCount) scaleTextSizes(v.getChildAt(i), minSp)
            }
        }
        /**
         * Keeps installed apps that have a launch intent, drops myPkg, and sorts the rest by
         * label, ignoring case. Labels are loaded inside the comparator, so once per comparison
         * rather than once per app.
         */
        @JvmStatic
        fun getLaunchableApps(pm: PackageManager, myPkg: String): List<ApplicationInfo> {
            val raw = pm.getInstalledApplications(PackageManager.GET_META_DATA)
            val list = mutableListOf<ApplicationInfo>()
            for (app in raw) {
                if (pm.getLaunchIntentForPackage(app.packageName) != null) list.add(app)
            }
            val filtered = mutableListOf<ApplicationInfo>()
            for (f in list) {
                if (f.packageName != myPkg) filtered.add(f)
            }
            val byLabel = Comparator { a: ApplicationInfo, b: ApplicationInfo ->
                val la = pm.getApplicationLabel(a).toString(); val lb = pm.getApplicationLabel(b).toString()
                la.compareTo(lb, ignoreCase = true)
            }
            return filtered.sortedWith(byLabel)
        }
        /**
         * Fetches the server rule and returns at once if there is none. With no local rule, or
         * with a different local rule while no restart is wanted, choice stays ZAPOMNIT and the
         * rule is only saved. Equal keys give NICHEGO. A different rule while a restart is wanted
         * gives PRIMENIT, which starts the tunnel with the new rule and then saves it.
         */
        @JvmStatic
        fun applyRuleUpdate(ctx: Context, store: SettingsStore, token: String?) {
            val result = ApiClient().fetchAppRule(token)
            val serverRule = (result as? OkResult<*>)?.value as AppRule? ?: return

            val local = parseRule(store.prefs.getString("app_rule", null))
            // Both conditions must hold: the tunnel is up right now, and the stored state asks to
            // stay connected.
            val restartWanted = TunnelManager.isUp() && store.statePrefs.getBoolean("want_connected", false)
            var choice = PendingChoice.ZAPOMNIT
            if (local != null) {
                val was = ruleKey(local)
                val incoming = ruleKey(serverRule)
                // The comparison uses the normalised keys, so include [a, b] and include [b, a]
                // count as equal and nothing happens.
                if (was.first == incoming.first && was.second == incoming.second) {
                    choice = PendingChoice.NICHEGO
                } else if (restartWanted) {
                    choice = PendingChoice.PRIMENIT
                }
            }
            when (choice) {
                PendingChoice.NICHEGO -> Unit
                PendingChoice.ZAPOMNIT -> store.saveRuleText(serializeRule(serverRule))
                PendingChoice.PRIMENIT -> {
                    // Without a config for the current service nothing is applied or saved.
                    val config = store.loadConfig(store.usi) ?: return
                    // The tunnel starts before VpnManager's fields and the stored rule change; if
                    // start throws, none of them are updated.
                    TunnelManager.instance.start(ctx, config, serverRule)
                    VpnManager.config = config
                    VpnManager.appRule = serverRule
                    VpnManager.connectRequested = true
                    store.saveRuleText(serializeRule(serverRule))
                }
            }
        }
        /**
         * Resolves a theme attribute from the view's context and throws if it is missing, naming
         * the view's class in the error. A resource reference is loaded through ContextCompat; an
         * inline color is returned from data.
         */
        @JvmStatic
        fun resolveViewColor(v: View, attr: Int): Int {
            val context = v.context
            val value = MaterialAttributes.resolveTypedValueOrThrow(v.context, attr, v.javaClass.canonicalName)
            return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
        }
        /**
         * Formats the error as SimpleName: message, cut to 200 characters. A null message leaves
         * the text after the colon empty, and a null throwable gives ?. Example:
         * SocketTimeoutException with message timeout gives SocketTimeoutException: timeout.
         */
        @JvmStatic
        fun describeError(e: Throwable?): String = e?.let { t ->
            val sn = t.javaClass.simpleName; val msg = t.message ?: ""
            "$sn: $msg".take(200)
        } ?: "?"
        /**
         * Rebuilds the RemoteViews from TunnelManager.isUp(): status text, hint text and
         * background switch together. The new set fully replaces what the widget showed.
         */
        @JvmStatic
        fun updateWidget(ctx: Context, mgr: AppWidgetManager, id: Int) {
            val up = TunnelManager.isUp()
            val views = RemoteViews(ctx.packageName, R.layout.vidzhet_podklyuchit)
            views.setTextViewText(R.id.vid_status, if (up) "Подключено" else "Отключено")
            views.setTextViewText(R.id.vid_tekst, if (up) "Нажмите, чтобы отключить" else "Нажмите, чтобы подключить")
            views.setInt(R.id.vid_podlozhka, "setBackgroundResource",
                if (up) R.drawable.vidzhet_obvodka_on else R.drawable.vidzhet_kartochka)
            val intent = Intent(ctx, VidzhetNazhatie::class.java).setAction("ru.taltara.app.VIDZHET_NAZHATIE")
            // Request code 0 with FLAG_UPDATE_CURRENT means every widget instance shares one
            // broadcast PendingIntent. FLAG_IMMUTABLE supplies the mutability flag that Android 12
            // and above require.
            val pi = PendingIntent.getBroadcast(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            views.setOnClickPendingIntent(R.id.vid_podlozhka, pi)
            mgr.updateAppWidget(id, views)
        }
        /**
         * Works like resolveViewColor but does not throw: an attribute that cannot be resolved
         * returns defaultColor.
         */
        @JvmStatic
        fun resolveThemeColor(context: Context, attr: Int, defaultColor: Int): Int {
            val tv: TypedValue? = MaterialAttributes.resolve(context, attr)
            val color =
                tv?.let { if (it.resourceId != 0) ContextCompat.getColor(context, it.resourceId) else it.data }
            return color ?: defaultColor
        }
        @JvmStatic
        fun scanParents(connection: InputConnection?, info: EditorInfo, view: View) {
            if (connection != null && info.hintText == null) {
                // Обход родителей до корня, без побочных эффектов.
                var parent: ViewParent? = view.parent
                while (parent is View) parent = parent.parent
            }
        }
        /**
         * Builds a JSON report, uploads it and returns the server's string; on failure it stores
         * the report as pending and returns an empty string. DNS lookups, TCP connects and HTTP
         * requests run inline, taking seconds per address, so it must not run on the main thread.
         */
        @JvmStatic
        fun buildDiagnosticReport(context: Context, prichina: String): String {
            val store = SettingsStore(context)
            val report = JSONObject()
            report.put("prichina", prichina)
            // diag_kod is written by reportDiagnostics just before it starts this method. When
            // called from sendDiagnostics, it holds whatever code was saved last, or empty text.
            val kodSboya = context.getSharedPreferences("kvpn_pub", Context.MODE_PRIVATE).getString("diag_kod", "")
            report.put("kod_sboya", kodSboya ?: "")
            report.put("versiya", "1.93").put("kod", 94)
            report.put("ustroystvo", Build.MANUFACTURER + " " + Build.MODEL)
            report.put("android", Build.VERSION.RELEASE)
            // vremya is in Unix seconds, not milliseconds.
            report.put("vremya", System.currentTimeMillis() / 1000)

            val set = JSONObject()
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // Each runCatching block fails on its own, so an error there drops only that block's
            // fields and the report is still sent.
            runCatching {
                val caps = if (cm != null) cm.getNetworkCapabilities(cm.activeNetwork) else null
                set.put("tip", StatsReporter.networkType(context))
                if (caps != null) {
                    set.put("vpn_v_sisteme", caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                    set.put("proverena_sistemoy", caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
                    // limitnaya is true when the active network lacks NOT_METERED.
                    set.put("limitnaya", !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED))
                }
                var vpnFound = false
                if (cm != null) {
                    // Every network is scanned, not just the active one, so a VPN that is not the
                    // default network is still counted.
                    val allNetworks: Array<Network>? = cm.allNetworks
                    if (allNetworks != null) {
                        for (network in allNetworks) {
                            val netCaps = cm.getNetworkCapabilities(network)
                            if (netCaps != null && netCaps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                                vpnFound = true
                                break
                            }
                        }
                    }
                }
                // Чужой VPN: в системе есть VPN-сеть, а наш туннель не поднят.
                set.put("chuzhoj_vpn", vpnFound && !TunnelManager.isUp())
            }
            runCatching {
                // With no ConnectivityManager, no active network or no LinkProperties, the dns
                // array is empty.
                val lp: LinkProperties? = if (cm != null) cm.getLinkProperties(cm.activeNetwork) else null
                val dnsServers: List<InetAddress> = lp?.dnsServers ?: emptyList()
                set.put("dns", JSONArray(dnsServers.map { it.hostAddress }))
                // The private DNS host name needs API 28; below that the key is left out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    set.put("chastnyj_dns_imya", lp?.privateDnsServerName ?: "")
                }
            }
            runCatching {
                // Read from global settings as raw text; a missing value is stored as an empty
                // string.
                val mode = Settings.Global.getString(context.contentResolver, "private_dns_mode")
                set.put("chastnyj_dns", mode ?: "")
            }
            report.put("set", set)

            val telefon = JSONObject()
            runCatching {
                // A null service fails the cast inside runCatching and leaves telefon empty.
                val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                telefon.put("energosberezhenie", power.isPowerSaveMode)
                telefon.put("isklyuchen_iz_ekonomii", power.isIgnoringBatteryOptimizations(context.packageName))
            }
            report.put("telefon", telefon)

            // Tunnel state and ApiClient's active address and last error are read at report time.
            report.put("tunnel", JSONObject()
                .put("podnyat", TunnelManager.isUp())
                .put("aktivnyj_adres", ApiClient.activeUrl ?: "")
                .put("poslednyaya_oshibka", ApiClient.lastError ?: ""))

            val dorogi = JSONArray()
            // Each configured base URL gets one entry. Probes run one after another, so the waits
            // of slow addresses add up.
            for (adres in ApiClient.baseUrls) {
                var entry = JSONObject().put("adres", adres)
                val url = runCatching { URL(adres) }.getOrNull()
                if (url == null) {
                    entry = entry.put("oshibka", "кривой адрес")
                } else {
                    val host = url.host
                    val port = if (url.port > 0) url.port else 443
                    val dnsStart = System.currentTimeMillis()
                    val resolved = runCatching {
                        InetAddress.getAllByName(host).map { it.hostAddress ?: "" }
                    }
                    entry.put("dns_ms", System.currentTimeMillis() - dnsStart)
                    if (resolved.isFailure) {
                        entry = entry.put("dns", "ОШИБКА " + describeError(resolved.exceptionOrNull()))
                    } else {
                        val ips = resolved.getOrNull()
                        entry.put("dns", JSONArray(ips))
                        val first = ips?.firstOrNull()
                        // The TCP and HTTPS probes run only when DNS returned at least one
                        // address, and only the first address is tried.
                        if (first != null) {
                            val tcpStart = System.currentTimeMillis()
                            val tcp = runCatching {
                                // use closes the socket whether or not the connect succeeds; the
                                // connect timeout is 7 s.
                                Socket().use { it.connect(InetSocketAddress(first, port), 7000) }
                            }
                            entry.put("tcp_ms", System.currentTimeMillis() - tcpStart)
                            entry.put("tcp",
                                if (tcp.isSuccess) "ok" else "ОШИБКА " + describeError(tcp.exceptionOrNull()))
                            // The HTTPS check runs even when TCP failed. It pins only hosts that
                            // ApiHosts.isTrustedHost accepts.
                            entry.put("https", checkUrl("$adres/v1/health", ApiHosts.isTrustedHost(host)))
                        }
                    }
                }
                dorogi.put(entry)
            }
            report.put("dorogi", dorogi)

            val vneshnie = JSONArray()
            // Two outside addresses are checked without pinning, as a reference next to the app's
            // own addresses.
            for (adres in listOf("https://ya.ru/", "https://www.google.com/generate_204")) {
                vneshnie.put(checkUrl(adres, false))
            }
            report.put("vneshnie", vneshnie)

            val token = store.token
            val deviceId = store.deviceId
            val text = report.toString()
            // On OkResult the value is cast to String and any older pending report is cleared. On
            // FailResult this report replaces the pending one, so only the newest unsent report is
            // kept.
            return when (val res = ApiClient().sendDiagnostics(token, deviceId, text)) {
                is OkResult<*> -> {
                    setPendingDiag(context, null)
                    res.value as String
                }
                is FailResult -> {
                    setPendingDiag(context, report.toString())
                    ""
                }
            }
        }
        /**
         * Allows at most one report per 30 minutes (1,800,000 ms), measured from diag_posled.
         * Example: a call 20 minutes after the last one returns at once, while one 31 minutes
         * after goes ahead. A clock set backwards gives a negative gap, which also counts as too
         * soon.
         */
        @JvmStatic
        fun reportDiagnostics(ctx: Context, prichina: String) {
            val prefs = ctx.getSharedPreferences("kvpn_pub", Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            if (now - prefs.getLong("diag_posled", 0L) < 30 * 60 * 1000L) return

            val dateFormat = SimpleDateFormat("yyMMdd-HHmmss", Locale.US)
            val vremya = dateFormat.format(Date(now))
            val store = SettingsStore(ctx)
            // Takes the first six characters of deviceId in upper case; a shorter id is used
            // whole.
            val chast = store.deviceId.take(6).uppercase(Locale.ROOT)
            val kod = "KVA-$vremya-$chast"

            // Timestamp and code are saved before the report runs, so a report that fails still
            // counts against the throttle and keeps its code.
            prefs.edit().putLong("diag_posled", now).putString("diag_kod", kod).apply()

            // The report runs on a new plain thread, so the caller does not block and never sees
            // the result.
            Thread { buildDiagnosticReport(ctx, prichina) }.start()
        }
        /**
         * Uploads the launchable app list unless the same list was sent within 24 hours. The list
         * is identified by the first 8 bytes of a SHA-256 digest, written as 16 hex characters.
         * The hash and time are saved only after a successful upload, so a failure is retried on
         * the next call.
         */
        @JvmStatic
        fun syncInstalledApps(ctx: Context, store: SettingsStore, token: String?) {
            val pm = ctx.packageManager
            val ownPackage = ctx.packageName
            val spisok = getLaunchableApps(pm, ownPackage).map { Pair(it.packageName, pm.getApplicationLabel(it).toString()) }

            val digest = MessageDigest.getInstance("SHA-256")
            // Entries are hashed in LabelComparator order, each as package, tab, label and
            // newline, encoded in UTF-8.
            spisok.sortedWith(LabelComparator()).forEach { digest.update("${it.first}\t${it.second}\n".toByteArray()) }
            val otp = digest.digest().take(8).joinToString("") { b: Byte -> "%02x".format(b) }

            val now = System.currentTimeMillis()
            val prefs = store.prefs
            val posl = prefs.getString("apps_otp", null)
            val kogda = prefs.getLong("apps_kogda", 0)
            // The upload is skipped only when the hash matches, less than 86,400,000 ms have
            // passed, and the clock has not gone backwards. Any change to a package or label sends
            // at once.
            if (otp == posl && now - kogda < 24 * 60 * 60 * 1000L && now >= kogda) return

            // Blank manufacturer or model parts are dropped, and the name is cut to 40 characters.
            val imya = listOf(Build.MANUFACTURER, Build.MODEL)
                .filter { !it.isNullOrBlank() }
                .joinToString(" ")
                .take(40)
            val api = ApiClient()
            val arr = org.json.JSONArray()
            // Apps are sent in getLaunchableApps order, not in hashing order.
            for ((pkg, label) in spisok) {
                arr.put(org.json.JSONObject().put("p", pkg).put("n", label))
            }
            val res = api.request("/v1/apps-installed", "POST", token,
                org.json.JSONObject().put("imya", imya).put("apps", arr).toString())
            if (res is OkResult<*>) {
                prefs.edit().putString("apps_otp", otp).apply()
                prefs.edit().putLong("apps_kogda", now).apply()
            }
        }
        /** The second lazy of MainActivity (through MainLazyFactory): whether this device is a TV. */
        @JvmStatic
        fun createFor(ctx: Context): Boolean = isTelevision(ctx)
        /** scaleTextSizes once the view has been laid out. */
        @JvmStatic
        fun scaleTextSizesAfterLayout(v: View, minSp: Float) {
            // post puts the scan on the view's message queue; for a view that is not yet attached,
            // it runs after attachment.
            v.post { scaleTextSizes(v, minSp) }
        }
        /**
         * Shared cache for isTelevision. Null means not yet computed, and setting it back to null
         * forces a fresh check on the next call.
         */
        @JvmField
        var tvCache: Boolean? = null
    }
}
