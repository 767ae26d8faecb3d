/*
 * Downloads an update APK over https from allowed hosts into the app's "updates" folder, names it
 * by its SHA-256, checks its signer against the installed app and installs it through a
 * PackageInstaller session. None of these methods calls another public one, so install does no
 * signature or hash check of its own. The caller runs download or findDownloadedApk first, then
 * matchesInstalledSignature, then install. Every method reports failure through its return value
 * (null, "", false or FAILED) rather than by throwing.
 */
package app.tasks;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.functions.Function1;

import ru.taltara.app.Ustanovshchik;

/** Self-update: downloads the APK into the app's storage, checks it and hands it to PackageInstaller. */
public final class ApkUpdater {
    /** Hosts (and their subdomains) an update may be downloaded from, besides the ApiHosts hosts. */
    public static final Set<String> trustedHosts = new HashSet<>(Arrays.asList("vpn.example", "vpn-app.example"));

    /**
     * Static helpers only, so no instances are made.
     */
    private ApkUpdater() {
    }

    /**
     * The result of mkdirs is ignored; if the folder cannot be made, createTempFile in download
     * throws and download returns null.
     */
    private static File updatesDir(Context context) {
        File dir = new File(context.getFilesDir(), "updates");
        dir.mkdirs();
        return dir;
    }

    /**
     * A host passes when it equals a trusted name or ends with "." plus that name, so
     * "cdn.vpn.example" passes but "xvpn.example" does not; otherwise ApiHosts decides.
     */
    private static boolean isUpdateHost(String host) {
        for (String trusted : trustedHosts) {
            if (host.equals(trusted) || host.endsWith("." + trusted)) {
                return true;
            }
        }
        return ApiHosts.isTrustedHost(host);
    }

    /** Downloads url over https; the file is named by its SHA-256. progress gets the percent. Null = failed. */
    public static File download(AppCompatActivity activity, String url, Function1<? super Integer, ?> progress) {
        // Declared outside the try so the finally block can disconnect and delete on every exit
        // path.
        HttpURLConnection conn = null;
        File part = null;
        try {
            URL address = new URL(url);
            // Non-https or disallowed hosts return null before any file is created.
            if (!"https".equals(address.getProtocol()) || !isUpdateHost(address.getHost())) {
                return null;
            }
            File dir = updatesDir(activity);
            // The temporary file sits in the same folder as the final APK, so the later renameTo
            // moves it within one directory.
            part = File.createTempFile("download", ".part", dir);
            conn = (HttpURLConnection) address.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            // Any status other than 200 returns null; finally still deletes the empty part file.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            // -1 when the server sends no length, which turns progress reporting off below.
            long total = conn.getContentLengthLong();
            long done = 0;
            // The last reported percent, so progress is invoked once per distinct value, not once
            // per buffer.
            int shown = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // done*100 is long arithmetic: for total 2,000,000 and done 655,360 the
                    // percent is 32. With an unknown total it is -1 and progress is never invoked.
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent >= 0 && percent != shown) {
                        shown = percent;
                        progress.invoke(percent);
                    }
                }
            }
            // Hashed after the try-with-resources has closed the output stream, so all bytes are
            // on disk.
            String hash = sha256Hex(part);
            File apk = new File(dir, hash + ".apk");
            // Removes an earlier file with the same hash first, so renameTo is not blocked by an
            // existing target.
            apk.delete();
            // An empty hash means the part could not be read. On success the part path no longer
            // exists, so the finally delete leaves the APK alone.
            return hash.isEmpty() || !part.renameTo(apk) ? null : apk;
        } catch (Exception e) {
            // Any exception, including a timeout, becomes null.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (part != null) {
                part.delete();
            }
        }
    }

    /** An APK with this SHA-256 that an earlier download left in the app's storage, or null. */
    public static File findDownloadedApk(Context context, String sha256) {
        // Null or empty input returns null without touching storage.
        if (sha256 == null || sha256.isEmpty()) {
            return null;
        }
        // Lowercased to match the name download gives the file.
        File apk = new File(updatesDir(context), sha256.toLowerCase(Locale.ROOT) + ".apk");
        // The file is re-hashed, so one whose content no longer matches its name is not returned.
        return apk.isFile() && sha256Hex(apk).equalsIgnoreCase(sha256) ? apk : null;
    }

    /** Lowercase hex SHA-256 of the file; "" when it cannot be read. */
    public static String sha256Hex(File file) {
        // Reads the file in 64 KiB chunks, so large APKs are not held in memory.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            // Callers treat "" as failure: download checks isEmpty, and a non-empty expected hash
            // never equals "".
            return "";
        }
    }

    /**
     * Each byte becomes two lowercase hex digits (negative bytes too), so a 32-byte digest gives
     * 64 characters.
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }

    /** SHA-256 digests of the signing certificates (GET_SIGNING_CERTIFICATES from API 28, else GET_SIGNATURES). */
    public static Set<String> signerDigests(PackageInfo info) {
        // An empty set is returned when signing data is missing, and an empty set matches nothing.
        Set<String> digests = new HashSet<>();
        Signature[] signatures;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SigningInfo signingInfo = info.signingInfo;
            if (signingInfo == null) {
                return digests;
            }
            // With several signers all current ones are used; with one signer its certificate
            // history is used, which can hold earlier certificates.
            signatures = signingInfo.hasMultipleSigners() ? signingInfo.getApkContentsSigners() : signingInfo.getSigningCertificateHistory();
        } else {
            signatures = info.signatures;
        }
        if (signatures == null) {
            return digests;
        }
        // A certificate whose digest cannot be computed is skipped, not fatal.
        for (Signature signature : signatures) {
            try {
                digests.add(hex(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())));
            } catch (Exception ignored) {
            }
        }
        return digests;
    }

    /** True only when the APK is signed by a certificate of the installed app. */
    public static boolean matchesInstalledSignature(AppCompatActivity activity, File file) {
        try {
            PackageManager packageManager = activity.getPackageManager();
            // The same flags are used for the archive and the installed package, so both sets of
            // digests come from the same kind of data.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
            // Null when the file cannot be parsed as an APK, which fails the check.
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), flags);
            if (archiveInfo == null) {
                return false;
            }
            // One digest shared between the two sets is enough to pass.
            Set<String> installed = signerDigests(packageManager.getPackageInfo(activity.getPackageName(), flags));
            for (String signer : signerDigests(archiveInfo)) {
                if (installed.contains(signer)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when nothing overlaps or any lookup throws.
        return false;
    }

    /**
     * Writes the APK into a PackageInstaller session and commits it; the status (confirmation
     * request or failure) goes to Ustanovshchik.
     */
    public static InstallResult install(Context context, File apk) {
        // On API 26 and above, NEED_PERMISSION is returned before any session is created.
        PackageManager packageManager = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
            return InstallResult.NEED_PERMISSION;
        }
        PackageInstaller installer = packageManager.getPackageInstaller();
        // -1 marks "no session yet", so the catch abandons only a session that was actually
        // created.
        int sessionId = -1;
        try {
            sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                // The declared size is the file's length, which the installer uses for the stream.
                try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite("update.apk", 0, apk.length())) {
                    byte[] buffer = new byte[65536];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    // Flushes the written bytes to disk before the session is committed.
                    session.fsync(out);
                }
                // Mutable, so the installer can fill in the status extras.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                // The session id as request code keeps each session's PendingIntent distinct under
                // FLAG_UPDATE_CURRENT.
                PendingIntent status = PendingIntent.getBroadcast(context, sessionId, new Intent(context, Ustanovshchik.class), flags);
                session.commit(status.getIntentSender());
            }
            // STARTED only means the session was committed; the real outcome arrives later at
            // Ustanovshchik.
            return InstallResult.STARTED;
        } catch (Exception e) {
            // A half-written session is abandoned; errors while abandoning are dropped and FAILED
            // is still returned.
            if (sessionId != -1) {
                try {
                    installer.abandonSession(sessionId);
                } catch (Exception ignored) {
                }
            }
            return InstallResult.FAILED;
        }
    }
}
