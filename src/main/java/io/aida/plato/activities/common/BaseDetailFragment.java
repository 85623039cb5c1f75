/*
 * Extends the base fragment for single-item screens by stacking three layers in one FrameLayout.
 * The subclass's inflated layout is at the bottom, a full-size loading overlay with a spinning
 * wheel sits above it, and a hidden, centred empty message is on top. The ids read in onCreate are
 * left for subclasses to use. The overlay and the empty view are built in onCreateView, so
 * applyTheme, hideLoading and showEmpty depend on the base class calling them only after the view
 * exists.
 */
package io.aida.plato.activities.common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.Arrays;

/**
 * A screen for one item of a feature, from the "feature_id" and "item_id" arguments. Its layout
 * sits under a loading overlay, shown until hideLoading, and an empty view, shown by showEmpty.
 */
public class BaseDetailFragment extends BaseFragment {

    protected String featureId;
    protected String itemId;
    protected View loadingView;
    protected View emptyView;
    protected ProgressWheel progressWheel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null because both ids are read without a check; a missing key
        // reads as null.
        featureId = getArguments().getString("feature_id");
        itemId = getArguments().getString("item_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        // The base layout is inflated against root so that its layout params suit a FrameLayout.
        // Because it is added first, it sits beneath the overlay and the empty view.
        root.addView(super.onCreateView(inflater, root, savedInstanceState));

        FrameLayout overlay = new FrameLayout(getActivity());
        progressWheel = new ProgressWheel(getActivity());
        // The wheel spins from creation and keeps turning until hideLoading stops it.
        progressWheel.spin();
        overlay.addView(progressWheel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = overlay;
        root.addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView empty = new TextView(getActivity());
        empty.setGravity(Gravity.CENTER);
        // level is already set here, because BaseFragment.onCreate runs before onCreateView.
        empty.setText(new ItemHelper(getActivity(), level).translate("global.message.no_content"));
        empty.setVisibility(View.GONE);
        emptyView = empty;
        root.addView(emptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /**
     * Styles the loading overlay and the empty view; subclasses style their own views.
     */
    @Override
    public void applyTheme() {
        theme.applyBackground(loadingView);
        progressWheel.setBarColor(theme.getAccentColor());
        // The cast holds because emptyView is always the TextView built in onCreateView.
        theme.styleTextViews(Arrays.asList((TextView) emptyView));
    }

    @Override
    protected void hideLoading() {
        progressWheel.stopSpinning();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Shows the empty view. The loading overlay stays only while a refresh is in flight.
     */
    protected void showEmpty(boolean refreshing) {
        // Example: showEmpty(false) hides the overlay and shows the message. showEmpty(true)
        // leaves both visible, with the message drawn over the overlay because it was added later.
        loadingView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
