/*
 * Checks an update APK that is already in the cache directory and hands it to the platform
 * PackageInstaller as an update of the running app. The constructor creates the
 * "spider/app_updates" channel on the given messenger and registers a ChannelCallbacks bound to
 * this instance, so requests arrive through it. prepareApk must accept a file before installApk
 * streams it into an install session. The outcome of that session comes back later as a broadcast
 * to a receiver registered for that one session. The busy flag and the sslContext field are public
 * state for callers, and no method in this file reads them.
 */
package app.bridge;

import callbacks.ChannelCallbacks;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.LongRange;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import om.spiderlegal.mobiledev.spider_legal.MainActivity;

/** Backs the app update channel: verifies downloaded APKs and installs them through PackageInstaller. */
public final class ReviewUpdateManager {
    public final MainActivity activity;

    public final MethodChannel channel;

    public final AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * volatile makes a context stored by one thread visible to readers on other threads.
     */
    public volatile SSLContext sslContext = null;

    public ReviewUpdateManager(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.channel = new MethodChannel(messenger, "spider/app_updates");
        // The handler is registered only after both fields are assigned, so callbacks that arrive
        // through it see an initialised instance.
        this.channel.setMethodCallHandler(new ChannelCallbacks(7, this));
    }

    /** Cache directory that holds downloaded update APKs. */
    public final File updatesDirectory() {
        File directory = new File(this.activity.getCacheDir(), "app_updates");
        //noinspection ResultOfMethodCallIgnored
        directory.mkdirs();
        return directory;
    }

    /**
     * On Android P and later, GET_SIGNING_CERTIFICATES fills signingInfo. Earlier releases fill
     * the signatures field instead. signingHashes reads the same field for each release, so both
     * sides of the signer comparison use the same source.
     */
    public final PackageInfo currentPackageInfo() {
        try {
            return this.activity.getPackageManager().getPackageInfo(
                    this.activity.getPackageName(),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? PackageManager.GET_SIGNING_CERTIFICATES
                            : PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            // The package always asks for its own name, so NameNotFoundException is not declared.
            // sneakyThrow rethrows it unchecked, and the throw keyword satisfies the compiler's
            // return check.
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads in 64 KiB chunks so the file is never held in memory at once, which matters for APKs
     * of up to 209715200 bytes (200 MiB). The loop ends when read returns -1.
     */
    public static String sha256Hex(File file)
            throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (FileInputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
        }
        return ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...",
                new ByteHexFormatter(1));
    }

    /** Builds a TLS context that trusts only the given base64-encoded X.509 certificate. */
    public static SSLContext sslContextForCertificate(String certificateBase64)
            throws IOException, KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException {
        int length = certificateBase64.length();
        // Only strings of 1 to 8192 characters are decoded. An empty or longer string fails here
        // before any parsing.
        if (length < 1 || length > 8192) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        byte[] encoded = Base64.decode(certificateBase64, Base64.DEFAULT);
        Certificate certificate = factory.generateCertificate(new ByteArrayInputStream(encoded));
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) creates an empty keystore, and it must run before setCertificateEntry or the
        // store stays uninitialised.
        keyStore.load(null);
        keyStore.setCertificateEntry("review", certificate);
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The keystore holds a single entry, so the trust managers accept only chains that end in
        // that certificate.
        trustManagerFactory.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. A null SecureRandom selects the
        // default source.
        context.init(null, trustManagerFactory.getTrustManagers(), null);
        return context;
    }

    public static Set<String> signingHashes(PackageInfo info)
            throws IOException, NoSuchAlgorithmException {
        Signature[] signatures = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? (info.signingInfo != null ? info.signingInfo.getApkContentsSigners() : null)
                : info.signatures;
        // signingInfo is null-checked on P and later, and signatures may also be null. In both
        // cases the empty set is returned instead of any hashes.
        if (signatures == null) {
            return SetsKt.emptySet();
        }
        List<String> hashes = new ArrayList<>(signatures.length);
        for (Signature signature : signatures) {
            // A new digest is taken for each signature, so no state from one hash carries into the
            // next.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            hashes.add(ArraysKt.joinToString(digest.digest(signature.toByteArray()), "", "", "", -1, "...",
                    new ByteHexFormatter(2)));
        }
        return CollectionsKt.toSet(hashes);
    }

    /**
     * Validates the supplied hash, version code and size before building the file
     * path, and rejects oversized, mismatched or non-upgrade packages before
     * Android's installer receives them.
     */
    public final File prepareApk(String sha256, Long versionCode, Long sizeBytes)
            throws IOException, NoSuchAlgorithmException {
        // Only exactly 64 lowercase hex characters pass, so uppercase hashes are rejected. The
        // hash becomes the file name, so this also keeps separators and dots out of the path.
        if (sha256 == null || !Pattern.compile("[0-9a-f]{64}").matcher(sha256).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // A null version or size fails before the range check runs, because unboxing null would
        // throw.
        if (versionCode == null || sizeBytes == null
                || !new LongRange(1, 209715200).contains(sizeBytes)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        File apk = new File(this.updatesDirectory(), sha256 + ".apk");
        // The isFile and length checks short-circuit, so the whole file is hashed only when it
        // exists and has the expected size.
        if (!apk.isFile() || apk.length() != sizeBytes
                || !Intrinsics.areEqual(sha256Hex(apk), sha256)) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        Context context = this.activity;
        // The archive is parsed without being installed. It uses the same release-dependent flag
        // as currentPackageInfo, so signingHashes reads comparable fields.
        PackageInfo downloaded = context.getPackageManager().getPackageArchiveInfo(
                apk.getPath(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? PackageManager.GET_SIGNING_CERTIFICATES
                        : PackageManager.GET_SIGNATURES);
        if (downloaded == null) {
            throw new IllegalArgumentException("Invalid APK");
        }
        // The APK's own package name and version must match what the caller claimed. On releases
        // before P, the int versionCode is widened to long for the comparison.
        if (!Intrinsics.areEqual(downloaded.packageName, context.getPackageName())
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? downloaded.getLongVersionCode() : downloaded.versionCode)
                != versionCode) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        long installedCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? this.currentPackageInfo().getLongVersionCode()
                : this.currentPackageInfo().versionCode;
        // Only a strictly higher version passes. With installed version 42, a request for 42 fails
        // and a request for 43 continues.
        if (versionCode <= installedCode) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        Set<String> installedSigners = signingHashes(this.currentPackageInfo());
        // An empty installed set is rejected first, so two empty sets can never compare equal and
        // pass. Set equality then requires exactly the same signer hashes, with none added or
        // missing.
        if (installedSigners.isEmpty() || !signingHashes(downloaded).equals(installedSigners)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return apk;
    }

    /**
     * Writes the APK into a PackageInstaller session and commits it; the result is
     * delivered to a receiver registered for this session.
     */
    public final String installApk(File apk) throws IOException {
        // Before Android 12 (S), a status string is returned instead of installing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return "silent_install_unsupported";
        }
        Context context = this.activity;
        // Without the install-packages permission, the method returns a status string so the
        // caller can ask for it. No session is created in that case.
        if (!context.getPackageManager().canRequestPackageInstalls()) {
            Log.w("AcmeReviewUpdate", "permission_required");
            return "permission_required";
        }
        // The receiver and PendingIntent use the application context, so they are not tied to the
        // activity's lifecycle.
        Context app = context.getApplicationContext();
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(context.getPackageName());
        params.setSize(apk.length());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            params.setRequireUserAction(
                    PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
        }
        int sessionId = installer.createSession(params);
        // Appending the session id gives each session its own action, for example
        // "<package>.REVIEW_UPDATE_RESULT.17", so receivers of concurrent sessions never get each
        // other's results.
        String action = context.getPackageName() + ".REVIEW_UPDATE_RESULT." + sessionId;
        BroadcastReceiver receiver = new InstallStatusReceiver(installer, sessionId);
        // From Android 13 (TIRAMISU), runtime receivers must state whether they are exported.
        // NOT_EXPORTED, together with setPackage on the intent, keeps the broadcast inside the
        // app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, new IntentFilter(action),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, new IntentFilter(action));
        }
        try {
            // The installer adds status extras to the intent, so on S and later it must be
            // mutable. Using sessionId as the request code keeps PendingIntents for different
            // sessions apart.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.FLAG_MUTABLE : 0);
            PendingIntent status = PendingIntent.getBroadcast(app, sessionId,
                    new Intent(action).setPackage(context.getPackageName()), flags);
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (OutputStream output = session.openWrite("base.apk", 0, apk.length())) {
                    try (FileInputStream input = new FileInputStream(apk)) {
                        ByteStreamsKt.copyTo(input, output, 8192);
                    }
                    // fsync makes the written bytes durable before the stream closes and the
                    // session commits.
                    session.fsync(output);
                }
                // The write stream must be closed before the session is committed.
                session.commit(status.getIntentSender());
            }
            // "submitted" only means the session was committed. InstallStatusReceiver gets the
            // final result.
            return "submitted";
        } catch (Exception error) {
            // On any failure, the receiver is unregistered and the session abandoned, so neither
            // is left behind. The rethrow compiles because the try body can throw only IOException
            // and unchecked exceptions.
            app.unregisterReceiver(receiver);
            installer.abandonSession(sessionId);
            throw error;
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception passes through undeclared. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

}
