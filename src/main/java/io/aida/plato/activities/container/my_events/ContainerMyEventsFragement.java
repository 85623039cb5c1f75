/*
 * Shows the user's stored events as a three-column grid under a cover image, with a search bar
 * that swaps the grid for a single-column result list. Events come from EventStore.fetchAll, are
 * shown at once, and then each one is reloaded through a ContentLoader built for that event's own
 * level. A reloaded event replaces its entry in the same list and is written back to the store. A
 * typed query or a scanned QR code (request 1010) is looked up as an event code. A scanned match
 * is stored and fetched if new, search is cleared, and PreSplashActivity opens for the event's
 * level.
 */
package io.aida.plato.activities.container.my_events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.aida.plato.Level;
import io.aida.plato.activities.agenda.AgendaSearchEvent;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.activities.common.BaseFragment;
import io.aida.plato.activities.common.ThemeHelper;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.refresh.RefreshEvent;
import io.aida.plato.components.search.ScanQrCodeModalActivity;
import io.aida.plato.components.search.SearchCallbacks;
import io.aida.plato.components.search.SearchComponent;
import io.aida.plato.download.ActivityCallback;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.EventStore;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.util.ImageUrlBuilder;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.MessageUtils;
import io.aida.plato.model.CoverConfig;
import io.aida.plato.model.Event;
import io.aida.plato.model.EventList;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

import java.util.Arrays;

public class ContainerMyEventsFragement extends BaseFragment{

    @BindView(R.id.cover_image)
    CoverImageView cover;
    @BindView(R.id.search_component)
    View searchComponent;
    @BindView(R.id.list)
    RecyclerView list;
    @BindView(R.id.search_list)
    RecyclerView searchList;
    @BindView(R.id.my_events)
    TextView myEvents;
    @BindView(R.id.loading_overlay)
    View loadingOverlay;
    @BindView(R.id.loading_container)
    View loadingContainer;
    @BindView(R.id.loading_text)
    TextView loadingText;

    EventStore eventStore;

    SearchComponent searchHelper;
    private String featureId;
    MyEventsListAdapter searchAdapter;
    MyEventsGridAdapter eventsAdapter;
    ContentLoader eventLoader;

    private EventList addedEvents = new EventList();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; if getArguments() returns null
        // this line throws.
        this.featureId = getArguments().getString("feature_id");
        // This loader, scoped to the fragment's level, serves both code lookups (typed query and
        // scanned code); per-event reloads build their own loaders instead.
        eventLoader = new ContentLoader(getContext(), this.level);
        eventStore = new EventStore(getContext(), level.getOrganisationId(), level);
    }

    @Override
    public void refresh(){
        refreshEvents();
    }

    @Override
    public void bindViews(){
        ButterKnife.bind(this, getView());
    }

    @Override
    public void setupSearch() {
        searchHelper = new SearchComponent();
        searchHelper.setup(getActivity(), getView(),theme, true, new SearchCallbacks(){

            @Override
            protected void onSearchStarted() {
                // While searching, the cover, heading and grid are hidden and the result list
                // starts empty until a lookup returns a match.
                cover.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
                myEvents.setVisibility(View.GONE);
                searchList.setVisibility(View.VISIBLE);
                showSearchResults(new EventList());
            }

            @Override
            protected Bitmap createScanIcon(Context context, ThemeHelper themeHelper) {
                return ImageUtils.getTintedBitmap(context, R.drawable.qr, themeHelper.getIconColor());
            }

            @Override
            protected void onScanClicked(SearchComponent searchComponent) {
                Intent i = new Intent(getActivity(), ScanQrCodeModalActivity.class);
                new IntentBuilder(i)
                        .put("level",level)
                        .build();
                // 1010 is the request code that onActivityResult matches to read the scanned
                // value.
                startActivityForResult(i, 1010);
            }

            @Override
            protected void onSearchCleared() {

                // An empty-query AgendaSearchEvent tells subscribers the search is over.
                de.greenrobot.event.EventBus.getDefault().post(new AgendaSearchEvent(""));

                cover.setVisibility(View.VISIBLE);
                myEvents.setVisibility(View.VISIBLE);
                list.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);

                // The grid is rebuilt from the store rather than restored, so an event added
                // during the search shows up.
                eventStore.fetchAll(new ActivityCallback<EventList>(ContainerMyEventsFragement.this) {
                    @Override
                    protected void onLoaded(boolean success, EventList eventList) {
                        showEvents(eventList);
                    }
                });
            }

            @Override
            protected void onQueryChanged(String query) {

                de.greenrobot.event.EventBus.getDefault().post(new AgendaSearchEvent(query));

                // The query is upper-cased before lookup, e.g. "ab12" is looked up as "AB12"; at
                // most one event is ever shown as a result.
                eventLoader.findByCode(query.toUpperCase(), new ResultCallback<Event>() {
                    @Override
                    public void onResult(boolean success, Event event) {
                        // A failed lookup or no match leaves the previous results on screen; a
                        // result after the user has left the screen is dropped.
                        if(success && event != null && isAlive()){
                            EventList eventList = new EventList();
                            eventList.add(event);
                            showSearchResults(eventList);
                        }
                    }
                });
            }

        });
        fragmentHelper.attach(this, theme);
    }

    /**
     * A new adapter is built on each call, so every result replaces the whole list.
     */
    private void showSearchResults(EventList events){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        searchAdapter = new MyEventsListAdapter(getContext(), events, level, featureId, searchHelper);
        searchList.setLayoutManager(layoutManager);
        searchList.setHasFixedSize(true);
        searchList.setAdapter(wrapAdapter(searchAdapter));
    }

    @Override
    public void applyTheme() {
        theme.stylePage(getView(), Arrays.asList(myEvents));
        theme.styleCard(loadingContainer, Arrays.asList(loadingText));
    }

    @Override
    public void onRefresh(final RefreshEvent refreshEvent) {
        eventStore.fetchAll(new ActivityCallback<EventList>(this) {
            @Override
            protected void onLoaded(boolean success, final EventList events) {

                // refreshEvent is null when the load comes from refreshEvents, i.e. the first load
                // and refresh().
                if(refreshEvent != null){
                    refreshEvent.complete();
                }

                // Stored data is shown immediately; the per-event reloads below then update it in
                // place.
                showEvents(events);

                for(final Event e:events) {
                    Level level = e.getLevel();
                    // Each event is reloaded under the level it carries, not the fragment's level.
                    ContentLoader eventLoader = new ContentLoader(getActivity(), level);
                    eventLoader.load(new ResultCallback<Event>() {
                        @Override
                        public void onResult(boolean success, Event matchedEvent) {
                            if(success && isAlive() && matchedEvent != null){
                                // The write-back keeps the event's stored order; events is the
                                // same list handed to the grid adapter in showEvents, so replacing
                                // the entry and notifying is enough to redraw it.
                                eventStore.update(matchedEvent, e.getOrder(), false);
                                events.replace(matchedEvent);
                                if(eventsAdapter != null){
                                    eventsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
                // Runs as soon as the reloads are started, not when they finish.
                hideLoading();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.container_my_events;
    }

    @Override
    protected void populate() {
        loadCover();
    }

    private void loadCover(){

        CoverConfig config = new CoverConfig(new ImageUrlBuilder().url("http://static.company.example/store_configs/cover_images/a540bac835888e3cbcba9e3cc3157e644380ee0e/original.png").build());
        cover.setCover(config);

        refreshEvents();
    }

    private void refreshEvents(){
        onRefresh(null);
    }

    private void showEvents(EventList events){
        // Three cards per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        eventsAdapter = new MyEventsGridAdapter(getContext(), events, level, featureId);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        list.setAdapter(wrapAdapter(eventsAdapter));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 1010:

                // Cancelled scans are ignored.
                if (resultCode == Activity.RESULT_OK) {

                   // The scanner returns the code as the "data" extra; the scanned code is not
                   // upper-cased, unlike a typed query.
                   String code = intent.getExtras().getString("data");
                    addEventByCode(code);

                }
                break;
        }
    }

    private void addEventByCode(String code){

        // The loading card stays up for the lookup and is hidden first thing in the callback,
        // whatever the outcome.
        loadingContainer.setVisibility(View.VISIBLE);

        eventLoader.findByCode(code, new ResultCallback<Event>() {
            @Override
            public void onResult(boolean success, Event event) {

                // Hidden before the isAlive check so it never stays visible.
                loadingContainer.setVisibility(View.GONE);

                // Dropped once the user has left the screen: there is no activity to open it from.
                if(!isAlive()){
                    return;
                }

                if(success && event != null){ //valid

                    Level level = event.getLevel();

                    //if its not already cached, save and load
                    if(!addedEvents.containsEvent(event)){
                        eventStore.add(event, false);
                        ContentLoader eventLoader = new ContentLoader(getActivity(), level);
                        eventLoader.fetchContent(event);
                    }

                    //clear search
                    searchHelper.clear();

                    //open in splash
                    Intent i = new Intent(getActivity(), PreSplashActivity.class);
                    new IntentBuilder(i)
                            .put("level",level)
                            .build();
                    getActivity().startActivity(i);

                }else{
                    // Shown both when the lookup fails and when it finds no event.
                    MessageUtils.show(getActivity(), "Unable to add app, please try again");
                }
            }
        });

    }
}
