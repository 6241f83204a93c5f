/*
 * Runs "spider/app_updates" end to end: a local HTTPS server serves 200,000 seeded random bytes
 * with a certificate keytool makes once per run, trustReviewCertificate hands that certificate to
 * the app, downloadUpdate fetches into a .part file named by the SHA-256 and answers 2 or 3, and
 * installUpdate goes through the package installer. archive() tells the package manager what the
 * downloaded file is, steering prepareApk's package, version and signer checks against the
 * installed version 41. The server records each Range header, showing whether a download reached
 * it.
 */
package om.spiderlegal.mobiledev.spider_legal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The "spider/app_updates" channel: a real download from an HTTPS server on 127.0.0.1:57847 with
 * a certificate that the test makes, then the install through the package installer.
 */
public class UpdateChannelTest extends AppTest {
    private static final String PASSWORD = "review-test";

    private static final String URL =
        "https://127.0.0.1:57847/mobile-updates/app-lawyer-42-0123456789abcdef.apk";

    private static File keyStoreFile;

    private final byte[] body = new byte[200_000];

    private final List<String> ranges = new ArrayList<>();

    /**
     * What the server sends; a test swaps in altered bytes to make the hash mismatch.
     */
    private byte[] served = body;

    /**
     * When set, the server blocks each request on this latch so a download stays in progress.
     */
    private CountDownLatch hold;

    private HttpsServer server;

    private String sha;

    @Before
    public void setUp() throws Exception {
        start();
        // Seed 7 gives the same body in every test, and sha is its lowercase hex digest, the form
        // downloadUpdate is given.
        new Random(7).nextBytes(body);
        sha = hex(body);
        // The key pair is made once per run and the static file is reused by later tests.
        if (keyStoreFile == null) {
            keyStoreFile = File.createTempFile("review", ".p12");
            // The temp file is removed right away so keytool creates a new keystore at that path;
            // deleteOnExit removes it when the JVM ends.
            keyStoreFile.delete();
            keyStoreFile.deleteOnExit();
            // The certificate names the server's IP in both the CN and an IP subject alternative
            // name, matching the host in URL, and is valid for two days.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "review", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
            assertEquals(0, keytool.waitFor());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are set: the server presents its certificate and asks nothing of the
        // client.
        context.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 57847), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/mobile-updates/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            try {
                if (hold != null) hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The Range value has its non-digits stripped, so "bytes=1000-" gives 1000; with no
            // Range the whole body is sent from 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) {
                exchange.getResponseHeaders().add("Content-Range",
                    "bytes " + from + "-" + (served.length - 1) + "/" + served.length);
            }
            // A resume from 1000 gets 206 with Content-Range bytes 1000-199999/200000 and 199,000
            // bytes; a plain request gets 200 with all 200,000.
            exchange.sendResponseHeaders(range == null ? 200 : 206, served.length - from);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(served, from, served.length - from);
            }
        });
        server.start();
        PackageInfo installed = shadowOf(activity.getPackageManager())
            .getInternalMutablePackageInfo(activity.getPackageName());
        // A download must be a higher version than 41 and carry the same signer to pass
        // prepareApk.
        installed.setLongVersionCode(41);
        signWith(installed, "installed");
    }

    @After
    public void tearDown() {
        // Stopping at once frees the fixed port for the next test's server.
        server.stop(0);
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream input = new FileInputStream(keyStoreFile)) {
            store.load(input, PASSWORD.toCharArray());
        }
        return store;
    }

    private static String hex(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    private static void signWith(PackageInfo info, String signer) {
        info.signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
        shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature(signer.getBytes())});
    }

    /** A file of this update in the manager's updates directory. */
    private File update(String extension) {
        // The handler registered for the channel is a ChannelCallbacks, and its manager gives the
        // updates directory where files are named by hash plus extension.
        return new File(((callbacks.ChannelCallbacks) messenger.handlers.get("spider/app_updates"))
            .manager.updatesDirectory(), sha + extension);
    }

    private File apk() {
        return update(".apk");
    }

    /** Lets the package manager read the downloaded file as a build of this app. */
    private void archive(String packageName, long versionCode, String signer) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        signWith(info, signer);
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk().getPath(), info);
    }

    private BinaryMessenger.Reply send(String method, Object... keysAndValues) {
        return call("spider/app_updates", method, keysAndValues);
    }

    private BinaryMessenger.Reply trust() throws Exception {
        // The certificate is sent as base64 of its DER encoding, the form trustReviewCertificate
        // takes.
        return send("trustReviewCertificate", "certificate",
            Base64.getEncoder().encodeToString(keyStore().getCertificate("review").getEncoded()));
    }

    private BinaryMessenger.Reply request(String url, String hash, long size) {
        // size arrives as a Long and version_code as an Integer; the handler reads both through
        // Number.
        return send("downloadUpdate", "url", url, "sha256", hash, "size", size, "version_code", 42);
    }

    private BinaryMessenger.Reply download(String url, String hash, long size) throws Exception {
        return await(request(url, hash, size));
    }

    @Test
    public void trustedDownloadLandsAsItsHashWithProgressAndPassesPrepareApk() throws Exception {
        BinaryMessenger.Reply trusted = trust();
        assertTrue(trusted.answered);
        assertNull(trusted.errorCode);
        archive(activity.getPackageName(), 42, "installed");
        // 2 means downloaded and passed prepareApk; the APK lands under its hash with exactly the
        // served bytes.
        assertEquals(2, download(URL, sha, body.length).result);
        assertArrayEquals(body, Files.readAllBytes(apk().toPath()));
        // The first message the app sent back is a progress report whose total is the size as a
        // Long and whose received count is positive.
        MethodCall progress = messenger.sent.get(0);
        assertEquals("progress", progress.method);
        assertEquals((long) body.length, progress.argument("total"));
        assertTrue((Long) progress.argument("received") > 0);
        // An empty string is not a certificate, so it answers invalid_certificate.
        assertEquals("invalid_certificate", send("trustReviewCertificate", "certificate", "")
            .errorCode);
    }

    @Test
    public void prepareApkRefusesAFileThatIsNotANewerBuildSignedLikeThisApp() throws Exception {
        trust();
        // With no archive info the file can't be read as a build, so prepareApk fails and answers
        // 3, yet the downloaded APK stays.
        assertEquals(3, download(URL, sha, body.length).result);
        assertTrue(apk().isFile());
        // Another package, an older version and another signer each answer 3.
        archive("com.example.other", 42, "installed");
        assertEquals(3, download(URL, sha, body.length).result);
        archive(activity.getPackageName(), 41, "installed");
        assertEquals(3, download(URL, sha, body.length).result);
        archive(activity.getPackageName(), 42, "someone else");
        assertEquals(3, download(URL, sha, body.length).result);
        // Only the first download reached the server; the later ones found the APK already in
        // place.
        assertEquals(1, ranges.size());
    }

    @Test
    public void downloadResumesFromThePartialFileWithARange() throws Exception {
        trust();
        archive(activity.getPackageName(), 42, "installed");
        // A .part holding the first 1000 bytes makes the download ask for bytes=1000- and append
        // the rest.
        Files.write(update(".part").toPath(), java.util.Arrays.copyOf(body, 1000));
        assertEquals(2, download(URL, sha, body.length).result);
        assertEquals(List.of("bytes=1000-"), ranges);
        assertArrayEquals(body, Files.readAllBytes(apk().toPath()));
    }

    @Test
    public void downloadRefusesBadMetadataAndOtherAddresses() throws Exception {
        // without the review certificate only the release host is allowed
        assertEquals(3, download(URL, sha, body.length).result);
        trust();
        // Each of these answers 3: an uppercase hash, size 0, a size one byte over 209,715,200,
        // another host name, another path, and a query string.
        assertEquals(3, download(URL, sha.toUpperCase(), body.length).result);
        assertEquals(3, download(URL, sha, 0).result);
        assertEquals(3, download(URL, sha, 209_715_201).result);
        assertEquals(3, download(URL.replace("127.0.0.1", "localhost"), sha, body.length).result);
        assertEquals(3, download(URL.replace("lawyer", "owner"), sha, body.length).result);
        assertEquals(3, download(URL + "?v=2", sha, body.length).result);
        // ranges stays empty, so none of the refused downloads reached the server.
        assertTrue(ranges.isEmpty());
    }

    @Test
    public void aSecondDownloadIsRefusedWhileOneRuns() throws Exception {
        trust();
        // The latch holds the first request at the server, so the first download is still running
        // when the second arrives.
        hold = new CountDownLatch(1);
        BinaryMessenger.Reply first = request(URL, sha, body.length);
        assertEquals("update_busy", request(URL, sha, body.length).errorCode);
        hold.countDown();
        // Released, the first answers 3 as no archive info was set, and the busy flag is cleared,
        // so the next download runs instead of answering update_busy.
        assertEquals(3, await(first).result);
        assertEquals(3, download(URL, sha, body.length).result);
    }

    @Test
    public void aServerFileWithAnotherHashIsDeleted() throws Exception {
        trust();
        served = body.clone();
        // One changed byte makes the hash differ, and both the .part and the .apk are removed.
        served[5]++;
        assertEquals(3, download(URL, sha, body.length).result);
        assertFalse(apk().exists());
        assertFalse(update(".part").exists());
    }

    private BinaryMessenger.Reply install() {
        return send("installUpdate", "sha256", sha, "size", body.length, "version_code", 42);
    }

    @Test
    public void installSubmitsASessionOnceInstallsMayBeRequested() throws Exception {
        // The APK is written directly, so installUpdate runs without a download.
        Files.write(apk().toPath(), body);
        archive(activity.getPackageName(), 42, "installed");
        // Until installs may be requested the answer is permission_required and no session is
        // created.
        assertEquals("permission_required", install().result);
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        assertTrue(installer.getAllSessions().isEmpty());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals("submitted", install().result);
        // a pending user action shows the installer's confirmation and keeps the session
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // The receiver the app registered for the session's status is driven by hand: pending user
        // action starts the confirmation Intent carried in EXTRA_INTENT and leaves the session
        // open.
        shadowOf(activity.getApplication()).getRegisteredReceivers().get(0).broadcastReceiver
            .onReceive(activity.getApplication(), new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        assertEquals(confirm.getAction(),
            shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        assertEquals(1, installer.getAllSessions().size());
        // the final status reaches the receiver, which then unregisters
        idle();
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());

        // An older build or a missing file makes prepareApk throw, which installUpdate answers as
        // install_failed.
        archive(activity.getPackageName(), 41, "installed");
        assertEquals("install_failed", install().errorCode);
        apk().delete();
        assertEquals("install_failed", install().errorCode);
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        assertTrue(send("checkForUpdate").notImplemented);
    }
}
