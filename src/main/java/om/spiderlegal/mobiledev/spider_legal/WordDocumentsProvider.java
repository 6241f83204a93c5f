/*
 * Serves tracked .docx files stored under filesDir/word_edits/<id> as single documents addressed
 * by id, without listing any roots or children. Every lookup goes through getDocumentFile, which
 * validates the id and the tracked name and requires an existing file, so metadata, type and open
 * requests all fail with FileNotFoundException for unknown ids. Opens in modes that hold a "w"
 * get a descriptor whose close is reported on the main looper to DocumentCloseListener
 * along with the document id.
 */
package om.spiderlegal.mobiledev.spider_legal;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import app.bridge.DocumentCloseListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class WordDocumentsProvider extends DocumentsProvider {
    /**
     * Columns returned by queryDocument when the caller passes no projection.
     */
    public final String[] defaultColumns = {
        Document.COLUMN_DOCUMENT_ID,
        Document.COLUMN_DISPLAY_NAME,
        Document.COLUMN_MIME_TYPE,
        Document.COLUMN_FLAGS,
        Document.COLUMN_SIZE,
        Document.COLUMN_LAST_MODIFIED};

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Same path rules as MainActivity.resolveTrackedFile, with the extra requirement that the
     * target is an existing regular file; any IOException from canonicalisation is rethrown as-is
     * instead of being wrapped.
     */
    public final File getDocumentFile(String documentId)
            throws FileNotFoundException {
        try {
            if (!Pattern.compile("[0-9a-f-]{36}")
                    .matcher(documentId).matches()) {
                throw new FileNotFoundException("Invalid document");
            }
            File root = new File(getContext().getFilesDir(),
                "word_edits/".concat(documentId));
            File tracker = new File(root, ".tracked_name");
            File file = new File(root, FilesKt.readText(tracker, StandardCharsets.UTF_8));
            // The tracked name must stay directly inside the document's folder
            if (!Intrinsics.areEqual(file.getCanonicalFile().getParentFile(),
                    root.getCanonicalFile()) ||
                !file.getName().toLowerCase(Locale.ROOT).endsWith(".docx") ||
                !file.isFile()) {
                throw new FileNotFoundException("Document not available");
            }
            return file;
        } catch (IOException e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // Returns an empty cursor, so no root appears in a document picker; access is only through
        // a document URI built for a known id. Without a projection the four basic root columns
        // are used.
        return new MatrixCursor(projection == null
            ? new String[]{Root.COLUMN_ROOT_ID,
                Root.COLUMN_DOCUMENT_ID,
                Root.COLUMN_TITLE,
                Root.COLUMN_FLAGS}
            : projection);
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection)
            throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(documentId, "documentId");
        File file = getDocumentFile(documentId);
        String[] cols = projection != null ? projection : defaultColumns;
        MatrixCursor cursor = new MatrixCursor(cols);
        MatrixCursor.RowBuilder row = cursor.newRow();
        // Each requested column gets one value in order and unknown columns get null. Example: a
        // projection of {_display_name, foo} yields a row of {file name, null}. Flags always
        // report write support only.
        for (String column : cols) {
            row.add(
                switch (column) {
                    case Document.COLUMN_DOCUMENT_ID -> documentId;
                    case Document.COLUMN_DISPLAY_NAME -> file.getName();
                    case Document.COLUMN_FLAGS ->
                        Document.FLAG_SUPPORTS_WRITE;
                    case Document.COLUMN_MIME_TYPE ->
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                    case Document.COLUMN_SIZE -> file.length();
                    case Document.COLUMN_LAST_MODIFIED ->
                        file.lastModified();
                    default -> null;
                });
        }
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(
            String parentDocumentId,
            String[] projection,
            String sortOrder)
            throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(parentDocumentId, "parentDocumentId");
        // Child listing is always refused, so no folder contents can be browsed through this
        // provider.
        throw new FileNotFoundException(
            "Only an explicitly granted document can be accessed");
    }

    @Override
    public String getDocumentType(String documentId)
            throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(documentId, "documentId");
        // Called only for its checks: an unknown id or missing file throws before the fixed type
        // is returned.
        getDocumentFile(documentId);
        return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    }

    @Override
    public ParcelFileDescriptor openDocument(
            String documentId,
            String mode,
            CancellationSignal signal)
            throws FileNotFoundException {
        try {
            Intrinsics.checkNotNullParameter(documentId, "documentId");
            Intrinsics.checkNotNullParameter(mode, "mode");
            // A request already cancelled stops here before any file is resolved or opened.
            if (signal != null) {
                signal.throwIfCanceled();
            }
            File file = getDocumentFile(documentId);
            int fileMode = ParcelFileDescriptor.parseMode(mode);
            // When mode holds no "w" a plain descriptor is returned;
            // otherwise the close listener is attached.
            if (StringsKt.indexOf(mode, "w", 0, false) < 0) {
                return ParcelFileDescriptor.open(file, fileMode);
            }
            return ParcelFileDescriptor.open(file, fileMode,
                new android.os.Handler(android.os.Looper.getMainLooper()),
                new DocumentCloseListener(this, documentId));
        } catch (IOException e) {
            throw rethrowUnchecked(e);
        }
    }

    // Lets I/O errors pass through unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original checked exception is thrown
        // unchanged; the method never returns, and its return type only lets callers write throw
        // so the compiler treats that path as ended.
        throw (T) thrown;
    }
}
