/*
 * Shows one feature's documents in a two-column grid backed by DocumentAdapter. populate renders
 * from the local store through DocGroupLoader.loadLocal. refresh fetches the groups remotely and,
 * when they differ from the last fetched list, renders again by reading the local store. Only the
 * first group's documents are listed.
 */
package io.aida.plato.activities.documents;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.aida.plato.activities.common.BaseFragment;
import io.aida.plato.components.refresh.RefreshEvent;
import io.aida.plato.download.ActivityCallback;
import io.aida.plato.download.DocGroupLoader;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.model.DocGroup;
import io.aida.plato.model.DocGroupList;
import io.aida.plato.model.DocList;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.util.ui.ListStyler;

public class DocumentListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private DocumentAdapter adapter;
    private String featureId;
    private DocGroupLoader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureId = getArguments().getString("feature_id");
        // The loader is scoped to this feature and level; it serves both the local read and the
        // remote fetch.
        loader = new DocGroupLoader(getActivity(), featureId, level);
    }

    /**
     * Holds the last remotely fetched list and starts empty, so the first successful fetch that
     * returns any groups triggers a render.
     */
    private DocGroupList documents = new DocGroupList();

    @Override
    public void refresh() {
        super.refresh();
        // Re-render only when the fetched groups differ from what is shown
        loader.fetchRemote(new ResultCallback<DocGroupList>() {
            @Override
            public void onResult(boolean success, DocGroupList docGroups) {
                // equals decides whether anything changed; an unchanged fetch leaves the grid and
                // its adapter as they are.
                if (success && isAlive() && !documents.equals(docGroups)) {
                    documents = docGroups;
                    showDocuments();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.catalogues;
    }

    @Override
    public void bindViews() {
        recyclerView = (RecyclerView)getView().findViewById(R.id.list);
        ListStyler.style(recyclerView);
    }

    @Override
    public void setupListeners() {

    }

    @Override
    protected void populate() {
        showDocuments();
    }

    private void showDocuments() {
        loader.loadLocal(new ActivityCallback<DocGroupList>(this) {
            @Override
            public void onResult(boolean success, DocGroupList docGroups) {
                // Only the first group is shown. With no group the grid keeps its previous
                // adapter, but hideLoading still runs.
                GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
                DocGroup group = docGroups.getFirst();
                if (group != null) {
                    DocList docs = group.getDocs();
                    // A new adapter is built on each render, so holder state such as shown
                    // progress starts fresh.
                    adapter = new DocumentAdapter(getActivity(), docs, level, featureId);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setHasFixedSize(true);
                    // featureId scopes the adapter's download records and view records to this
                    // feature.
                    recyclerView.setAdapter(wrapAdapter(adapter));
                }
                hideLoading();
            }
        });
    }

    @Override
    public void applyTheme() {
        theme.applyBackground(getView());
    }

    /**
     * Refresh events are handled the same way as a direct refresh call.
     */
    @Override
    public void onRefresh(RefreshEvent event) {
        refresh();
    }


}
