/*
 * Builds the fixed API host list and its HTTPS endpoint URLs once, when the class loads, and
 * provides the TLS setup that callers apply to each connection. applyPinning installs a socket
 * factory that PinnedSocketFactory creates on first use, plus a TrustedHostVerifier that accepts a
 * host only when isTrustedHost finds it in hosts or it equals the one extra address. The static
 * fields depend on their order: hosts must be filled before apiUrls is built from it.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class ApiHosts {
    /**
     * Goes through withApiHost, so when the override is set, every entry gets the same address and
     * the list holds seven equal strings.
     */
    public static final List hosts = ApiHosts.withApiHost(new String[]{"203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4", "203.0.113.5", "203.0.113.6", "203.0.113.7"});
    public static final ArrayList<String> apiUrls;
    public static final Lazy sslFactoryHolder;

    static {
        ArrayList<String> urls = new ArrayList(hosts.size());
        Iterator<String> it = hosts.iterator();
        while (it.hasNext()) {
            urls.add("https://" + it.next() + ":8447/app/api");
        }
        apiUrls = urls;
        // The default Kotlin lazy is synchronized, so the socket factory is built at most once, on
        // the first applyPinning call.
        sslFactoryHolder = LazyKt.lazy(PinnedSocketFactory.INSTANCE);
    }

    public static void applyPinning(HttpsURLConnection conn) {
        // The first call runs PinnedSocketFactory.invoke, and any failure there reaches this
        // caller.
        Object factory = sslFactoryHolder.getValue();
        Intrinsics.checkNotNullExpressionValue(factory, "getValue(...)");
        conn.setSSLSocketFactory((SSLSocketFactory) factory);
        conn.setHostnameVerifier(new TrustedHostVerifier());
    }

    public static boolean isTrustedHost(String host) {
        Intrinsics.checkNotNullParameter(host, "host");
        // This extra address does not pass through withApiHost, so the override leaves it
        // unchanged.
        return host.equals("203.0.113.8") || hosts.contains(host);
    }

    // The system property kvpn.api.host (e.g. 127.0.0.1), when set, replaces every fixed IP address
    // in the API address lists made from these items (hosts here, ApiClient.baseUrls); unset, they
    // stay as written.
    public static List<String> withApiHost(String... items) {
        String apiHost = System.getProperty("kvpn.api.host");
        ArrayList<String> list = new ArrayList<>(items.length);
        for (String item : items) {
            // replaceAll swaps every dotted four-number run inside the item, so a URL item keeps
            // its scheme, port and path.
            list.add(apiHost == null ? item : item.replaceAll("\\d+\\.\\d+\\.\\d+\\.\\d+", apiHost));
        }
        return list;
    }
}
