/*
 * Answers named method calls from two channels, picked by handlerType: one branch starts or queues
 * a fine-location request and opens the location settings screen, the other saves, shares, opens
 * and reopens documents and opens links and notification settings. Each call's name is matched in
 * turn, and the result object is answered with success, an error code, or notImplemented for
 * unknown names. Document bytes are checked, written into a fresh random-named folder under the
 * cache or app files, exposed through a FileProvider URI and handed to another app by VIEW, SEND
 * or a chooser. Folder lifetime depends on MainActivity's cacheMaxAgeMillis, and tracked files go
 * through its openInWordApp and resolveTrackedFile.
 */
package app.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import om.spiderlegal.mobiledev.spider_legal.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class PluginMethodHandler implements MethodChannel.MethodCallHandler {

    // 0 handles the location channel, any other value the document channel
    public final int handlerType;
    /**
     * Activity whose directories, mainHandler, locationRequests and file helpers both branches
     * use.
     */
    public final MainActivity activity;

    public PluginMethodHandler(MainActivity activity, int handlerType) {
        this.handlerType = handlerType;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (this.handlerType) {
            case 0: {
                Intrinsics.checkNotNullParameter(call, "call");
                String method = call.method;
                if (Intrinsics.areEqual(method, "capture")) {
                    LocationHelper locationHelper = this.activity.locationRequests.getValue();
                    // A capture is refused with location_busy while either pending field of the
                    // helper is set, so a second capture never replaces a stored callback.
                    if (locationHelper.pendingSettingsCallback != null || locationHelper.pendingCallback != null) {
                        result.error("location_busy", null, null);
                        return;
                    }
                    Activity activity = locationHelper.activity;
                    // When fine location is granted, the location request starts at once;
                    // otherwise permissions are asked for first.
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        locationHelper.requestLocation(result, true);
                        return;
                    }
                    if (locationHelper.pendingCallback != null) {
                        result.error("location_busy", null, null);
                        return;
                    }
                    // The result is stored before asking so that, until it is cleared, later
                    // capture calls get location_busy; fine and coarse are requested together, and
                    // Android returns request code 6143 with the permission outcome.
                    locationHelper.pendingCallback = result;
                    activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 6143);
                    return;
                }
                // Any name other than capture and openSettings gets notImplemented.
                if (!Intrinsics.areEqual(method, "openSettings")) {
                    result.notImplemented();
                    return;
                } else {
                    LocationHelper locationHelper = this.activity.locationRequests.getValue();
                    // Success is answered as soon as the location source settings screen is
                    // started, not when the user comes back.
                    locationHelper.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                    result.success(null);
                    return;
                }
            }
            default: {
                Intrinsics.checkNotNullParameter(call, "call");
                String method = call.method;
                if (Intrinsics.areEqual(method, "readTrackedDocument")) {
                    // handle and known_sha go to the worker unchecked, together with result, so
                    // this branch returns without answering the call itself.
                    String handle = (String) call.argument("handle");
                    String knownSha = (String) call.argument("known_sha");
                    // Reading the tracked document runs off the main thread
                    new Thread(new TrackedDocumentReader(this.activity, handle, result, knownSha, 5)).start();
                    return;
                }
                // Every method except reopenTrackedDocument is handled inside this block;
                // reopenTrackedDocument skips it and reaches the try at the end of the method.
                if (!Intrinsics.areEqual(method, "reopenTrackedDocument")) {
                    if (Intrinsics.areEqual(method, "shareDocument") || Intrinsics.areEqual(method, "openDocument")) {
                        try {
                            boolean tracked = false;
                            byte[] bytes = (byte[]) call.argument("bytes");
                            String name = (String) call.argument("name");
                            String mediaType = (String) call.argument("media_type");
                            // Only PDF, JPEG, PNG and Word documents may be shared or opened.
                            Collection allowedTypes = SetsKt.setOf("application/pdf", "image/jpeg", "image/png", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                            // Rejects missing or empty bytes, more than 20971520 bytes (20 MiB, so
                            // a 20,971,521-byte file fails), a missing name, a blank name, or a
                            // name over 180 characters; each answers invalid_document.
                            if (bytes == null || bytes.length == 0 || bytes.length > 20971520 || name == null || StringsKt.isBlank(name) || name.length() > 180) {
                                result.error("invalid_document", "Invalid document", null);
                                return;
                            }
                            // The name must not contain path separators or control characters
                            for (int index = 0; index < name.length(); index++) {
                                char charAt = name.charAt(index);
                                // For example a/b.pdf, a\b.pdf or a name holding a tab fails here.
                                if (charAt == '/' || charAt == '\\' || charAt < ' ') {
                                    result.error("invalid_document", "Invalid document", null);
                                    return;
                                }
                            }
                            // A name of . or .. would point at the folder itself or its parent;
                            // the media type must also be one of the four allowed.
                            if (name.equals(".") || name.equals("..") || !allowedTypes.contains(mediaType)) {
                                result.error("invalid_document", "Invalid document", null);
                                return;
                            }
                            boolean isOpen = Intrinsics.areEqual(method, "openDocument");
                            // Only openDocument with tracked exactly Boolean.TRUE counts as
                            // tracked; shareDocument never does, and a missing or false value
                            // stays untracked.
                            if (isOpen && Intrinsics.areEqual(call.argument("tracked"), Boolean.TRUE)) {
                                tracked = true;
                            }
                            // Tracked files live under app files in word_edits, others under the
                            // cache in shared_documents; mkdirs is harmless when the folder
                            // already exists.
                            File baseDir = tracked ? new File(this.activity.getFilesDir(), "word_edits") : new File(this.activity.getCacheDir(), "shared_documents");
                            baseDir.mkdirs();
                            File[] entries = baseDir.listFiles();
                            if (entries != null) {
                                // Remove expired folders that are not tracked
                                ArrayList staleDirs = new ArrayList();
                                for (File entry : entries) {
                                    // A folder holding .tracked_name is kept at any age; others
                                    // qualify once now minus lastModified reaches
                                    // cacheMaxAgeMillis, e.g. with a 600000 ms maximum a folder
                                    // last modified 600000 ms ago qualifies.
                                    if (!new File(entry, ".tracked_name").exists() && System.currentTimeMillis() - entry.lastModified() >= this.activity.cacheMaxAgeMillis) {
                                        staleDirs.add(entry);
                                    }
                                }
                                // Stale folders are collected first, so deleteRecursively runs
                                // only after the listing has been scanned.
                                Iterator it = staleDirs.iterator();
                                while (it.hasNext()) {
                                    File staleDir = (File) it.next();
                                    Intrinsics.checkNotNull(staleDir);
                                    FilesKt.deleteRecursively(staleDir);
                                }
                            }
                            // Each document gets its own random UUID folder, so two files with the
                            // same name never collide and the file keeps the caller's name.
                            File docDir = new File(baseDir, UUID.randomUUID().toString());
                            docDir.mkdirs();
                            File docFile = new File(docDir, name);
                            // The stream is closed after a successful write; on failure
                            // closeFinally receives the stream and the error before the error is
                            // rethrown to the catch blocks below.
                            FileOutputStream fileOutputStream = new FileOutputStream(docFile);
                            try {
                                fileOutputStream.write(bytes);
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(fileOutputStream, th);
                                throw th;
                            }
                            fileOutputStream.close();
                            if (!tracked) {
                                // Untracked folders get a task for docDir posted on mainHandler
                                // after cacheMaxAgeMillis, on top of the age sweep done on later
                                // calls; tracked folders get none.
                                this.activity.mainHandler.postDelayed(new DeleteFolderTask(17, docDir), this.activity.cacheMaxAgeMillis);
                            }
                            // The authority is the package name plus .document_share; FileProvider
                            // throws IllegalArgumentException when the file lies outside the
                            // provider's configured paths, which ends as share_unavailable.
                            Uri shareUri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".document_share", docFile);
                            if (isOpen) {
                                // openDocument takes only the Word media type, so PDF and images
                                // can be shared but not opened.
                                if (!Intrinsics.areEqual(mediaType, "application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                                    result.error("invalid_document", "Only Word documents may be opened", null);
                                    return;
                                }
                                // writeText is given the .tracked_name path and the original name;
                                // the sweep above skips any folder where that path exists.
                                if (Intrinsics.areEqual(call.argument("tracked"), Boolean.TRUE)) {
                                    FilesKt.writeText(new File(docDir, ".tracked_name"), name, StandardCharsets.UTF_8);
                                    this.activity.openInWordApp(docFile);
                                } else {
                                    // Untracked opens go to any app that views the type; the
                                    // ClipData carries the URI so the read grant covers it.
                                    Intent viewIntent = new Intent("android.intent.action.VIEW").setDataAndType(shareUri, mediaType);
                                    viewIntent.setClipData(ClipData.newRawUri("document", shareUri));
                                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    this.activity.startActivity(viewIntent);
                                }
                            } else {
                                // Sharing uses SEND with the URI as EXTRA_STREAM; the ClipData
                                // copy lets the read grant reach whichever app receives the
                                // intent.
                                Intent sendIntent = new Intent("android.intent.action.SEND").setType(mediaType).putExtra("android.intent.extra.STREAM", shareUri);
                                sendIntent.setClipData(ClipData.newRawUri("document", shareUri));
                                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                String destination = (String) call.argument("destination");
                                // Without a destination a system chooser opens, titled from title,
                                // or Share document when title is absent.
                                if (destination == null) {
                                    String title = (String) call.argument("title");
                                    this.activity.startActivity(Intent.createChooser(sendIntent, title == null ? "Share document" : title));
                                } else {
                                    // Matches on hashCode, then confirms with equals, so a string
                                    // that only shares a hash with lawyer_whatsapp or email still
                                    // gets invalid_destination.
                                    switch (destination.hashCode()) {
                                        case -14685843:
                                            if (!destination.equals("lawyer_whatsapp")) {
                                                result.error("invalid_destination", "Unsupported sharing destination", null);
                                                return;
                                            }
                                            // Pinned to a single messaging package; if it is not
                                            // installed, startActivity throws
                                            // ActivityNotFoundException, answered as
                                            // no_document_app.
                                            sendIntent.setPackage("com.whatsapp");
                                            this.activity.startActivity(sendIntent);
                                            break;
                                        case 96619420:
                                            if (!destination.equals("email")) {
                                                result.error("invalid_destination", "Unsupported sharing destination", null);
                                                return;
                                            }
                                            // Finds apps that handle mailto: links; their package
                                            // names are deduplicated through a LinkedHashSet, so
                                            // results from packages A, A, B give A then B.
                                            Iterable<ResolveInfo> emailApps = this.activity.getPackageManager().queryIntentActivities(new Intent("android.intent.action.SENDTO", Uri.parse("mailto:")), 0);
                                            Intrinsics.checkNotNullExpressionValue(emailApps, "queryIntentActivities(...)");
                                            ArrayList packageNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(emailApps, 10));
                                            for (ResolveInfo resolveInfo : emailApps) {
                                                packageNames.add(resolveInfo.activityInfo.packageName);
                                            }
                                            List uniquePackages = CollectionsKt.toList(new LinkedHashSet(packageNames));
                                            if (uniquePackages.isEmpty()) {
                                                result.error("no_email_app", "No email application is installed", null);
                                                return;
                                            }
                                            // Each package gets its own copy of the SEND intent
                                            // pinned to it, so only mail apps are offered rather
                                            // than every share target.
                                            ArrayList targetedIntents = new ArrayList(CollectionsKt.collectionSizeOrDefault(uniquePackages, 10));
                                            Iterator packageIterator = uniquePackages.iterator();
                                            while (packageIterator.hasNext()) {
                                                targetedIntents.add(new Intent(sendIntent).setPackage((String) packageIterator.next()));
                                            }
                                            if (targetedIntents.isEmpty()) {
                                                throw new NoSuchElementException("List is empty.");
                                            }
                                            // The first pinned intent is the chooser's target,
                                            // titled from title or Email document; with more than
                                            // one, the list past its first intent is added as
                                            // EXTRA_INITIAL_INTENTS.
                                            Intent firstIntent = (Intent) targetedIntents.get(0);
                                            String title = (String) call.argument("title");
                                            Intent chooser = Intent.createChooser(firstIntent, title == null ? "Email document" : title);
                                            if (targetedIntents.size() > 1) {
                                                chooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) CollectionsKt.drop(targetedIntents, 1).toArray(new Intent[0]));
                                            }
                                            this.activity.startActivity(chooser);
                                            break;
                                        default:
                                            result.error("invalid_destination", "Unsupported sharing destination", null);
                                            return;
                                    }
                                }
                            }
                            result.success(isOpen ? Collections.singletonMap("handle", docDir.getName()) : null);
                        } catch (ActivityNotFoundException e) {
                            result.error("no_document_app", "No compatible document application is installed", null);
                        } catch (Exception e) {
                            result.error("share_unavailable", "Document sharing unavailable", null);
                        }
                        return;
                    }
                    // open is handled inside this block; openNotificationSettings skips it and
                    // reaches the try below.
                    if (!Intrinsics.areEqual(method, "openNotificationSettings")) {
                        if (!Intrinsics.areEqual(method, "open")) {
                            result.notImplemented();
                            return;
                        }
                        Object url = call.argument("url");
                        Uri uri = url != null ? Uri.parse((String) url) : null;
                        // Only the https, mailto and sms schemes pass; an http link or a missing
                        // url answers invalid_link.
                        if (uri == null || !CollectionsKt.listOf("https", "mailto", "sms").contains(uri.getScheme())) {
                            result.error("invalid_link", "Unsupported link", null);
                            return;
                        }
                        try {
                            this.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                            result.success(null);
                            return;
                        } catch (ActivityNotFoundException e) {
                            result.error("no_handler", "No application can open this link", null);
                            return;
                        }
                    }
                    try {
                        Intent intent;
                        // From API 26 the app's own notification screen is opened by package name;
                        // older versions fall back to the app details screen through a package:
                        // URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", this.activity.getPackageName());
                        } else {
                            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:" + this.activity.getPackageName()));
                        }
                        this.activity.startActivity(intent);
                        result.success(null);
                        return;
                    } catch (ActivityNotFoundException e) {
                        result.error("settings_unavailable", "Notification settings unavailable", null);
                        return;
                    }
                }
                try {
                    // The handle is turned into a file by resolveTrackedFile and given to
                    // openInWordApp; a missing editor gives no_document_app, and any other
                    // exception from either call gives document_open_failed.
                    this.activity.openInWordApp(this.activity.resolveTrackedFile((String) call.argument("handle")));
                    result.success(null);
                    return;
                } catch (ActivityNotFoundException e) {
                    result.error("no_document_app", "No compatible editor", null);
                    return;
                } catch (Exception e) {
                    result.error("document_open_failed", "Document could not be reopened", null);
                    return;
                }
            }
        }
    }
}
