/*
 * Provides a template lifecycle that subclasses fill in by overriding hooks instead of the
 * Fragment callbacks. onCreate builds the level, theme and fragment helper that every hook may
 * use, and onCreateView inflates the subclass layout. Event-bus registration is tied to onStart
 * and onStop through a separate listener object. Visibility changes reported by a pager reach
 * onBecomeVisible. The default hooks do nothing, except populate, which ends loading at once.
 */
package io.aida.plato.activities.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import io.aida.plato.Level;
import io.aida.plato.components.refresh.RefreshEvent;

/**
 * Base of the app's screens. It reads the "level" argument, inflates getLayoutId(), and once the
 * view exists runs onSetup (bindViews), applyTheme, setupListeners, setupProgressBar, setupSearch
 * and populate in that order (setupListeners may restyle what applyTheme set). While started,
 * each RefreshEvent posted on the event bus reaches onRefresh.
 */
public class BaseFragment extends Fragment {

    protected Level level;
    protected ThemeHelper theme;
    protected FragmentHelper fragmentHelper;
    /**
     * The listener is final and created with the fragment, so the same subscriber is registered in
     * onStart and unregistered in onStop.
     */
    private final RefreshListener refreshListener = new RefreshListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a "level" Parcelable argument; if no arguments were set, getArguments() is null
        // and this throws.
        level = getArguments().getParcelable("level");
        theme = new ThemeHelper(getActivity(), level);
        fragmentHelper = new FragmentHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment machinery attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onSetup();
        applyTheme();
        setupListeners();
        setupProgressBar();
        setupSearch();
        populate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering on every start pairs with the unregister in onStop, so a stopped fragment
        // receives no refreshes. onFeatureStart runs after registration.
        EventBus.getDefault().register(refreshListener);
        onFeatureStart();
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop means no refresh is delivered while the fragment
        // stops.
        EventBus.getDefault().unregister(refreshListener);
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers a hook; being hidden has no callback.
        if (isVisibleToUser) {
            onBecomeVisible();
        }
    }

    protected int getLayoutId() {
        // 0 is not a layout resource and inflating it fails, so each subclass must override this
        // or onCreateView.
        return 0;
    }

    /**
     * The first step once the view exists: looks up the views.
     */
    protected void onSetup() {
        bindViews();
    }

    public void bindViews() {
    }

    public void setupListeners() {
    }

    public void applyTheme() {
    }

    public void setupProgressBar() {
    }

    public void setupSearch() {
    }

    /**
     * The first load of the content. It ends with hideLoading.
     */
    protected void populate() {
        // Subclasses that load asynchronously override this and call hideLoading themselves when
        // their data arrives.
        hideLoading();
    }

    /**
     * A fetch from the server. Hosts may call it before the view exists.
     */
    public void refresh() {
    }

    public void onRefresh(RefreshEvent event) {
        // Every RefreshEvent is handled the same way; its contents are ignored here.
        refresh();
    }

    public void onFeatureStart() {
    }

    public void onBecomeVisible() {
    }

    public void onParentResume() {
    }

    /**
     * True while the fragment is added and has its view, so results may still be shown.
     */
    public boolean isAlive() {
        // Asynchronous callbacks check this because they may return after the view is destroyed or
        // the fragment is detached.
        return isAdded() && getView() != null;
    }

    /**
     * Ends the loading state of a screen that has one (see BaseDetailFragment).
     */
    protected void hideLoading() {
    }

    protected RecyclerView.Adapter wrapAdapter(RecyclerView.Adapter adapter) {
        // Returns the adapter unchanged; an override may wrap it.
        return adapter;
    }

    /**
     * The event-bus subscriber of a fragment; the fragment itself stays free to register its own
     * onEvent handlers.
     */
    public static class RefreshListener {

        private final BaseFragment fragment;

        RefreshListener(BaseFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * The onEventMainThread name makes the bus deliver on the main thread, so onRefresh may
         * touch views even when the event was posted from a background thread.
         */
        public void onEventMainThread(RefreshEvent event) {
            fragment.onRefresh(event);
        }
    }
}
