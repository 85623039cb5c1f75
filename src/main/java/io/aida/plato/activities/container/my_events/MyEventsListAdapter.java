/*
 * Shows search results as list cards, each with a button labelled JOIN or OPEN. The label depends
 * on whether the event is among the store's cached events, which are read once in the constructor.
 * Pressing the button stores the event and starts fetching its content if it is not cached. It
 * then clears the search component passed in and opens PreSplashActivity for the event's level.
 */
package io.aida.plato.activities.container.my_events;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.Level;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.activities.common.BaseViewHolder;
import io.aida.plato.activities.common.ItemHelper;
import io.aida.plato.activities.common.ThemeHelper;
import io.aida.plato.components.search.SearchComponent;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.EventStore;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.model.Event;
import io.aida.plato.model.EventList;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

import java.util.Arrays;

public class MyEventsListAdapter extends RecyclerView.Adapter {

    private final EventList events;
    private Level level;
    private final LayoutInflater inflater;
    private final ItemHelper itemHelper;
    private final ThemeHelper themeHelper;
    private Context context;
    private String featureId;
    private SearchComponent searchComponent;

    /**
     * Read once in the constructor, so an event joined later is only labelled OPEN by a newly
     * built adapter.
     */
    private final EventList joinedEvents;
    private EventStore eventStore;

    public class ListEventViewHolder extends BaseViewHolder {

        public final View card;
        public final ImageView appIcon;
        public final TextView title;
        public final TextView shortDesc;
        public final View titleCard;
        public Button joinButton;

        /**
         * Set by bindCard; the button listener acts on whichever event the holder was last bound
         * to.
         */
        public Event event;

        public ListEventViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            shortDesc = (TextView) view.findViewById(R.id.short_desc);
            titleCard = view.findViewById(R.id.title_card);

            joinButton = (Button) view.findViewById(R.id.join);

            card = view.findViewById(R.id.card);
            appIcon = (ImageView) view.findViewById(R.id.app_icon);

            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Level level = event.getLevel();

                    //if its not already cached, save and load
                    if(!joinedEvents.containsEvent(event)){
                        eventStore.add(event, false);
                        // Content is fetched with a loader for the event's own level.
                        ContentLoader eventLoader = new ContentLoader(context, level);
                        eventLoader.fetchContent(event);
                    }

                    // The search is cleared before the splash opens.
                    searchComponent.clear();

                    Intent i = new Intent(context, PreSplashActivity.class);
                    new IntentBuilder(i)
                            .put("level",level)
                            .build();
                    context.startActivity(i);
                }
            });

            applyCardTheme();
        }

        public void applyCardTheme(){
            themeHelper.styleCard(card, Arrays.asList(title, shortDesc));

            // The cast needs the join button's background in the layout to be a GradientDrawable;
            // any other drawable throws ClassCastException here.
            GradientDrawable background = (GradientDrawable) joinButton.getBackground();
            background.setColor(themeHelper.getButtonColor());

            joinButton.setTextColor(themeHelper.getButtonTextColor());
            // Default label at creation; bindCard sets the final label for each event.
            joinButton.setText("JOIN");
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCard(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((ListEventViewHolder) holder, position);
    }

    public MyEventsListAdapter(Context context, EventList events, Level level, String featureId, SearchComponent searchComponent){
        this.events = events;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.featureId = featureId;
        this.searchComponent = searchComponent;
        this.themeHelper =new ThemeHelper(context, level);
        this.itemHelper = new ItemHelper(context, level);
        // The store is opened with the organisation of the level passed in, the same one the
        // fragment's store uses.
        this.eventStore = new EventStore(context, level.getOrganisationId(), level);
        this.joinedEvents = eventStore.getCachedEvents();
    }

    public ListEventViewHolder createCard(ViewGroup viewGroup, int viewType){
        View view = inflater.inflate(R.layout.sub_organisation_card, viewGroup, false);
        return new ListEventViewHolder(view);
    }

    public void bindCard(ListEventViewHolder card, int position){

        Event event = events.get(position);

        Picasso.with(context).load(event.getInfo().getIconUrl()).into(card.appIcon);

        card.title.setText(event.getName());
        card.shortDesc.setText(event.getInfo().getShortDescription());
        card.event = event;

        // Cached events are labelled OPEN and the rest JOIN; the click handler uses the same
        // membership test to skip re-adding.
        if(joinedEvents.containsEvent(event)){
            card.joinButton.setText("OPEN");
        }else{
            card.joinButton.setText("JOIN");
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }
}
