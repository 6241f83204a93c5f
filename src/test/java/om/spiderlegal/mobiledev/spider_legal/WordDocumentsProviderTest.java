/*
 * Robolectric tests for WordDocumentsProvider, covering three behaviours. A document opened
 * through the app's tracking can be queried, typed and rewritten through the content resolver, and
 * a change notification is expected only after a write. Ids that are not tracked are refused.
 * Starting the activity removes cache entries older than an hour. The helpers start(),
 * openTracked() and idle(), and the activity field, are inherited from AppTest.
 */
package om.spiderlegal.mobiledev.spider_legal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The documents provider that the Word app edits tracked documents through, and the cache sweep. */
public class WordDocumentsProviderTest extends AppTest {
    /**
     * Must match the authority the provider is registered under, since buildDocumentUri makes
     * resolver calls route by it.
     */
    private static final String AUTHORITY = "om.spiderlegal.mobiledev.spider_legal.word_documents";

    private WordDocumentsProvider provider() {
        // In Robolectric, create() runs onCreate and registers the provider under its manifest
        // authority, so ContentResolver calls reach it.
        return Robolectric.buildContentProvider(WordDocumentsProvider.class).create().get();
    }

    @Test
    public void aTrackedDocumentIsQueriedAndItsWriteIsNoticed() throws Exception {
        start();
        String handle = openTracked();
        // Built only for that registration; the returned instance is not used.
        provider();
        ContentResolver resolver = activity.getContentResolver();
        Uri uri = DocumentsContract.buildDocumentUri(AUTHORITY, handle);
        // A null projection asks for the provider's default columns, which must include id,
        // display name and size.
        try (Cursor cursor = resolver.query(uri, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(handle, cursor.getString(cursor.getColumnIndex(Document.COLUMN_DOCUMENT_ID)));
            assertEquals("Lease.docx", cursor.getString(cursor.getColumnIndex(Document.COLUMN_DISPLAY_NAME)));
            assertEquals(BYTES.length, cursor.getLong(cursor.getColumnIndex(Document.COLUMN_SIZE)));
        }
        assertEquals(DOCX, resolver.getType(uri));

        // Opening read-only and closing must not count as an edit, so no URI should be notified.
        resolver.openFileDescriptor(uri, "r").close();
        idle();
        assertTrue(shadowOf(resolver).getNotifiedUris().isEmpty());
        // Mode rwt opens for writing and truncates, so the six bytes written replace the whole
        // content instead of overwriting its start.
        ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "rwt");
        try (FileOutputStream output = new FileOutputStream(descriptor.getFileDescriptor())) {
            output.write("edited".getBytes());
        }
        descriptor.close();
        idle();
        // The notification is expected once the descriptor is closed and idle() has run, and the
        // tracked file on disk must then hold exactly the new bytes.
        assertEquals(uri, shadowOf(resolver).getNotifiedUris().get(0).uri);
        assertArrayEquals("edited".getBytes(), Files.readAllBytes(activity.resolveTrackedFile(handle).toPath()));
    }

    @Test
    public void onlyTrackedDocumentsAreServed() {
        WordDocumentsProvider provider = provider();
        // With no roots, the provider cannot be browsed; only a known document id can be used.
        assertEquals(0, provider.queryRoots(null).getCount());
        assertThrows(FileNotFoundException.class,
            () -> provider.queryDocument("00000000-0000-0000-0000-000000000000", null));
        // A relative path given as an id must be refused, not resolved against the provider's
        // folder.
        assertThrows(FileNotFoundException.class, () -> provider.getDocumentType("../../shared_prefs"));
        assertThrows(FileNotFoundException.class, () -> provider.openDocument("x", "r", null));
        // Listing children is refused as well.
        assertThrows(FileNotFoundException.class, () -> provider.queryChildDocuments("x", null, (String) null));
    }

    @Test
    public void resumeDeletesCachedFilesOlderThanAnHour() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        long now = System.currentTimeMillis();
        for (String folder : new String[] {"shared_documents", "pdf_previews"}) {
            File old = new File(cache, folder + "/old");
            old.mkdirs();
            // The file is made before the folder's time is set, because adding it would update the
            // folder's modified time.
            new File(old, "a.pdf").createNewFile();
            // 61 minutes is 3,660,000 ms, just past the hour; the recent file at 59 minutes sits
            // just inside it.
            old.setLastModified(now - 61 * 60 * 1000);
            File recent = new File(cache, folder + "/recent.pdf");
            recent.createNewFile();
            recent.setLastModified(now - 59 * 60 * 1000);
        }
        start();
        for (String folder : new String[] {"shared_documents", "pdf_previews"}) {
            // The whole old folder is expected gone although a.pdf inside was just created, so age
            // is judged by each entry directly in the folder.
            assertFalse(new File(cache, folder + "/old").exists());
            assertTrue(new File(cache, folder + "/recent.pdf").exists());
        }
    }
}
