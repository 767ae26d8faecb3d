package app.tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public abstract class ApiHosts {
    public static final List hosts = W0.e.J(new String[]{"203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4", "203.0.113.5", "203.0.113.6", "203.0.113.7"});
    public static final ArrayList apiUrls;
    public static final V0.f_2 sslFactoryHolder;

    static {
        ArrayList<String> arrayList = new ArrayList(W0.f_2.K(hosts));
        Iterator<String> it = hosts.iterator();
        while (it.hasNext()) {
            arrayList.add("https://" + it.next() + ":8447/app/api");
        }
        apiUrls = arrayList;
        PinnedSocketFactory pinnedSocketFactory = PinnedSocketFactory.INSTANCE;
        sslFactoryHolder = new V0.f_2(pinnedSocketFactory);
    }

    public static void applyPinning(HttpsURLConnection conn) {
        // The same holder serves every connection, so all of them share one pinned factory.
        Object factory = sslFactoryHolder.a();
        g1.h_2.d(factory, "getValue(...)");
        conn.setSSLSocketFactory((SSLSocketFactory) factory);
        conn.setHostnameVerifier(new TrustedHostVerifier());
    }

    public static boolean isTrustedHost(String host) {
        g1.h_2.e(host, "host");
        // This one address passes the check although it is not in hosts, so no entry in apiUrls
        // uses it.
        return host.equals("203.0.113.8") || hosts.contains(host);
    }
}
