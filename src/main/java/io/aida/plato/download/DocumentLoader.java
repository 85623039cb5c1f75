/*
 * Records which documents the attendee has viewed in a feature, one stored view per document, and
 * sends them to the server. load first starts a refresh of the feature's document groups through a
 * DocGroupLoader, then calls refreshAll. save hands one view to postItem, and findById reads a
 * stored one.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.TypedLoader;
import io.aida.plato.model.DocGroupList;
import io.aida.plato.model.DocumentView;
import io.aida.plato.repository.RecordRepository;

import org.json.JSONObject;

/**
 * The attendee's document views within a Documents feature: kept locally, one per document, and
 * sent to the server.
 */
public class DocumentLoader extends TypedLoader<DocumentView> {

    public DocumentLoader(Context context, String featureId, Level level) {
        // Views are kept under the document_views name for this feature; each JSON row is rebuilt
        // as a DocumentView.
        super(context, featureId, level, new RecordRepository<DocumentView>(context, level, featureId, "document_views") {
            @Override
            protected DocumentView create(JSONObject json) {
                return new DocumentView(json);
            }
        });
    }

    /**
     * Fetches the feature's document groups and resends the views the server has not yet taken.
     */
    public void load() {
        // The groups are fetched so they get stored; the outcome itself is ignored.
        new DocGroupLoader(context, endpoint, site).fetchRemote(new ResultCallback<DocGroupList>() {
            @Override
            public void onResult(boolean success, DocGroupList result) {
            }
        });
        // refreshAll is called right after the group fetch starts, not from its callback, so it
        // does not wait for the groups.
        refreshAll();
    }

    /**
     * The stored view of this document, or null.
     */
    public DocumentView findById(String documentId) {
        return findLocal(documentId);
    }

    /**
     * Stores the view and sends it. A view the server does not take is sent again on load.
     */
    public void save(DocumentView view) {
        postItem(view);
    }

    @Override
    public String resolveUrl(String id) {
        // Every view goes to the same document_views.json URL of the feature; the id argument is
        // not used.
        return site.buildResourceUrl(endpoint, "document_views.json");
    }
}
