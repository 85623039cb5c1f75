/*
 * Shows an info feature: a cover image, up to four contact buttons (call, email, map route,
 * website) and a scrollable row of tabs, each tab a TabFragment that lists its sections. The
 * feature id comes from the "feature_id" argument, and InfoLoader supplies the data. populate runs
 * refreshInfo, which loads the result, stores it in info, sets the cover and button visibility,
 * rebuilds the tabs and hides the loading view. refresh, also reached from onRefresh, fetches a
 * result and reruns refreshInfo only when it differs from the stored one. The click handlers read
 * info at click time, so they act on whatever the latest load stored.
 */
package io.aida.plato.activities.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.activities.common.BaseFragment;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.components.refresh.RefreshEvent;
import io.aida.plato.download.ActivityCallback;
import io.aida.plato.download.InfoLoader;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.util.AppBarHelper;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.model.FeatureInfo;
import io.aida.plato.model.InfoResult;
import io.aida.plato.model.InfoTab;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

public class InfoFragment extends BaseFragment {

    private InfoLoader infoLoader;
    private ImageView webButton;
    private ImageView emailButton;
    private ImageView callButton;
    private ImageView locationButton;
    private CoverImageView coverImage;
    /**
     * Starts as an empty InfoResult, so reads of info before the first load and the equals check
     * in refresh never see null.
     */
    private InfoResult info = new InfoResult();
    private TabLayout tabs;
    private ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String featureId = getArguments().getString("feature_id");
        // level comes from BaseFragment. The loader is built once per fragment instance from the
        // feature id and that level.
        this.infoLoader = new InfoLoader(getActivity(), featureId, level);
    }

    @Override
    public void refresh() {
        infoLoader.fetch(new ResultCallback<InfoResult>() {
            @Override
            public void onResult(boolean success, InfoResult result) {
                // Results that fail, or that arrive while isAlive() is false, are dropped. An
                // equal result skips the rebuild entirely.
                if (success && isAlive()) {
                    // A changed result is stored at once. refreshInfo then loads again through
                    // infoLoader.load, and that result replaces it.
                    if (!InfoFragment.this.info.equals(result)) {
                        // content changed
                        InfoFragment.this.info = result;
                        refreshInfo();
                    }
                }
            }
        });
    }

    @Override
    public void bindViews() {

        this.theme.applyBackground(getView());

        tabs = (TabLayout) getView().findViewById(R.id.tabs);
        pager = (ViewPager) getView().findViewById(R.id.pager);

        callButton = (ImageView) getView().findViewById(R.id.call);
        coverImage = (CoverImageView) getView().findViewById(R.id.cover_image);

        emailButton = (ImageView) getView().findViewById(R.id.email);
        locationButton = (ImageView) getView().findViewById(R.id.location);
        webButton = (ImageView) getView().findViewById(R.id.web);

        AppBarHelper.setup((ViewGroup)getView().findViewById(R.id.appbarlayout));

    }

    @Override
    public void onResume() {
        super.onResume();
        // The cover is set again on every resume from the stored info. When no feature info is
        // stored yet, this step is skipped.
        FeatureInfo featureInfo = info.getFeatureInfo();
        if (featureInfo != null) {
            this.coverImage.setCover(featureInfo.getCoverUrl());
        }
    }

    @Override
    public void setupListeners() {
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeatureInfo feature = info.getFeatureInfo();
                if (feature != null) {
                    String phone = feature.getPhone();
                    // A null or empty phone does nothing, so the dialer is never opened with a
                    // bare "tel:".
                    if (phone != null && phone.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        getActivity().startActivity(intent);
                    }
                }
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeatureInfo feature = info.getFeatureInfo();
                if (feature != null) {
                    String email = feature.getEmail();
                    // The same check applies to email. The address also goes into EXTRA_EMAIL as a
                    // one-element array, with an empty subject and body.
                    if (email != null && email.length() > 0) {
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setData(Uri.parse("mailto:" + email));
                        intent.setType("message/rfc822");
                        new IntentBuilder(intent)
                                .put(Intent.EXTRA_EMAIL, new String[]{email})
                                .put(Intent.EXTRA_SUBJECT, "")
                                .put(Intent.EXTRA_TEXT, "")
                                .build();
                        getActivity().startActivity(intent);
                    }
                }
            }
        });

        webButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeatureInfo feature = info.getFeatureInfo();
                if (feature != null) {
                    String url;
                    if (feature.getWebsite() != null && (feature.getWebsite().startsWith("http://") || feature.getWebsite().startsWith("https://"))) {
                        url = feature.getWebsite();
                    } else {
                        url = "http://" + feature.getWebsite();
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeatureInfo feature = info.getFeatureInfo();
                if (feature != null) {
                    if (feature.getLatitude() != null && feature.getLongitude() != null) {
                        // Builds a maps route URL with the feature's coordinates as the
                        // destination and no origin. For example, latitude 12.9 and longitude 77.6
                        // give "daddr=12.9,77.6". Both values must be non-null.
                        String routeUriString = "http://maps.google.com/maps?" +
                                "daddr=" + feature.getLatitude() + "," + feature.getLongitude();
                        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(routeUriString));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void refreshInfo() {
        infoLoader.load(new ActivityCallback<InfoResult>(this) {
            @Override
            public void onResult(boolean success, InfoResult info) {
                // The loaded result becomes the stored info, which onResume, the click handlers
                // and setupTabs read.
                InfoFragment.this.info = info;
                FeatureInfo featureInfo = info.getFeatureInfo();

                if (featureInfo != null) {
                    coverImage.setCover(featureInfo.getCoverUrl());

                    // Each button's visibility follows whether its field has a value. The location
                    // button needs both latitude and longitude.
                    if (StringUtils.isNotEmpty(featureInfo.getEmail())) {
                        emailButton.setVisibility(View.VISIBLE);
                    } else {
                        emailButton.setVisibility(View.GONE);
                    }

                    if (StringUtils.isNotEmpty(featureInfo.getPhone())) {
                        callButton.setVisibility(View.VISIBLE);
                    } else {
                        callButton.setVisibility(View.GONE);
                    }

                    if (featureInfo.getLatitude() != null && featureInfo.getLongitude() != null) {
                        locationButton.setVisibility(View.VISIBLE);
                    } else {
                        locationButton.setVisibility(View.GONE);
                    }

                    if (StringUtils.isNotEmpty(featureInfo.getWebsite())) {
                        webButton.setVisibility(View.VISIBLE);
                    } else {
                        webButton.setVisibility(View.GONE);
                    }

                }

                // An IllegalStateException while rebuilding the tabs is logged and skipped, so
                // hideLoading still runs.
                try {
                    setupTabs(pager);
                } catch (IllegalStateException e) {
                    Crashlytics.logException(e);
                }

                hideLoading();

            }
        });
    }

    @Override
    public void applyTheme() {

        tabs.setBackgroundColor(theme.getPrimaryColor());
        tabs.setSelectedTabIndicatorColor(theme.getAccentColor());

        callButton.setImageResource(R.drawable.info_phone);
        emailButton.setImageResource(R.drawable.info_email);
        locationButton.setImageResource(R.drawable.info_location);
        webButton.setImageResource(R.drawable.info_web);

        theme.applyTabStyle(tabs);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.info;
    }

    @Override
    protected void populate() {
        refreshInfo();
    }

    private void setupTabs(ViewPager viewPager) {
        // The child fragment manager ties the tab fragments to this fragment rather than to the
        // activity.
        TabFragmentAdapter adapter = new TabFragmentAdapter(getChildFragmentManager());
        FeatureInfo featureInfo = info.getFeatureInfo();
        if (featureInfo != null) {
            for (final InfoTab tab : featureInfo.getTabs()) {
                TabFragment fragment = new TabFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("level", level);
                // The tab is passed as a string that TabFragment parses back with Json.parse.
                // toString must therefore produce that JSON form.
                bundle.putString("tab", tab.toString());
                // The owner string is sent separately because TabFragment passes it to the InfoTab
                // constructor next to the parsed JSON.
                bundle.putString("tab_belongs_to", tab.getBelongsTo());
                fragment.setArguments(bundle);
                adapter.addFragment(fragment, tab.getTitle());
            }
        }

        // drop the previous adapter and its tabs before attaching the new one
        if (viewPager.getAdapter() != null ) {

            ((TabFragmentAdapter)viewPager.getAdapter()).clear();

            tabs.removeAllTabs();
            // The old adapter, tabs and pager views are cleared before the adapter is detached, so
            // tabs from the previous load do not linger beside the new set.
            viewPager.removeAllViews();
            viewPager.setAdapter(null);

        }
        viewPager.setAdapter(adapter);
        // Scrollable mode lets any number of tabs fit in one row without being squeezed.
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setupWithViewPager(viewPager);
        // Tab styling is applied again because setupWithViewPager rebuilds the tabs from the new
        // adapter.
        theme.applyTabStyle(tabs);
        // The first tab is told directly that it is visible. With no tabs, nothing is called.
        if (adapter.getFragments().size() > 0) {
            ((BaseFragment) adapter.getFragments().get(0)).onBecomeVisible();
        }

    }

    @Override
    public void onRefresh(RefreshEvent event) {
        // Refresh events go through the fetch-and-compare path, so an unchanged result leaves the
        // screen as it is.
        refresh();
    }


}
