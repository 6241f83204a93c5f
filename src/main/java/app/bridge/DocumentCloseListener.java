/*
 * Tells content observers that a document changed, once its file descriptor closes without an
 * error. The provider and document id captured at construction give the document URI. The
 * authority is the package name plus ".word_documents", so "com.example.app" yields
 * "com.example.app.word_documents".
 */
package app.bridge;

import android.content.ContentResolver;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.IOException;

import om.spiderlegal.mobiledev.spider_legal.WordDocumentsProvider;

public final class DocumentCloseListener implements ParcelFileDescriptor.OnCloseListener {
    public final WordDocumentsProvider provider;

    public final String documentId;

    public DocumentCloseListener(WordDocumentsProvider provider, String documentId) {
        this.provider = provider;
        this.documentId = documentId;
    }

    @Override
    public final void onClose(IOException error) {
        // Notify observers of the document once it closed without an error.
        if (error == null) {
            final ContentResolver resolver;
            Context context = this.provider.getContext();
            // getContext is null when the provider is not attached, and then nothing is notified.
            if (context != null && (resolver = context.getContentResolver()) != null) {
                // A null observer means no observer is skipped, so every registered observer for
                // that URI is told.
                resolver.notifyChange(DocumentsContract.buildDocumentUri(
                    context.getPackageName() + ".word_documents",
                    this.documentId
                ), null);
            }
        }
    }
}
