package app.tasks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import ru.taltara.app.Account;
import ru.taltara.app.AppRule;
import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;
import app.diagnostics.VpnHelpers;
import settings.SettingsStore;

/** Состояние VPN-подключения процесса: запуск туннеля, восстановление сохранённой сессии,
 *  уведомления об аккаунте и подписка на появление сети. */
public final class VpnManager {

    /**
     * Non-null once init has run. init returns early while it is set.
     */
    public static r1.c_2 scope;

    /** Токен сохранённой сессии; null — подключаться не с чем. */
    public static volatile String token = null;
    public static volatile AppRule appRule;
    /**
     * Cleared by logout. A start that finishes after it turned false stops its own tunnel.
     */
    public static volatile boolean connectRequested;
    /**
     * Blocks a second start while one runs. It is reset on every path, including failure.
     */
    public static volatile boolean starting = false;
    public static volatile int serviceState = 0;

    public static final VpnManager INSTANCE = new VpnManager();

    /** Поднимает туннель по сохранённому токену; true — туннель работает. */
    public static final boolean startTunnel(Context context) {
        // The volatile field is read once, so the check and the start use the same token.
        String token = VpnManager.token;
        /* Нет сессии или запуск уже идёт. */
        if (token == null || VpnManager.starting) {
            return false;
        }
        VpnManager.starting = true;
        boolean ok;
        try {
            TunnelManager.INSTANCE.start(context, token, appRule);
            /* Подключение уже не запрошено — останавливаем только что поднятый туннель. */
            if (!connectRequested) {
                try {
                    // A failing stop is swallowed, and the result is false either way.
                    TunnelManager.INSTANCE.stop(context);
                } catch (Throwable e) {
                    U.q_2.h(e);
                }
                ok = false;
            } else {
                // Only while still requested does the result reflect whether the tunnel actually
                // came up.
                ok = TunnelManager.isUp();
            }
        } catch (Throwable e) {
            // Any exception from start counts as not running.
            ok = false;
        }
        VpnManager.starting = false;
        return ok;
    }

    /** Восстанавливает сохранённую сессию (токен и правило приложений), если подключение было
     *  запрошено, а токен в процессе ещё не задан. */
    public static final void restoreState(Context context) {
        if (VpnManager.token != null) {
            return;
        }
        SettingsStore store = new SettingsStore(context);
        // Only sessions left in the connected state are restored.
        if (!((SharedPreferences) store.sharedPrefs).getBoolean("want_connected", false)) {
            return;
        }
        int index = store.findSlot();
        // Slot 0 means no stored session.
        if (index == 0) {
            return;
        }
        String token = store.loadToken(index);
        if (token == null) {
            return;
        }
        VpnManager.token = token;
        appRule = VpnHelpers.parseRule(((i0.b_2) store.appPrefs).getString("app_rule", null));
        // Marks the connection as wanted, so startTunnel keeps the tunnel it raises.
        connectRequested = true;
    }

    /**
     * Posts at most one low-balance notice and one expiry notice per epoch day, remembered in
     * appPrefs.
     */
    public void checkAccountNotices(Context context, Account acc, SettingsStore store) {
        g1.h_2.e(context, "context");
        g1.h_2.e(acc, "acc");
        g1.h_2.e(store, "store");
        // Whole days since the epoch in UTC. The notice keys compare against it, so the once-a-day
        // limit resets at UTC midnight, not local midnight.
        long day = System.currentTimeMillis() / 86400000L;
        if (!acc.getEnough() && acc.getNextAmount() > 0.0) {
            i0.b_2 ap = (i0.b_2) store.appPrefs;
            if (ap.getLong("notice_money", 0L) != day) {
                i0.a_2 editor5 = (i0.a_2) ap.edit();
                // The day is stored before the notification is posted, so a denied or failed post
                // is not retried that day.
                editor5.putLong("notice_money", day);
                editor5.apply();
                // %.0f rounds to whole roubles, e.g. 149.6 shows as "150".
                String format = String.format("%.0f ₽ спишется скоро, на счету %.0f ₽. Без пополнения доступ приостановится.", Arrays.copyOf(new Object[]{Double.valueOf(acc.getNextAmount()), Double.valueOf(acc.getBalance())}, 2));
                showNotification(context, 101, "Пополните баланс", format, MainActivity.class);
            }
        }
        Iterable collection$iv$iv = acc.getServices();
        ArrayList result$iv$iv = new ArrayList();
        Iterator it = collection$iv$iv.iterator();
        while (it.hasNext()) {
            // Services without an expiry are left out. With none left, no expiry notice is shown.
            String exp = ((Service) it.next()).getExpire();
            if (exp != null) {
                result$iv$iv.add(exp);
            }
        }
        String minE = (String) W0.d_2.O(result$iv$iv);
        String xCopy = minE;
        Object result$iv = null;
        if (xCopy != null) {
            Object obj = null;
            try {
                // Parsed in the device's default time zone. A parse failure leaves leftDays null
                // and skips the notice.
                Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(minE);
                g1.h_2.b(date);
                long $i$f$divideToLongRangeOverflow = date.getTime();
                // Integer division truncates toward zero. 36 hours left gives 1, and an expiry up
                // to a day in the past still gives 0.
                obj = (int) (($i$f$divideToLongRangeOverflow - System.currentTimeMillis()) / 86400000);
            } catch (Throwable th) {
                obj = U.q_2.h(th);
            }
            result$iv = obj;
            if (result$iv instanceof V0.d_2) {
                result$iv = null;
            }
        }
        Integer leftDays = (Integer) result$iv;
        if (leftDays != null) {
            j1.a_2 range = new j1.c_2(0, 3, 1);
            // Negative counts, which mean at least a full day past expiry, never notify.
            if (leftDays.intValue() >= 0 && leftDays.intValue() <= range.b) {
                i0.b_2 ap2 = (i0.b_2) store.appPrefs;
                if (ap2.getLong("notice_expire", 0L) != day) {
                    i0.a_2 editor6 = (i0.a_2) ap2.edit();
                    editor6.putLong("notice_expire", day);
                    editor6.apply();
                    showNotification(context, 102, "Услуга скоро закончится", "Осталось " + leftDays + " дн. Продлите заранее, чтобы связь не прерывалась.", MainActivity.class);
                }
            }
        }
    }

    /**
     * Posts a tap-to-dismiss notification on channel "kvpn_status" that opens cls. On API 33+ it
     * returns early without the notification permission, and errors from posting are swallowed.
     */
    public static void showNotification(Context context, int id, String title, String text, Class<?> cls) {
        CharSequence titleSeq = title;
        CharSequence textSeq = text;
        if (Build.VERSION.SDK_INT >= 33) {
            if (B.c_2.l(context, "android.permission.POST_NOTIFICATIONS") != 0) {
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= 26) {
            J.d_2.q();
            // The channel is created on every call on API 26+.
            NotificationChannel channel = J.d_2.e();
            J.d_2.r(channel);
            NotificationManager nm = (NotificationManager) context.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(channel);
        }
        A.m_2 compatBuilder = new A.m_2();
        ArrayList actions = new ArrayList();
        ArrayList personList = new ArrayList();
        compatBuilder.a = new ArrayList();
        Notification n = new Notification();
        n.when = System.currentTimeMillis();
        n.audioStreamType = -1;
        ArrayList extraPeople = new ArrayList();
        compatBuilder.g = true;
        Intent intent = new Intent(context, cls);
        intent.setFlags(335544320);
        // The request code is cls.hashCode(), so notifications opening the same activity share one
        // PendingIntent slot whatever their id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, cls.hashCode(), intent, 201326592);
        g1.h_2.d(pendingIntent, "getActivity(...)");
        compatBuilder.d = pendingIntent;
        n.icon = 2131165342;
        // Title and text are cut to 5120 characters. A null title or text stays null.
        compatBuilder.b = title != null && title.length() > 5120 ? title.subSequence(0, 5120) : titleSeq;
        compatBuilder.c = text == null || text.length() <= 5120 ? textSeq : text.subSequence(0, 5120);
        A.l_2 compatAction = new A.l_2(0, false);
        compatAction.c = text != null && text.length() > 5120 ? text.subSequence(0, 5120) : textSeq;
        compatBuilder.a(compatAction);
        // Sets the bit that setAutoCancel reads below, so tapping dismisses the notification.
        n.flags = 16 | n.flags;
        new ArrayList();
        Bundle b0 = new Bundle();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            builder = A.r_2.a(context, "kvpn_status");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setWhen(n.when).setSmallIcon(n.icon, n.iconLevel).setContent(n.contentView).setTicker(n.tickerText, null).setVibrate(n.vibrate).setLights(n.ledARGB, n.ledOnMS, n.ledOffMS).setOngoing((n.flags & 2) != 0).setOnlyAlertOnce((n.flags & 8) != 0).setAutoCancel((n.flags & 16) != 0).setDefaults(n.defaults).setContentTitle(compatBuilder.b).setContentText(compatBuilder.c).setContentInfo(null).setContentIntent(compatBuilder.d).setDeleteIntent(n.deleteIntent).setFullScreenIntent(null, (n.flags & 128) != 0).setNumber(0).setProgress(0, 0, false);
        A.p_2.b(builder, null);
        builder.setSubText(null).setUsesChronometer(false).setPriority(0);
        Iterator it = actions.iterator();
        if (it.hasNext()) {
            D.f_2.n(it.next());
            throw null;
        }
        if (compatBuilder.f != null) {
            b0.putAll(compatBuilder.f);
        }
        builder.setShowWhen(true);
        A.n_2.i(builder, false);
        A.n_2.g(builder, null);
        A.n_2.j(builder, null);
        A.n_2.h(builder, false);
        A.o_2.b(builder, null);
        A.o_2.c(builder, 0);
        A.o_2.f(builder, 0);
        A.o_2.d(builder, null);
        A.o_2.e(builder, n.sound, n.audioAttributes);
        if (Build.VERSION.SDK_INT < 28) {
            ArrayList mapped = new ArrayList(personList.size());
            Iterator it2 = personList.iterator();
            if (it2.hasNext()) {
                D.f_2.n(it2.next());
                throw null;
            }
            p.f_2 merged = new p.f_2(extraPeople.size() + mapped.size());
            merged.addAll(mapped);
            merged.addAll(extraPeople);
            extraPeople = new ArrayList(merged);
        }
        if (!extraPeople.isEmpty()) {
            Iterator it3 = extraPeople.iterator();
            while (it3.hasNext()) {
                A.o_2.a(builder, (String) it3.next());
            }
        }
        if (compatBuilder.a.size() > 0) {
            if (compatBuilder.f == null) {
                compatBuilder.f = new Bundle();
            }
            Bundle carExtensionBundle = compatBuilder.f.getBundle("android.car.EXTENSIONS");
            if (carExtensionBundle == null) {
                carExtensionBundle = new Bundle();
            }
            Bundle carExtensionBundle2 = new Bundle(carExtensionBundle);
            Bundle invisibleActionsBundle = new Bundle();
            if (compatBuilder.a.size() > 0) {
                Integer.toString(0);
                D.f_2.n(compatBuilder.a.get(0));
                new Bundle();
                throw null;
            }
            carExtensionBundle.putBundle("invisible_actions", invisibleActionsBundle);
            carExtensionBundle2.putBundle("invisible_actions", invisibleActionsBundle);
            if (compatBuilder.f == null) {
                compatBuilder.f = new Bundle();
            }
            compatBuilder.f.putBundle("android.car.EXTENSIONS", carExtensionBundle);
            b0.putBundle("android.car.EXTENSIONS", carExtensionBundle2);
        }
        int stylizedCurrent = Build.VERSION.SDK_INT;
        builder.setExtras(compatBuilder.f);
        A.q_2.e(builder, null);
        if (stylizedCurrent >= 26) {
            A.r_2.b(builder, 0);
            A.r_2.e(builder, null);
            A.r_2.f(builder, null);
            A.r_2.g(builder, 0L);
            A.r_2.d(builder, 0);
            if (!TextUtils.isEmpty("kvpn_status")) {
                // On API 26+ sound, lights and vibration come from the channel, so the
                // per-notification ones are cleared.
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (stylizedCurrent >= 28) {
            Iterator it4 = personList.iterator();
            if (it4.hasNext()) {
                D.f_2.n(it4.next());
                throw null;
            }
        }
        if (stylizedCurrent >= 29) {
            A.s_2.a(builder, compatBuilder.g);
            A.s_2.b(builder, null);
        }
        A.l_2 style = compatBuilder.e;
        if (style != null) {
            new Notification.BigTextStyle(builder).setBigContentTitle(null).bigText((CharSequence) style.c);
        }
        Notification notification3 = builder.build();
        if (style != null) {
            Bundle extras = notification3.extras;
            if (extras != null) {
                extras.putString("androidx.core.app.extra.COMPAT_TEMPLATE", "androidx.core.app.NotificationCompat$BigTextStyle");
            }
        }
        g1.h_2.d(notification3, "build(...)");
        try {
            A.y_2 nmComp = new A.y_2(context);
            Bundle extras = notification3.extras;
            NotificationManager manager = nmComp.a;
            // With the side-channel extra set, the notification is handed to A.y_2.f instead. That
            // object is created once under the lock, and any directly posted one with this id is
            // cancelled.
            if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                String packageName = context.getPackageName();
                A.u_2 notifyTask = new A.u_2(packageName, id, notification3);
                synchronized (A.y_2.e) {
                    if (A.y_2.f == null) {
                        Context applicationContext = context.getApplicationContext();
                        A.y_2.f = new A.x_2(applicationContext);
                    }
                    A.y_2.f.b.obtainMessage(0, notifyTask).sendToTarget();
                }
                manager.cancel(null, id);
                return;
            }
            // The same id replaces an earlier notification. Ids 101 and 102 keep the two account
            // notices apart.
            manager.notify(null, id, notification3);
        } catch (Throwable th) {
            U.q_2.h(th);
        }
    }

    /** Однократная инициализация: отмечает запрос подключения, если туннель уже поднят,
     *  создаёт scope, запускает {@link ReconnectWatchdog} и подписывается на появление сети. */
    public static void init(Context context) {
        g1.h_2.e(context, "context");
        Context ctx = context.getApplicationContext();
        // Once-only. Later calls return here.
        if (scope != null) {
            return;
        }
        try {
            g1.h_2.b(ctx);
            SettingsStore store = new SettingsStore(ctx);
            // If the tunnel is already up but the flag is unset, the flag is set, so restoreState
            // and startTunnel treat the session as wanted.
            if (TunnelManager.isUp() && !((SharedPreferences) store.sharedPrefs).getBoolean("want_connected", false)) {
                ((SharedPreferences) store.sharedPrefs).edit().putBoolean("want_connected", true).apply();
                connectRequested = true;
            }
        } catch (Throwable th2) {
            // Settings failures are swallowed so the scope, watchdog and callback are still set
            // up.
            U.q_2.h(th2);
        }
        X0.i newJob = new n1.i0_2(null);
        X0.a_2 ioDispatcher = n1.C_2.a;
        g1.h_2.e(ioDispatcher, "context");
        r1.c_2 newScope = n1.w_2.a(ioDispatcher != X0.j.a ? (X0.i) ioDispatcher.i(newJob, X0.b_2.d) : newJob);
        scope = newScope;
        // The watchdog runs even if the network callback below cannot be registered.
        n1.w_2.j(newScope, null, new ReconnectWatchdog(ctx, null), 3);
        Object service = ctx.getSystemService("connectivity");
        ConnectivityManager cm = service instanceof ConnectivityManager ? (ConnectivityManager) service : null;
        // Without a ConnectivityManager no network callback is registered, yet init counts as
        // done.
        if (cm == null) {
            return;
        }
        NetworkAvailableCallback cb = new NetworkAvailableCallback(ctx, newScope);
        try {
            NetworkRequest request = new NetworkRequest.Builder().addCapability(12).build();
            // A registration failure is swallowed. Because scope is already set, init will not
            // retry.
            cm.registerNetworkCallback(request, cb);
        } catch (Throwable th3) {
            U.q_2.h(th3);
        }
    }
}
