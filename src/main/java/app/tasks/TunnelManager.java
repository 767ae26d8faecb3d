/*
 * Controls a single VPN tunnel through a GoBackend, with the backend, the cached Tunnel.State and
 * the listener held in static fields shared by every caller. start filters and checks wg-quick
 * text, fills in the stored private key, adds a per-app include or exclude line, parses it and
 * tries up to five times to bring the tunnel up. stop hands the session length and traffic totals
 * to a DisconnectTask thread, then takes the tunnel down. Both first call ensureBackend, which
 * creates the backend lazily and binds the VPN service. The "tunnel_since" time in SettingsStore
 * is set when the tunnel comes up and cleared when it goes down; the static helpers report state,
 * statistics, handshake age, error text and a derived public key.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;

import com.wireguard.android.backend.BackendException;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Statistics;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;
import com.wireguard.crypto.Key;
import com.wireguard.crypto.KeyPair;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;

import app.settings.SettingsStore;
import ru.taltara.app.AppRule;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class TunnelManager {

    public static final TunnelManager instance = new TunnelManager();
    /**
     * Null until ensureBackend runs; the static helpers return null or do nothing while it is
     * null.
     */
    public static GoBackend backend;
    /**
     * Receives the new Tunnel.State after a successful start, after every stop, and from
     * refreshState only when the state changes.
     */
    public static Function1 stateListener;
    /**
     * Cached view of the tunnel, starting at DOWN; isUp reads only this field, not the backend.
     */
    public static Tunnel.State state = Tunnel.State.DOWN;
    public static boolean serviceBound;
    /**
     * The one tunnel object passed to every setState, getState and getStatistics call.
     */
    public static final VpnTunnel tunnel = new VpnTunnel();
    public static final EmptyServiceConnection serviceConnection = new EmptyServiceConnection();
    // lower-cased keys of a wg-quick configuration
    public static final Set configKeys = SetsKt.setOf(new String[]{"privatekey", "publickey", "presharedkey", "address", "dns", "mtu",
            "endpoint", "allowedips", "persistentkeepalive", "listenport", "table", "includedapplications",
            "excludedapplications"});

    /**
     * Returns only once the engine reports UP; otherwise it throws, with validation, key and
     * app-rule errors raised before any attempt is made to bring the tunnel up.
     */
    public final void start(Context context, String rawConfig, AppRule rules) {
        try {
            ensureBackend(context);
            // Later steps work on this rebuilt text, not on rawConfig. It is the lines from
            // LineFilter.CONFIG_LINE joined with "\n" and no trailing newline.
            Sequence configLines = StringsKt.lineSequence(rawConfig);
            Sequence lines = SequencesKt.filter(configLines, LineFilter.CONFIG_LINE);
            StringBuilder builder = new StringBuilder();
            builder.append("");
            Iterator lineIterator = lines.iterator();
            int count = 0;
            while (lineIterator.hasNext()) {
                Object line = lineIterator.next();
                if (++count > 1) {
                    builder.append("\n");
                }
                builder.append((CharSequence) line);
            }
            builder.append("");
            String configText = builder.toString();
            // validate size, control characters and the section layout
            String error = null;
            // The limit counts characters, not UTF-8 bytes.
            if (configText.length() > 16384) {
                error = "конфигурация больше 16 КБ";
            } else {
                for (int i = 0; i < configText.length(); i++) {
                    char ch = configText.charAt(i);
                    // Any character below a space other than newline, carriage return and tab
                    // rejects the text.
                    if (ch < ' ' && ch != '\n' && ch != '\r' && ch != '\t') {
                        error = "в конфигурации управляющие символы";
                        break;
                    }
                }
                if (error == null) {
                    Sequence checkedLines = StringsKt.lineSequence(configText);
                    int iface = 0;
                    int peers = 0;
                    String section = "";
                    // Blank and "#" lines are skipped, and headers are matched after trimming and
                    // lower-casing, so "[INTERFACE]" counts as an interface but "[Interface] #
                    // note" is an unknown section. A key line before any header, or one with no
                    // "=", also rejects the text.
                    checkLines:
                    for (Iterator checkIterator = checkedLines.iterator(); checkIterator.hasNext(); ) {
                        Object checkedLine = checkIterator.next();
                        String trimmed = StringsKt.trim((String) checkedLine).toString();
                        if (trimmed.length() == 0 || trimmed.startsWith("#")) {
                            continue;
                        }
                        if (trimmed.startsWith("[")) {
                            section = trimmed.toLowerCase(Locale.ROOT);
                            if (section.equals("[interface]")) {
                                iface++;
                                continue;
                            }
                            if (section.equals("[peer]")) {
                                peers++;
                                continue;
                            }
                            error = "неизвестный раздел ".concat(trimmed);
                            break checkLines;
                        }
                        if (section.length() == 0) {
                            error = "строка вне раздела";
                            break checkLines;
                        }
                        if (StringsKt.indexOf(trimmed, '=', 0, false) >= 0) {
                            continue;
                        }
                        error = "строка без «=»";
                        break checkLines;
                    }
                    if (error == null) {
                        // The text needs exactly one [Interface] and 1 to 8 [Peer] sections; for
                        // example, two [Interface] headers give an error naming the count 2.
                        if (iface != 1) {
                            error = "разделов [Interface]: " + iface + ", нужен один";
                        } else if (peers == 0) {
                            error = "нет ни одного [Peer]";
                        } else if (peers > 8) {
                            error = "слишком много [Peer]: " + peers;
                        }
                    }
                }
            }
            if (error != null) {
                throw new IllegalArgumentException("конфигурация отвергнута: ".concat(error));
            }
            // The placeholder match is case-sensitive, and the value comes from the "wgpriv_"
            // preference for the current service; with no stored key the start fails.
            if (StringsKt.contains(configText, "%CLIENT_PRIVATE_KEY%", false)) {
                SettingsStore store = new SettingsStore(context);
                String prefsKey = "wgpriv_" + new SettingsStore(context).getUsi();
                String privateKey = store.prefs.getString(prefsKey, null);
                if (privateKey == null) {
                    throw new IllegalStateException("нет своего ключа для этой услуги");
                }
                configText = StringsKt.replace(configText, "%CLIENT_PRIVATE_KEY%", privateKey, false);
            }
            // Per-app rules apply only when the mode is not "all" and at least one package is
            // listed.
            if (rules != null && !"all".equals(rules.getMode()) && !rules.getPackages().isEmpty()) {
                Iterable packages = rules.getPackages();
                ArrayList installed = new ArrayList();
                for (Object candidate : packages) {
                    String packageName = (String) candidate;
                    Object packageInfo;
                    // A package whose lookup throws counts as not installed and is dropped from
                    // the rule.
                    try {
                        packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    } catch (Throwable failure) {
                        packageInfo = ResultKt.createFailure(failure);
                    }
                    if (!(packageInfo instanceof kotlin.Result.Failure)) {
                        installed.add(candidate);
                    }
                }
                // In include mode, having no installed apps is an error. In exclude mode it simply
                // adds no line, so all apps go through the tunnel.
                if (installed.isEmpty() && "include".equals(rules.getMode())) {
                    throw new AppException("Ни одно из выбранных приложений на телефоне не установлено");
                }
                if (!installed.isEmpty()) {
                    // Any mode other than "include" is treated as exclude.
                    String linePrefix = "include".equals(rules.getMode()) ? "IncludedApplications" : "ExcludedApplications";
                    // For example, packages "a.b" and "c.d" in include mode give
                    // "IncludedApplications = a.b, c.d".
                    String ruleLine = linePrefix + " = " + CollectionsKt.joinToString(installed, ", ", "", "", -1, "...", null);
                    List base = SequencesKt.toList(StringsKt.lineSequence(configText));
                    ArrayList edited = new ArrayList(base);
                    Iterator headerIterator = edited.iterator();
                    int index = 0;
                    // Finds the first line equal to "[Interface]" ignoring case and surrounding
                    // spaces; the checks above ensure one exists.
                    while (true) {
                        if (!headerIterator.hasNext()) {
                            index = -1;
                            break;
                        }
                        String trimmed = StringsKt.trim((String) headerIterator.next()).toString();
                        if (trimmed.equalsIgnoreCase("[Interface]")) {
                            break;
                        }
                        index++;
                    }
                    if (index >= 0) {
                        // The rule goes directly under the header; a header at index 0 puts the
                        // rule at index 1, ahead of the interface's other keys.
                        edited.add(index + 1, ruleLine);
                        configText = CollectionsKt.joinToString(edited, "\n", "", "", -1, "...", null);
                    }
                }
            }
            byte[] bytes = configText.getBytes(Charsets.UTF_8);
            // A parse failure propagates out of start before the VPN service is touched.
            Config config = Config.parse(new ByteArrayInputStream(bytes));
            // The VPN service is started before the first attempt, and again after each failed
            // one. A failure to start it is passed to ResultKt.createFailure and does not stop the attempts.
            try {
                context.startService(new Intent(context, GoBackend.VpnService.class));
            } catch (Throwable failure) {
                ResultKt.createFailure(failure);
            }
            Throwable last = null;
            // A try counts only when setState succeeds and getState then reports UP; after that
            // the cached state, the start time and the listener are updated.
            for (int attempt = 0; attempt < 5; attempt++) {
                try {
                    backend.setState(tunnel, Tunnel.State.UP, config);
                    Tunnel.State actual = backend.getState(tunnel);
                    if (actual != Tunnel.State.UP) {
                        throw new RuntimeException("движок оставил туннель в состоянии " + actual);
                    }
                    TunnelManager.state = Tunnel.State.UP;
                    new SettingsStore(context).setTunnelSince(System.currentTimeMillis());
                    Function1 listener = stateListener;
                    if (listener != null) {
                        listener.invoke(TunnelManager.state);
                    }
                    return;
                } catch (Throwable failure) {
                    last = failure;
                    // The waits grow by 600 ms per try (600, 1200, 1800, 2400, 3000 ms), so five
                    // failures take at least 9 seconds, including the wait after the last try.
                    Thread.sleep((attempt + 1) * 600L);
                    try {
                        context.startService(new Intent(context, GoBackend.VpnService.class));
                    } catch (Throwable serviceError) {
                        ResultKt.createFailure(serviceError);
                    }
                }
            }
            String description = describeError(last);
            String extra = "";
            // describeError puts a BackendException's reason name in parentheses, so this matches
            // that reason and adds a hint about another active VPN.
            if (StringsKt.contains(description, "UNABLE_TO_START_VPN", false)) {
                extra = " — проверьте, не включён ли другой VPN или «постоянный VPN» в настройках сети";
            }
            // The last failure is kept as the cause of the thrown exception.
            throw new RuntimeException(describeError(last) + extra, last);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Takes the tunnel down and notifies the listener even if the tunnel was already down.
     */
    public final void stop(Context context) {
        try {
            ensureBackend(context);
            Context appContext = context.getApplicationContext();
            SettingsStore store = new SettingsStore(appContext);
            long since = store.statePrefs.getLong("tunnel_since", 0L);
            // Seconds since the stored start, rounded down, or 0 when none is stored; for example,
            // a start 90 500 ms ago gives 90.
            long duration = since > 0L ? (System.currentTimeMillis() - since) / 1000 : 0L;
            Object statsResult;
            try {
                // Traffic totals are read while the tunnel is still up; a failure gives null stats
                // instead of stopping the shutdown.
                statsResult = getTransferStats();
            } catch (Throwable error) {
                statsResult = ResultKt.createFailure(error);
            }
            Pair stats = (Pair) (statsResult instanceof kotlin.Result.Failure ? null : statsResult);
            // The task receives the application context, the duration and the totals, and runs on
            // its own thread while the tunnel is taken down here.
            new Thread(new DisconnectTask(appContext, duration, stats)).start();
            backend.setState(tunnel, Tunnel.State.DOWN, null);
            new SettingsStore(context).setTunnelSince(0L);
            state = Tunnel.State.DOWN;
            Function1 listener = stateListener;
            if (listener != null) {
                listener.invoke(state);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Must run before any backend call in start or stop; it is cheap once the backend exists and
     * the service is bound.
     */
    public final void ensureBackend(Context context) {
        if (backend == null) {
            backend = new GoBackend(context.getApplicationContext());
            // A null context syncs only the cached state and listener, without touching the stored
            // start time.
            refreshState(null);
        }
        if (!serviceBound) {
            Object bound;
            try {
                // If binding fails, serviceBound stays false and the next call tries again.
                bound = context.getApplicationContext().bindService(new Intent(context.getApplicationContext(), GoBackend.VpnService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Throwable error) {
                bound = ResultKt.createFailure(error);
            }
            if (bound instanceof kotlin.Result.Failure) {
                bound = Boolean.FALSE;
            }
            // bindService's boolean result is stored directly, and any exception counts as false.
            serviceBound = ((Boolean) bound).booleanValue();
        }
    }

    /**
     * Reads whether a tunnel named "kvpn" is running; a failed query counts as not running.
     */
    public static void refreshState(Context context) {
        GoBackend goBackend = backend;
        if (goBackend == null) {
            return;
        }
        Object running;
        try {
            running = goBackend.getRunningTunnelNames().contains("kvpn");
        } catch (Throwable error) {
            running = ResultKt.createFailure(error);
        }
        if (running instanceof kotlin.Result.Failure) {
            running = Boolean.FALSE;
        }
        boolean isRunning = ((Boolean) running).booleanValue();
        if (context != null) {
            SettingsStore store = new SettingsStore(context);
            // A running tunnel with no stored start time gets the current time; an existing time
            // is kept.
            if (isRunning && store.statePrefs.getLong("tunnel_since", 0L) == 0L) {
                store.setTunnelSince(System.currentTimeMillis());
            }
            if (!isRunning) {
                store.setTunnelSince(0L);
            }
        }
        Tunnel.State newState = isRunning ? Tunnel.State.UP : Tunnel.State.DOWN;
        if (newState != state) {
            state = newState;
            Function1 listener = stateListener;
            if (listener != null) {
                listener.invoke(newState);
            }
        }
    }

    /**
     * Returns total received and sent bytes as (rx, tx), or null when there is no backend or the
     * statistics call throws.
     */
    public static Pair<Long, Long> getTransferStats() {
        GoBackend goBackend = backend;
        if (goBackend == null) {
            return null;
        }
        Object stats;
        try {
            Statistics statistics = goBackend.getStatistics(tunnel);
            stats = new Pair(statistics.totalRx(), statistics.totalTx());
        } catch (Throwable error) {
            stats = ResultKt.createFailure(error);
        }
        if (stats instanceof kotlin.Result.Failure) {
            stats = null;
        }
        return (Pair) stats;
    }

    /**
     * Builds a one-line message for the user. Other exceptions use their message plus the simple
     * class name, fall back to the cause when the message is blank, and otherwise use a generic
     * text with the class name.
     */
    public static String describeError(Throwable error) {
        if (error == null) {
            return "неизвестная ошибка";
        }
        if (!(error instanceof BackendException)) {
            String message = error.getMessage();
            if (message != null && !StringsKt.isBlank(message)) {
                return message + " (" + error.getClass().getSimpleName() + ")";
            }
            Throwable cause = error.getCause();
            if (cause != null) {
                return describeError(cause);
            }
            return "служба VPN не запустилась (" + error.getClass().getSimpleName() + ")";
        }
        BackendException backendException = (BackendException) error;
        BackendException.Reason reason = backendException.getReason();
        String text = null;
        if (reason != null) {
            switch (reason) {
                case VPN_NOT_AUTHORIZED:
                    text = "нет разрешения на VPN";
                    break;
                case UNKNOWN_KERNEL_MODULE_NAME:
                    text = "не найден модуль ядра";
                    break;
                case WG_QUICK_CONFIG_ERROR_CODE:
                    text = "wg-quick отверг конфигурацию";
                    break;
                case TUNNEL_MISSING_CONFIG:
                    text = "нет конфигурации туннеля";
                    break;
                case UNABLE_TO_START_VPN:
                    text = "система не дала запустить VPN";
                    break;
                case TUN_CREATION_ERROR:
                    text = "не удалось создать сетевой интерфейс";
                    break;
                case GO_ACTIVATION_ERROR_CODE:
                    text = "движок не поднял туннель";
                    break;
                default:
                    break;
            }
        }
        // Reasons without a mapped text show their enum name, and a null reason gets a fixed text.
        if (text == null) {
            BackendException.Reason current = backendException.getReason();
            String name = current != null ? current.name() : null;
            if (name == null) {
                name = "неизвестная причина";
            }
            text = name;
        }
        // Every backend message ends with the reason in parentheses, for example "...
        // (UNABLE_TO_START_VPN)".
        return text + " (" + backendException.getReason() + ")";
    }

    public static boolean isUp() {
        return state == Tunnel.State.UP;
    }

    /**
     * Returns whole seconds since the newest handshake among all peers, or null when there is no
     * backend, no peer has handshaken, or the statistics call throws.
     */
    public static Long getSecondsSinceHandshake() {
        GoBackend goBackend = backend;
        if (goBackend == null) {
            return null;
        }
        Object seconds;
        try {
            Statistics statistics = goBackend.getStatistics(tunnel);
            Key[] peers = statistics.peers();
            ArrayList handshakes = new ArrayList();
            for (Key key : peers) {
                Statistics.PeerStats peer = statistics.peer(key);
                Long handshake;
                if (peer != null) {
                    handshake = peer.latestHandshakeEpochMillis();
                } else {
                    handshake = null;
                }
                if (handshake != null) {
                    handshakes.add(handshake);
                }
            }
            ArrayList completed = new ArrayList();
            for (Object next : handshakes) {
                // A handshake time of 0 means none has taken place yet, so it is left out.
                if (((Number) next).longValue() > 0L) {
                    completed.add(next);
                }
            }
            // newest handshake among the peers
            Iterator iterator = completed.iterator();
            Comparable newest;
            if (!iterator.hasNext()) {
                newest = null;
            } else {
                newest = (Comparable) iterator.next();
                while (iterator.hasNext()) {
                    Comparable candidate = (Comparable) iterator.next();
                    if (newest.compareTo(candidate) < 0) {
                        newest = candidate;
                    }
                }
            }
            Long newestHandshakeMs = (Long) newest;
            if (newestHandshakeMs == null) {
                return null;
            }
            long newestMs = newestHandshakeMs.longValue();
            // For example, handshakes at 1 000 and 5 000 ms with the clock at 65 000 ms give (65
            // 000 − 5 000) / 1000 = 60.
            seconds = (System.currentTimeMillis() - newestMs) / 1000;
        } catch (Throwable error) {
            seconds = ResultKt.createFailure(error);
        }
        if (seconds instanceof kotlin.Result.Failure) {
            seconds = null;
        }
        return (Long) seconds;
    }

    /**
     * Finds the first line whose trimmed text starts with "PrivateKey" (case-sensitive), decodes
     * the base64 value after the first "=", and returns the matching public key in base64, or ""
     * on any failure.
     */
    public static String derivePublicKey(String wgQuickText) {
        Object result;
        try {
            Sequence lines = StringsKt.lineSequence(wgQuickText);
            Iterator iterator = lines.iterator();
            Object element;
            do {
                if (!iterator.hasNext()) {
                    // This exception, like any other failure below, is passed to ResultKt.createFailure. The
                    // method returns "" when the result is a Result.Failure.
                    throw new NoSuchElementException("Sequence contains no element matching the predicate.");
                }
                element = iterator.next();
            } while (!StringsKt.startsWith(StringsKt.trim((String) element).toString(), "PrivateKey", false));
            String keyLine = (String) element;
            // With no "=" the whole line is used as the value, which then fails to decode and
            // gives "".
            String b64 = StringsKt.trim(StringsKt.substringAfter(keyLine, "=", keyLine)).toString();
            result = new KeyPair(Key.fromBase64(b64)).getPublicKey().toBase64();
        } catch (Throwable error) {
            result = ResultKt.createFailure(error);
        }
        return (String) (result instanceof kotlin.Result.Failure ? "" : result);
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
