/*
 * Opens a modal showing the comments of one item. onCreate copies the intent's values into fields,
 * puts a PostCommentsFragment built from them into the fragment container, and sets up the
 * toolbar. The fragment is refreshed on every resume. close finishes with a fade-in and
 * top-to-bottom exit animation.
 */
package io.aida.plato.activities.posts;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.common.BaseFragment;
import io.aida.plato.activities.forum.PostCommentsFragment;
import io.aida.plato.activities.navigation.BaseNavigationActivity;
import io.aida.plato.app.R;

/**
 * Modal that hosts a PostCommentsFragment for one item. The launching intent must carry extras with
 * "type", "identity", "feature_id" and "post" (the post as a JSON string).
 */
public class CommentsModalActivity extends BaseNavigationActivity {

    private BaseFragment fragment;
    private String type;
    private String identity;
    private String featureId;
    private String post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        type = args.getString("type");
        identity = args.getString("identity");
        featureId = args.getString("feature_id");
        post = args.getString("post");

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // createFragment both sets and returns the field, so onResume has a fragment to refresh.
        fragment = createFragment();
        // replace removes whatever the container held before, including a fragment restored after
        // the activity is recreated.
        ft.replace(R.id.fragment_container, fragment)
                .commit();
        initToolbar();
    }

    private BaseFragment createFragment() {
        this.fragment = new PostCommentsFragment();
        Bundle args = new Bundle();
        // level comes from the base activity and is passed as a Parcelable.
        args.putParcelable("level", level);
        args.putString("identity", identity);
        args.putString("type", type);
        args.putString("feature_id", featureId);
        args.putString("post", post);
        // Read from the base activity's settings, and false when the key is absent.
        args.putBoolean("votable", settings.getBoolean("votable", false));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate's commit on first start, and again on every return to the screen.
        this.fragment.refresh();
    }

    @Override
    protected void close() {
        finish();
        // Called right after finish so the closing screen uses these animations.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    protected String getScreenTitle() {
        return strings.get("comments.action");
    }

    @Override
    protected void onSubmit() {
        // There is no form here, so submit only clears the loading indicator.
        hideLoading();
    }
}
