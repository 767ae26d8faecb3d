package app.tasks;

import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import kotlin.jvm.internal.Intrinsics;

/**
 * Accepts a host only if ApiHosts.isTrustedHost does. The session is never read.
 */
public final class TrustedHostVerifier implements HostnameVerifier {
    @Override // javax.net.ssl.HostnameVerifier
    public final boolean verify(String host, SSLSession session) {
        List list = ApiHosts.hosts;
        Intrinsics.checkNotNull(host);
        return ApiHosts.isTrustedHost(host);
    }
}
