/*
 * Shows a feature's web page in a WebView with a themed progress bar. onCreate makes a PageLoader
 * for the feature id. populate fetches the feature and, if it has a page, installs a WebViewClient
 * and loads the page's URL, going through ActionRunner.run when the page needs login. refresh
 * subscribes to the loader and reloads only when a received feature differs from the stored one,
 * and a RefreshEvent does the same. The feature field is shared by refresh and loadWebPage.
 */
package io.aida.plato.activities.webview;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.aida.plato.activities.common.BaseFragment;
import io.aida.plato.app.R;
import io.aida.plato.components.refresh.RefreshEvent;
import io.aida.plato.download.ActivityCallback;
import io.aida.plato.download.PageLoader;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.model.Feature;
import io.aida.plato.model.Page;
import io.aida.plato.util.Action;
import io.aida.plato.util.ActionRunner;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class WebViewFragment extends BaseFragment {

    private Feature feature;
    private WebView webView;
    private MaterialProgressBar progressBar;
    private PageLoader pageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String featureId = getArguments().getString("feature_id");
        // Built once from the feature_id argument and the fragment's level. Both refresh and
        // loadWebPage use it.
        pageLoader = new PageLoader(getActivity(), featureId, level);
    }

    @Override
    public void refresh() {
        pageLoader.observe(new ResultCallback<Feature>() {
            @Override
            public void onResult(boolean success, Feature featureArg) {
                // Failed results, and results arriving when the fragment is no longer alive, are
                // ignored.
                if (success && isAlive()) {
                    // An equal feature causes no reload, so repeated notifications with the same
                    // data leave the page as it is.
                    if (!feature.equals(featureArg)) {
                        feature = featureArg;
                        loadWebPage();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshEvent event) {
        refresh();
    }

    @Override
    public void bindViews() {
        webView = (WebView) getView().findViewById(R.id.web_browser);
        // JavaScript is on for every page this fragment loads.
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = (MaterialProgressBar) getView().findViewById(R.id.progress);
    }

    @Override
    public void onFeatureStart() {

    }

    @Override
    public void setupProgressBar(){
        // All four states map to the same icon color, so the bar's tint never changes with state.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] { android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[] {
                theme.getIconColor(),
                theme.getIconColor(),
                theme.getIconColor(),
                theme.getIconColor()
        };

        progressBar.setProgressTintList(new ColorStateList(states, colors));
        // Starts at 30 so the bar shows some progress before the first page finishes.
        progressBar.setProgress(30);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_view;
    }

    @Override
    protected void populate() {
        loadWebPage();
    }

    private void loadWebPage(){
        // The fetched feature replaces the stored one. Without a page nothing loads, but
        // hideLoading still runs.
        pageLoader.fetch(new ActivityCallback<Feature>(this) {
            @Override
            public void onResult(boolean success, Feature localFeature) {
                feature = localFeature;
                final Page page = feature.getPage();
                if (page != null) {
                    // Each load shows the bar again from 30, as the first one does.
                    progressBar.setProgress(30);
                    progressBar.setVisibility(View.VISIBLE);
                    // A new client is set on each load, replacing the previous one, and it
                    // controls this fragment's bar.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // The bar jumps to 100 and stays visible for 500 ms so the completion
                            // can be seen before it hides.
                            progressBar.setProgress(100);
                            new android.os.Handler().postDelayed(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }, 500);
                        }
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // startsWith("http") already matches "https". So http, https and file
                            // URLs go to the default handling, while schemes such as "mailto:" or
                            // "tel:" go to the else branch.
                            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https") || url.toLowerCase().startsWith("file")) {
                                // The default returns false, so the WebView loads the URL itself.
                                return super.shouldOverrideUrlLoading(view, url);
                            } else {
                                // Other schemes are handed to whichever app can view them
                                try {
                                    Uri externalUri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, externalUri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    // A failure, such as no app able to handle the scheme, is only
                                    // logged, and the page stays as it is.
                                    Log.d("JSLogs", "Webview Error:" + e.getMessage());
                                }
                                // This URL is not loaded into the WebView, so the bar is hidden on
                                // a 2 s timer instead of by onPageFinished.
                                new android.os.Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }, 2000);
                                // true tells the WebView not to load this URL.
                                return true;
                            }
                        }
                    });

                    // Pages that require login load inside an action passed to
                    // ActionRunner.run; the others load at once.
                    if (page.requiresLogin()) {
                        ActionRunner.run(getContext(), level, new Action() {
                            @Override
                            public void execute() {
                                webView.loadUrl(page.getUrl());
                            }
                        });
                    } else {
                        webView.loadUrl(page.getUrl());
                    }
                }
                // Runs whether or not there is a page, and without waiting for the page to finish
                // loading.
                hideLoading();
            }
        });
    }
}
