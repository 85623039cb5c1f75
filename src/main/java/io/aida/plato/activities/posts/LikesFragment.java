/*
 * Shows a scrolling list of liker names for one item, fetched through the comment repository that
 * matches the item's type. Data reaches the screen only through refresh, which a RefreshEvent or a
 * direct call from the host triggers; populate fetches nothing. Each successful fetch replaces the
 * adapter with one over the returned list. The list view is set up in bindViews before any refresh
 * can use it.
 */
package io.aida.plato.activities.posts;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.aida.plato.activities.common.BaseFragment;
import io.aida.plato.download.CommentRepository;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.model.UserList;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

/**
 * Lists the names of the users who liked one item, named by the "identity", "type" and
 * "feature_id" arguments. The list is fetched from the server on every refresh.
 */
public class LikesFragment extends BaseFragment {

    private String identity;
    private String type;
    private String featureId;

    private RecyclerView likesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        identity = args.getString("identity");
        type = args.getString("type");
        // Missing keys read as null and are passed to the repository unchanged.
        featureId = args.getString("feature_id");
    }

    @Override
    protected int getLayoutId() {
        // Reuses the catalogues layout, which must contain a RecyclerView with id list.
        return R.layout.catalogues;
    }

    @Override
    public void bindViews() {
        likesList = (RecyclerView) getView().findViewById(R.id.list);
        // A layout manager must be set before the adapter can show rows; this one gives a vertical
        // list.
        likesList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void applyTheme() {
        theme.applyBackground(getView());
    }

    /**
     * Read beside the item's comments (CommentRepository.forType). A failed request or an
     * unreadable body leaves the list as it was. The host calls this on every resume; before the
     * view exists, and for results arriving after it is gone, nothing is done.
     */
    @Override
    public void refresh() {
        if (!isAlive()) return;
        CommentRepository.forType(getActivity(), level, type, featureId).getLikes(identity, new ResultCallback<UserList>() {
            @Override
            public void onResult(boolean success, UserList users) {
                // isAlive is checked again because the callback can arrive after the view is gone,
                // when likesList would belong to a discarded view.
                if (success && isAlive()) {
                    // A new adapter is created for each result, so the list always shows exactly
                    // the latest fetch and never a merge.
                    likesList.setAdapter(new LikesAdapter(users));
                }
            }
        });
    }

    private static class LikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final UserList users;

        LikesAdapter(UserList users) {
            this.users = users;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // simple_list_item_1 has a TextView as its root, which the cast in onBindViewHolder
            // relies on.
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(users.get(position).getName());
        }

        @Override
        public int getItemCount() {
            // The row count is the list size, so an empty result shows no rows.
            return users.size();
        }
    }
}
