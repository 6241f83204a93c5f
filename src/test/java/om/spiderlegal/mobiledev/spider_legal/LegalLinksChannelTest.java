/*
 * Drives the "spider/legal_links" channel of a started MainActivity and checks each method by the
 * reply it gets and the Intent it starts. shareDocument writes a copy under the cache directory
 * and starts a chooser, a send aimed at one package, or an email chooser. openDocument either
 * views an untracked copy or keeps a tracked copy under the files directory and starts an edit,
 * and readTrackedDocument and reopenTrackedDocument then work on that tracked handle. open starts
 * only some link schemes. Replies that a worker thread posts are read through await, and delayed
 * tasks are reached by moving the main looper's clock.
 */
package om.spiderlegal.mobiledev.spider_legal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import kotlin.io.FilesKt;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Before;
import org.junit.Test;

/** The "spider/legal_links" channel: documents, links and notification settings. */
public class LegalLinksChannelTest extends AppTest {
    @Before
    public void setUp() {
        // Each test gets a new activity, engine and messenger, so no started Intent or handler
        // state carries over from another test.
        start();
    }

    private BinaryMessenger.Reply send(String method, Object... keysAndValues) {
        return call("spider/legal_links", method, keysAndValues);
    }

    /**
     * Pops the next Intent the activity started, or null when none is left; each call consumes
     * one, so the asserts read them in the order they were started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareDocumentOpensAChooserAndTheFolderIsDeletedAfterAnHour() {
        // shareDocument answers on the calling thread, so the reply can be checked at once without
        // await.
        BinaryMessenger.Reply reply = send("shareDocument", "bytes", BYTES, "name", "a.pdf",
            "media_type", "application/pdf", "title", "Send");
        assertTrue(reply.answered);
        assertNull(reply.errorCode);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("om.spiderlegal.mobiledev.spider_legal.document_share", uri.getAuthority());
        // The content URI path is shared_documents/<folder>/a.pdf, so path segment 1 names this
        // share's folder under the cache directory.
        File folder = new File(activity.getCacheDir(), "shared_documents/" + uri.getPathSegments().get(1));
        assertTrue(new File(folder, "a.pdf").isFile());
        // Moving the clock one hour runs the delayed task that deletes the folder; before that the
        // folder still holds the file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertFalse(folder.exists());
    }

    @Test
    public void shareDocumentToTheLawyerOrByEmail() {
        send("shareDocument", "bytes", BYTES, "name", "a.pdf", "media_type", "application/pdf",
            "destination", "lawyer_whatsapp");
        Intent whatsapp = started();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());

        // No app resolves mailto yet, so the email destination has nothing to offer and is
        // refused.
        assertEquals("no_email_app", send("shareDocument", "bytes", BYTES, "name", "a.pdf",
            "media_type", "application/pdf", "destination", "email").errorCode);
        // mail.one is registered twice to show that duplicates collapse: the chooser gets mail.one
        // as its main Intent and only mail.two as an extra initial Intent.
        for (String pkg : new String[]{"mail.one", "mail.two", "mail.one"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Compose";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), info);
        }
        send("shareDocument", "bytes", BYTES, "name", "a.pdf", "media_type", "application/pdf",
            "destination", "email");
        Intent chooser = started();
        assertEquals("Email document", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("mail.one", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getPackage());
        Intent[] more = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent.class);
        assertEquals(1, more.length);
        assertEquals("mail.two", more[0].getPackage());

        // An unknown destination is refused rather than falling back to the plain chooser.
        assertEquals("invalid_destination", send("shareDocument", "bytes", BYTES, "name", "a.pdf",
            "media_type", "application/pdf", "destination", "sms").errorCode);
    }

    @Test
    public void invalidDocumentsAreRefused() {
        // Refused in turn: no bytes, a name that holds a path, a text media type, and a PDF given
        // to openDocument although shareDocument accepts it; none of these starts an activity.
        assertEquals("invalid_document", send("shareDocument", "name", "a.pdf",
            "media_type", "application/pdf").errorCode);
        assertEquals("invalid_document", send("shareDocument", "bytes", BYTES, "name", "../a.pdf",
            "media_type", "application/pdf").errorCode);
        assertEquals("invalid_document", send("shareDocument", "bytes", BYTES, "name", "a.txt",
            "media_type", "text/plain").errorCode);
        assertEquals("invalid_document", send("openDocument", "bytes", BYTES, "name", "a.pdf",
            "media_type", "application/pdf").errorCode);
        assertNull(started());
    }

    @Test
    public void openDocumentViewsAnUntrackedCopy() {
        // Untracked, the reply's handle names the share folder, and the view Intent carries its
        // content URI with a read grant so the viewer can open it.
        BinaryMessenger.Reply reply = send("openDocument", "bytes", BYTES, "name", "Brief.docx", "media_type", DOCX);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(DOCX, view.getType());
        String handle = (String) ((Map<?, ?>) reply.result).get("handle");
        assertEquals("content://om.spiderlegal.mobiledev.spider_legal.document_share/shared_documents/"
            + handle + "/Brief.docx", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void openDocumentTracksACopyAndEditsItInWord() throws Exception {
        // tracked: true keeps the copy under the files directory rather than the cache, with the
        // original name saved in .tracked_name beside it.
        BinaryMessenger.Reply reply = send("openDocument", "bytes", BYTES, "name", "Lease.docx",
            "media_type", DOCX, "tracked", true);
        String handle = (String) ((Map<?, ?>) reply.result).get("handle");
        File folder = new File(activity.getFilesDir(), "word_edits/" + handle);
        assertEquals("Lease.docx",
            FilesKt.readText(new File(folder, ".tracked_name"), StandardCharsets.UTF_8));
        assertArrayEquals(BYTES, java.nio.file.Files.readAllBytes(new File(folder, "Lease.docx").toPath()));
        Intent edit = started();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("com.microsoft.office.word", edit.getPackage());
        // The edit Intent points at another authority with the path /document/<handle>, not at the
        // file name.
        assertEquals("content://om.spiderlegal.mobiledev.spider_legal.word_documents/document/" + handle,
            edit.getData().toString());
        // tracked folders are not swept by the hour's task
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertTrue(folder.exists());
    }

    @Test
    public void readTrackedDocumentAnswersTheBytesOnlyWhenChanged() throws Exception {
        String handle = openTracked();
        // readTrackedDocument hashes and reads on a worker thread and posts its answer to the main
        // looper, so await runs that looper until the reply arrives.
        Map<?, ?> document = (Map<?, ?>) await(send("readTrackedDocument", "handle", handle)).result;
        assertArrayEquals(BYTES, (byte[]) document.get("bytes"));
        String sha = (String) document.get("sha256");
        // Only the string's length is used here: a SHA-256 digest in hex is 64 characters.
        assertEquals("b0c7b8d0a1f4b2de9c0ba0c4e2d1db3c77e0a5d94b69b2e3a4c70ea0a9b1c5b8".length(), sha.length());
        // Passing the sha it just returned as known_sha answers null with no error, since the file
        // has not changed.
        BinaryMessenger.Reply unchanged = await(send("readTrackedDocument", "handle", handle, "known_sha", sha));
        assertTrue(unchanged.answered);
        assertNull(unchanged.result);
        assertNull(unchanged.errorCode);
        // A handle that was never opened and a handle holding a path both fail to resolve and
        // answer document_read_failed.
        assertEquals("document_read_failed", await(send("readTrackedDocument",
            "handle", "00000000-0000-0000-0000-000000000000")).errorCode);
        assertEquals("document_read_failed", await(send("readTrackedDocument", "handle", "../x")).errorCode);
    }

    @Test
    public void reopenTrackedDocumentEditsItAgain() {
        String handle = openTracked();
        // reopenTrackedDocument answers at once and starts the edit Intent again for the same
        // handle.
        assertTrue(send("reopenTrackedDocument", "handle", handle).answered);
        assertTrue(started().getData().toString().endsWith("/document/" + handle));
        assertEquals("document_open_failed",
            send("reopenTrackedDocument", "handle", "00000000-0000-0000-0000-000000000000").errorCode);
        assertEquals("document_open_failed", send("reopenTrackedDocument", "handle", "A/B").errorCode);
    }

    @Test
    public void openAllowsHttpsMailtoAndSmsLinksOnly() {
        // Each allowed link answers with no error and starts a view Intent whose data is the link
        // unchanged.
        for (String url : new String[]{"https://law.example/terms", "mailto:desk@law.example", "sms:+96890000000"}) {
            BinaryMessenger.Reply reply = send("open", "url", url);
            assertTrue(reply.answered);
            assertNull(reply.errorCode);
            Intent view = started();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // Plain http, file and a missing url are all refused with invalid_link, and the final
        // started() confirms none of them started an activity.
        assertEquals("invalid_link", send("open", "url", "http://law.example").errorCode);
        assertEquals("invalid_link", send("open", "url", "file:///data/x").errorCode);
        assertEquals("invalid_link", send("open").errorCode);
        assertNull(started());
    }

    @Test
    public void openNotificationSettingsAndUnknownMethods() {
        BinaryMessenger.Reply reply = send("openNotificationSettings");
        assertTrue(reply.answered);
        assertNull(reply.errorCode);
        Intent settings = started();
        // The settings Intent names this app's own package so that its notification settings open.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertTrue(send("print").notImplemented);
    }
}
