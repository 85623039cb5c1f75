package io.aida.plato.activities.posts;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.common.BaseFragment;
import io.aida.plato.download.UserLoader;
import io.aida.plato.model.UserList;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;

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
        featureId = args.getString("feature_id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.catalogues;
    }

    @Override
    public void bindViews() {
        likesList = (RecyclerView) getView().findViewById(R.id.list);
        likesList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void applyTheme() {
        theme.applyBackground(getView());
    }

    /**
     * Read like the item's comments: "Post" gives ".../posts/IDENTITY/likes/published.json", and
     * "PrivateMessage" gives "private_messages". The body is a JSON array of users. A failed
     * request or an unreadable body leaves the list as it was. The host calls this on every
     * resume; before the view exists, and for results arriving after it is gone, nothing is done.
     */
    @Override
    public void refresh() {
        if (!isAlive()) return;
        String resource = type.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase() + "s";
        String url = level.buildPublishedUrl(featureId, resource + "/" + identity + "/likes", "", "", String.valueOf(AppConfig.getPageLimit()));

        RequestFactory.create(getActivity().getApplicationContext(), level, new UserLoader(getActivity(), level).getUser()).a(url).asString().withResponse()
                .setCallback(new ResponseHandler(level) {
                    @Override
                    protected void onFailure(int statusCode, String errorMessage) {
                    }

                    @Override
                    protected void onSuccess(String body) {
                        if (!isAlive()) return;
                        try {
                            likesList.setAdapter(new LikesAdapter(new UserList(new JSONArray(body))));
                        } catch (JSONException e) {
                            e.printStackTrace();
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
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(users.get(position).getName());
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }
}
