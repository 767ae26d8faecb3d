/*
 * Hostname verifier that ignores the session and accepts the connection only when
 * ApiHosts.isTrustedHost knows the host.
 */
package app.tasks;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import kotlin.jvm.internal.Intrinsics;

public final class TrustedHostVerifier implements HostnameVerifier {
    @Override // javax.net.ssl.HostnameVerifier
    public final boolean verify(String host, SSLSession session) {
        // A null host throws NullPointerException before the lookup.
        Intrinsics.checkNotNull(host);
        return ApiHosts.isTrustedHost(host);
    }
}
