/*
 * Trust manager that accepts a server only when the Base64 SHA-256 hash of the leaf certificate's
 * public key equals one fixed string. The rest of the chain is not looked at, so the check depends
 * only on the key. A certificate reissued with the same key still passes, while a different key
 * fails even if the certificate is otherwise valid.
 */
package app.tasks;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.Intrinsics;

public final class PinnedTrustManager implements X509TrustManager {
    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // Only chain[0], the server's own certificate, is checked; a null or empty chain leads
            // to the exception below.
            X509Certificate certificate = (chain == null || chain.length == 0) ? null : chain[0];
            if (certificate == null) {
                throw new CertificateException("сервер не показал сертификат");
            }
            // Pins the server's public key by its SHA-256 hash.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // NO_WRAP leaves out line breaks, so the string can be compared exactly.
            String fingerprint = Base64.encodeToString(messageDigest.digest(certificate.getPublicKey().getEncoded()), Base64.NO_WRAP);
            Intrinsics.checkNotNullExpressionValue(fingerprint, "encodeToString(...)");
            // Any other key makes the handshake fail with CertificateException.
            if (!fingerprint.equals("mKGtiCKNefc2N2CcCgQ6oI+1SRNd9VdWTu/CiikiXCw=")) {
                throw new CertificateException("отпечаток ключа не наш — соединение прервано");
            }
        } catch (Throwable thrown) {
            // Rethrows CertificateException and other throwables, such as NoSuchAlgorithmException
            // from getInstance, unchanged, even though the throws clause names only
            // CertificateException.
            throw sneakyThrow(thrown);
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        // An empty array means no issuer list is offered.
        return new X509Certificate[0];
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
