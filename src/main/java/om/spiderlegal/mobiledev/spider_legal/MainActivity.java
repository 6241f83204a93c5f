/*
 * Hosts the app's Flutter screen and connects it to native features: when the engine is configured
 * it creates a ReviewUpdateManager, registers two named channels with PluginMethodHandler variants
 * 0 and 1 and, on API 26 and later, creates two notification channels. Location work goes through
 * one LocationHelper that keeps a pending result while the user answers a permission prompt or a
 * settings screen, and the two result callbacks take that result, clear it, then continue or fail
 * it. Each resume trims cache entries older than an hour, and tracked .docx files are resolved by
 * handle and handed to an editor through a document URI.
 */
package om.spiderlegal.mobiledev.spider_legal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import app.bridge.LocationHelper;
import app.bridge.NotificationChannels;
import app.bridge.PluginMethodHandler;
import app.bridge.ReviewUpdateManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends FlutterActivity {
    /**
     * The single LocationHelper for this activity; both result callbacks reach it through getValue()
     * and read its pending results, so the helper must hold the same state across those calls.
     */
    public final Lazy<LocationHelper> locationRequests =
        LazyKt.lazy(() -> new LocationHelper(this));
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour; onResume uses it as the age limit for cached files.
     */
    public final long cacheMaxAgeMillis = 60L * 60L * 1000L;
    public final android.os.Handler mainHandler =
        new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Builds filesDir/word_edits/<handle>/<name read from .tracked_name> and rejects
     * anything else with IllegalArgumentException. The pattern accepts exactly 36 characters drawn
     * from lowercase hex digits and hyphens, so null, uppercase and path separators are refused
     * before any file is touched.
     */
    public final File resolveTrackedFile(String handle) throws IOException {
        if (handle == null ||
            !Pattern.compile("[0-9a-f-]{36}").matcher(handle).matches()) {
            throw new IllegalArgumentException("Invalid document handle");
        }
        File root = new File(getFilesDir(), "word_edits");
        File doc = new File(root, handle);
        File tracker = new File(doc, ".tracked_name");
        File file = new File(doc, FilesKt.readText(tracker, StandardCharsets.UTF_8));
        // The tracked name must stay directly inside the document's folder
        if (!Intrinsics.areEqual(file.getCanonicalFile().getParentFile(),
                doc.getCanonicalFile()) ||
            !file.getName().toLowerCase(Locale.ROOT).endsWith(".docx")) {
            throw new IllegalArgumentException("Invalid tracked file");
        }
        return file;
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        if (delegate == null || !delegate.isFlutterEngineFromHost()) {
            GeneratedPluginRegistrant.registerWith(flutterEngine);
        }
        new ReviewUpdateManager(this,
            flutterEngine.getDartExecutor().getBinaryMessenger());
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
            "spider/work_location")
            .setMethodCallHandler(new PluginMethodHandler(this, 0));
        // Two channels are built and registered here so they exist before any notification is
        // posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mgr = getSystemService(NotificationManager.class);
            NotificationChannel important = NotificationChannels.importantChannel();
            NotificationChannels.enableVibration(important);
            NotificationChannels.makeLockscreenPrivate(important);
            mgr.createNotificationChannel(important);
            NotificationChannel updates = NotificationChannels.updatesChannel();
            NotificationChannels.disableVibration(updates);
            NotificationChannels.makeLockscreenPrivate(updates);
            mgr.createNotificationChannel(updates);
        }
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
            "spider/legal_links")
            .setMethodCallHandler(new PluginMethodHandler(this, 1));
    }

    @Override
    public final void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the location settings screen
        if (requestCode == 6144) {
            // The pending result is cleared before requestLocation runs, so each stored result is
            // answered at most once even if this callback fires again; false is passed where the
            // permission path passes true.
            LocationHelper helper = locationRequests.getValue();
            MethodChannel.Result pending = helper.pendingSettingsCallback;
            if (pending != null) {
                helper.pendingSettingsCallback = null;
                helper.requestLocation(pending, false);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions,
            grantResults);
        // Answer to the location permission request
        if (requestCode == 6143) {
            LocationHelper helper = locationRequests.getValue();
            MethodChannel.Result pending = helper.pendingCallback;
            if (pending != null) {
                helper.pendingCallback = null;
                // The current permission state is checked rather than grantResults, so a grant
                // made some other way still counts. Any other answer fails the stored result with
                // the "location_permission" code.
                if (ContextCompat.checkSelfPermission(helper.activity,
                        "android.permission.ACCESS_FINE_LOCATION")
                        == PackageManager.PERMISSION_GRANTED) {
                    helper.requestLocation(pending, true);
                    return;
                }
                pending.error("location_permission", null, null);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Example: at now = 10,000,000 ms the cutoff is 6,400,000; a file modified at 6,400,000 is
        // stale, one at 6,400,001 is kept. A missing folder makes listFiles return null and is
        // skipped.
        long cutoff = System.currentTimeMillis() - cacheMaxAgeMillis;
        for (String dirName : CollectionsKt.listOf(
                "shared_documents", "pdf_previews")) {
            File dir = new File(getCacheDir(), dirName);
            File[] files = dir.listFiles();
            if (files == null) continue;
            // Stale entries are collected first and only then deleted recursively, so the scan of
            // the listing finishes before anything is acted on.
            ArrayList<File> stale = new ArrayList<>();
            for (File file : files) {
                if (file.lastModified() <= cutoff) {
                    stale.add(file);
                }
            }
            for (File file : stale) {
                FilesKt.deleteRecursively(file);
            }
        }
    }

    public final void openInWordApp(File file) {
        String authority = Intrinsics
            .stringPlus(getPackageName(), ".word_documents");
        // The document id is the name of the file's folder, the same handle form that
        // resolveTrackedFile and WordDocumentsProvider check.
        String documentId = file.getParentFile().getName();
        Uri uri = DocumentsContract.buildDocumentUri(authority, documentId);
        Intent intent = new Intent(Intent.ACTION_EDIT)
            .setDataAndType(uri,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        // The URI is also set as ClipData so the read, write and persistable grant flags reach the
        // receiving app.
        intent.setClipData(ClipData.newRawUri("document", uri));
        intent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // wordEdit is a separate copy, so switching its action to VIEW leaves the generic intent
        // at EDIT for the later fallbacks.
        Intent wordEdit = new Intent(intent)
            .setPackage("com.microsoft.office.word");
        Intrinsics.checkNotNullExpressionValue(wordEdit, "setPackage(...)");
        // Tries in order: EDIT in the fixed package, VIEW in that package, EDIT in any app, VIEW
        // in any app; only the last attempt lets ActivityNotFoundException reach the caller.
        try {
            startActivity(wordEdit);
        } catch (ActivityNotFoundException editNotFound) {
            wordEdit.setAction(Intent.ACTION_VIEW);
            try {
                startActivity(wordEdit);
            } catch (ActivityNotFoundException viewNotFound) {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anyEditNotFound) {
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                }
            }
        }
    }
}
