/*
 * Keeps, per feature, the local download records of documents, keyed by document id, and rebuilds
 * each record as a DocumentDownload from its JSON.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.DocumentDownload;
import io.aida.plato.repository.RecordRepository;

import org.json.JSONObject;

/**
 * Local records of the documents downloaded in one feature, one per document id.
 */
public class DocumentRecordStore extends RecordRepository<DocumentDownload> {

    public DocumentRecordStore(Context context, String featureId, Level level) {
        super(context, level, featureId, "document_downloads");
    }

    @Override
    protected DocumentDownload create(JSONObject json) {
        return new DocumentDownload(json);
    }

    /**
     * The record of this document, or null.
     */
    public DocumentDownload findById(String documentId) {
        return find(documentId);
    }

    public void save(DocumentDownload record) {
        // The one-argument form always passes true to the inherited two-argument save.
        save(record, true);
    }
}
