/*
 * Keeps the process-wide VPN connection state in static volatile fields. These are the saved
 * config, the app rule, whether the user wants a connection, and whether a start is under way.
 * restoreState fills config and the rule from saved settings. startTunnel then brings the tunnel
 * up from them. dropConnectRequest and the connectRequested flag decide whether a tunnel just
 * raised may stay up. init runs once per process: it creates a supervisor scope on the IO
 * dispatcher, launches the reconnect watchdog and registers a network callback. Account notices
 * are throttled per day through preference keys.
 */
package app.tasks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import ru.taltara.app.Account;
import ru.taltara.app.AppRule;
import ru.taltara.app.MainActivity;
import ru.taltara.app.R;
import ru.taltara.app.Service;
import app.diagnostics.VpnHelpers;
import app.settings.SettingsStore;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/** Состояние VPN-подключения процесса: запуск туннеля, восстановление сохранённой сессии,
 *  уведомления об аккаунте и подписка на появление сети. */
public final class VpnManager {

    /**
     * Set only by init. A non-null value means init has already run.
     */
    public static CoroutineScope scope;

    /** Конфиг сохранённой сессии; null — подключаться не с чем. */
    public static volatile String config = null;
    /**
     * Rule passed to TunnelManager.start together with config. Null when no rule is stored.
     */
    public static volatile AppRule appRule;
    /**
     * Checked after a start completes. If it became false meanwhile, the new tunnel is stopped
     * again.
     */
    public static volatile boolean connectRequested;
    /**
     * Guards against overlapping starts. It is set under the class lock and cleared when
     * startTunnel finishes.
     */
    public static volatile boolean starting = false;
    public static volatile int failedChecks = 0;

    public static final VpnManager INSTANCE = new VpnManager();

    /** Поднимает туннель по сохранённому конфигу; true — туннель работает. */
    public static final boolean startTunnel(Context context) {
        // The volatile field is read once, so the check and the start use the same config.
        String config = VpnManager.config;
        // The check and the flag are taken together, so two callers cannot both pass the check.
        synchronized (VpnManager.class) {
            /* Нет сессии или запуск уже идёт. */
            if (config == null || VpnManager.starting) {
                // A concurrent second caller lands here and gets false without starting anything.
                return false;
            }
            VpnManager.starting = true;
        }
        boolean ok;
        try {
            // This uses the local copy of config but reads appRule fresh.
            TunnelManager.instance.start(context, config, appRule);
            /* Подключение уже не запрошено — останавливаем только что поднятый туннель. */
            if (!connectRequested) {
                try {
                    TunnelManager.instance.stop(context);
                } catch (Throwable e) {
                    // A failure while stopping is swallowed; the result is false either way.
                    ResultKt.createFailure(e);
                }
                ok = false;
            } else {
                // On success, the result is whatever TunnelManager reports after the start, not
                // simply true.
                ok = TunnelManager.isUp();
            }
        } catch (Throwable e) {
            // Any exception from start yields false rather than propagating.
            ok = false;
        }
        // Every path reaches this reset, because all Throwables are caught above. A later call can
        // therefore start again.
        VpnManager.starting = false;
        return ok;
    }

    /**
     * The user switched the tunnel off: the wish to be connected is dropped, so that neither the watchdog nor a
     * returning network brings it back.
     */
    public static void dropConnectRequest(SettingsStore store) {
        // apply writes the preference asynchronously. The in-memory flag below takes effect at
        // once.
        store.statePrefs.edit().putBoolean("want_connected", false).apply();
        connectRequested = false;
    }

    /** Восстанавливает сохранённую сессию (конфиг и правило приложений), если подключение было
     *  запрошено, а конфиг в процессе ещё не задан. */
    public static final void restoreState(Context context) {
        // An existing in-memory config wins, so repeated calls never overwrite a live session.
        if (VpnManager.config != null) {
            return;
        }
        SettingsStore store = new SettingsStore(context);
        if (!store.statePrefs.getBoolean("want_connected", false)) {
            // Nothing is restored unless the last stored wish was to be connected.
            return;
        }
        int index = store.getUsi();
        if (index == 0) {
            // A stored index of 0 counts as no saved session.
            return;
        }
        String config = store.loadConfig(index);
        if (config == null) {
            return;
        }
        VpnManager.config = config;
        // The rule comes from the "app_rule" preference and may be absent.
        appRule = VpnHelpers.parseRule(store.prefs.getString("app_rule", null));
        connectRequested = true;
    }

    /**
     * Posts at most one low-balance notice and one expiry notice per epoch day, remembered in
     * prefs.
     */
    public void checkAccountNotices(Context context, Account acc, SettingsStore store) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(acc, "acc");
        Intrinsics.checkNotNullParameter(store, "store");
        // Whole days since the epoch in UTC. For example, 172,800,000 ms gives day 2. The day
        // rolls over at UTC midnight, not local midnight.
        long day = System.currentTimeMillis() / 86400000L;
        // The money notice needs both a shortfall and a positive upcoming charge.
        if (!acc.getEnough() && acc.getNextAmount() > 0.0) {
            SharedPreferences prefs = store.prefs;
            // The default of 0 means the notice was never shown. The day is saved before posting,
            // so a notification that fails to appear still uses up today's slot.
            if (prefs.getLong("notice_money", 0L) != day) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("notice_money", day);
                editor.apply();
                // Both amounts are rounded to whole roubles with the default locale's formatting.
                String message = String.format("%.0f ₽ спишется скоро, на счету %.0f ₽. Без пополнения доступ приостановится.", Arrays.copyOf(new Object[]{Double.valueOf(acc.getNextAmount()), Double.valueOf(acc.getBalance())}, 2));
                showNotification(context, 101, "Пополните баланс", message, MainActivity.class);
            }
        }
        Iterable services = acc.getServices();
        ArrayList<String> expiries = new ArrayList<>();
        Iterator it = services.iterator();
        while (it.hasNext()) {
            String exp = ((Service) it.next()).getExpire();
            if (exp != null) {
                expiries.add(exp);
            }
        }
        // This is the minimum by string order. It matches the earliest date only while every
        // expiry uses the same fixed-width timestamp layout.
        String earliest = (String) CollectionsKt.minOrNull(expiries);
        Object daysResult = null;
        if (earliest != null) {
            Object days = null;
            try {
                // The pattern has no zone, so the device's default time zone applies. An
                // unparseable expiry ends as null, and no expiry notice is posted.
                Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(earliest);
                Intrinsics.checkNotNull(date);
                long expiresAt = date.getTime();
                // Integer division truncates toward zero. For example, 2.9 days left gives 2, and
                // an expiry 12 hours ago (-43,200,000 ms) also gives 0. Both fall in the notice
                // window.
                days = (int) ((expiresAt - System.currentTimeMillis()) / 86400000);
            } catch (Throwable error) {
                days = ResultKt.createFailure(error);
            }
            daysResult = days;
            if (daysResult instanceof kotlin.Result.Failure) {
                daysResult = null;
            }
        }
        Integer leftDays = (Integer) daysResult;
        if (leftDays != null) {
            IntProgression range = new IntProgression(0, 3, 1);
            // The window is 0 to 3 days inclusive, the last value of the progression.
            if (leftDays.intValue() >= 0 && leftDays.intValue() <= range.getLast()) {
                SharedPreferences prefs = store.prefs;
                if (prefs.getLong("notice_expire", 0L) != day) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("notice_expire", day);
                    editor.apply();
                    // Ids 101 and 102 are fixed, so a newer notice of the same kind replaces the
                    // older one.
                    showNotification(context, 102, "Услуга скоро закончится", "Осталось " + leftDays + " дн. Продлите заранее, чтобы связь не прерывалась.", MainActivity.class);
                }
            }
        }
    }

    /**
     * Posts a notification that opens cls when tapped. On Android 13 and later it returns silently
     * unless POST_NOTIFICATIONS is granted. Before posting, it registers the channel on Android 8
     * and later.
     */
    public static void showNotification(Context context, int id, String title, String text, Class<?> cls) {
        CharSequence titleSeq = title;
        CharSequence textSeq = text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("kvpn_status", "KVPN", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            // The channel is registered on every call, with the same id and settings each time.
            nm.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "kvpn_status");
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code comes from the target class. Notices that open the same activity share
        // one PendingIntent, and FLAG_UPDATE_CURRENT refreshes it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, cls.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intrinsics.checkNotNullExpressionValue(pendingIntent, "getActivity(...)");
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(titleSeq);
        builder.setContentText(textSeq);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(textSeq);
        builder.setStyle(style);
        // Tapping the notification dismisses it.
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.notify(null, id, notification);
        } catch (Throwable error) {
            // A failure to post is swallowed; the caller is not told.
            ResultKt.createFailure(error);
        }
    }

    /** Однократная инициализация: отмечает запрос подключения, если туннель уже поднят,
     *  создаёт scope, запускает {@link ReconnectWatchdog} и подписывается на появление сети. */
    public static void init(Context context) {
        // Repeated calls are no-ops once scope is set. The application context is used, so no
        // activity is held by the scope or callbacks.
        Intrinsics.checkNotNullParameter(context, "context");
        Context ctx = context.getApplicationContext();
        if (scope != null) {
            return;
        }
        try {
            Intrinsics.checkNotNull(ctx);
            SettingsStore store = new SettingsStore(ctx);
            // A tunnel that is already running without a stored wish is adopted as wanted. This
            // keeps the watchdog and network callback from ignoring it.
            if (TunnelManager.isUp() && !store.statePrefs.getBoolean("want_connected", false)) {
                store.statePrefs.edit().putBoolean("want_connected", true).apply();
                connectRequested = true;
            }
        } catch (Throwable error) {
            // Errors here are swallowed, so the scope, watchdog and callback are still set up.
            ResultKt.createFailure(error);
        }
        // A supervisor job keeps one failing child, such as the watchdog, from cancelling the
        // others in the scope.
        CompletableJob newJob = SupervisorKt.SupervisorJob(null);
        CoroutineContext ioDispatcher = Dispatchers.getIO();
        Intrinsics.checkNotNullParameter(ioDispatcher, "context");
        CoroutineScope newScope = CoroutineScopeKt.CoroutineScope(ioDispatcher != EmptyCoroutineContext.INSTANCE ? (CoroutineContext) CoroutineContext.DefaultImpls.plus(newJob, ioDispatcher) : newJob);
        scope = newScope;
        // The watchdog runs for the life of this scope, using the application context.
        BuildersKt.launch(newScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (coroutineScope, continuation) -> ReconnectWatchdogKt.startReconnectWatchdog(ctx, (Continuation) continuation));
        Object service = ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager cm = service instanceof ConnectivityManager ? (ConnectivityManager) service : null;
        if (cm == null) {
            // Without a ConnectivityManager, the watchdog runs but no network callback is
            // registered.
            return;
        }
        NetworkAvailableCallback callback = new NetworkAvailableCallback(ctx, newScope);
        try {
            NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
            // The callback fires for networks that have internet capability. A registration
            // failure is swallowed.
            cm.registerNetworkCallback(request, callback);
        } catch (Throwable error) {
            ResultKt.createFailure(error);
        }
    }
}
