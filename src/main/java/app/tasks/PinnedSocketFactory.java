/*
 * Initializer for the lazy holder in ApiHosts. Each invoke builds a new TLS SSLContext whose only
 * trust manager is a PinnedTrustManager, seeds it with a fresh SecureRandom, and returns the
 * context's socket factory.
 */
package app.tasks;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PinnedSocketFactory extends Lambda implements Function0 {
    /**
     * Arity 0 matches Function0, and this shared instance is what LazyKt.lazy receives.
     */
    public static final PinnedSocketFactory INSTANCE = new PinnedSocketFactory(0);

    public PinnedSocketFactory(int arity) {
        super(arity);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new PinnedTrustManager[]{new PinnedTrustManager()}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Throwable thrown) {
            // Checked exceptions from getInstance or init, such as NoSuchAlgorithmException or
            // KeyManagementException, leave invoke unwrapped, since Function0.invoke declares
            // none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
