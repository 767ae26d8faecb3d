package app.tasks;

import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts a host only if ApiHosts.isTrustedHost does. The session is never read.
 */
public final class TrustedHostVerifier implements HostnameVerifier {
    @Override // javax.net.ssl.HostnameVerifier
    public final boolean verify(String host, SSLSession session) {
        List list = ApiHosts.hosts;
        g1.h_2.b(host);
        return ApiHosts.isTrustedHost(host);
    }
}
