/*
 * Fetches the document groups of a feature and keeps them as one stored JSON array, turned back
 * into a DocGroupList by the repository's parse. fetchRemote refreshes from the server; loadLocal
 * hands the stored list to an ActivityCallback.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.data.repository.ItemRepository;
import io.aida.plato.download.base.SingleItemLoader;
import io.aida.plato.model.DocGroupList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The document groups of a Documents feature. With nothing stored the list is empty.
 */
public class DocGroupLoader extends SingleItemLoader<DocGroupList> {

    public DocGroupLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, new ItemRepository<DocGroupList>(context, level, "doc_groups", featureId) {
            @Override
            protected DocGroupList parse(String json) {
                // Null means nothing is stored, and gives an empty list rather than null, so
                // callers need no null check.
                if (json == null) {
                    return new DocGroupList();
                }
                try {
                    return new DocGroupList(new JSONArray(json));
                } catch (JSONException e) {
                    // Stored or received text that is not a JSON array surfaces as an unchecked
                    // exception out of parse.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public void fetchRemote(ResultCallback<DocGroupList> callback) {
        loadItem(callback);
    }

    public void loadLocal(ActivityCallback<DocGroupList> callback) {
        loadCached(callback);
    }

    @Override
    protected String getPath() {
        return "doc_groups";
    }
}
