/*
 * Adapts an EventList into grid cards that show an icon, a name and a short description. Tapping a
 * card opens PreSplashActivity for that card's event. The adapter keeps a reference to the list it
 * is given, so changes made to that list show up after notifyDataSetChanged.
 */
package io.aida.plato.activities.container.my_events;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.Level;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.activities.common.BaseViewHolder;
import io.aida.plato.activities.common.ItemHelper;
import io.aida.plato.activities.common.ThemeHelper;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.model.Event;
import io.aida.plato.model.EventList;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

import java.util.Arrays;

public class MyEventsGridAdapter extends RecyclerView.Adapter{

    private final EventList events;
    private Level level;
    private final LayoutInflater inflater;
    private final ItemHelper itemHelper;
    private final ThemeHelper themeHelper;
    private Context context;
    private String featureId;

    public class GridEventViewHolder extends BaseViewHolder {

        public final View card;
        public final ImageView appIcon;
        public final TextView title;
        public final TextView shortDesc;
        public final View titleCard;

        /**
         * Set by bindCard; since holders are reused, the click listener opens whichever event the
         * holder was last bound to.
         */
        public Event event;

        public GridEventViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            shortDesc = (TextView) view.findViewById(R.id.short_desc);
            titleCard = view.findViewById(R.id.title_card);
            card = view.findViewById(R.id.card);
            appIcon = (ImageView) view.findViewById(R.id.app_icon);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The splash opens with the event's own level, not the adapter's level.
                    Level level = event.getLevel();

                    Intent i = new Intent(context, PreSplashActivity.class);
                    new IntentBuilder(i)
                            .put("level",level)
                            .build();
                    context.startActivity(i);
                }
            });

            // Styling runs once, when the holder is created, not on every bind.
            applyCardTheme();
        }

        public void applyCardTheme(){
            themeHelper.styleCard(card, Arrays.asList(title, shortDesc));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCard(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((GridEventViewHolder) holder, position);
    }

    public MyEventsGridAdapter(Context context, EventList events, Level level, String featureId){
        this.events = events;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.featureId = featureId;
        // Theme and item helpers use the level passed in, so every card shares one style
        // regardless of its event's level.
        this.themeHelper =new ThemeHelper(context, level);
        this.itemHelper = new ItemHelper(context, level);
    }

    public GridEventViewHolder createCard(ViewGroup viewGroup, int viewType){
        View view = inflater.inflate(R.layout.sub_organisation_grid_card, viewGroup, false);
        return new GridEventViewHolder(view);
    }

    public void bindCard(GridEventViewHolder card, int position){

        // position lies in 0 to size-1, bounded by getItemCount over the same list.
        Event event = events.get(position);

        // Picasso loads the icon asynchronously; a new request into a reused ImageView replaces
        // the earlier one for that view.
        Picasso.with(context).load(event.getInfo().getIconUrl()).into(card.appIcon);

        card.title.setText(event.getName());
        card.shortDesc.setText(event.getInfo().getShortDescription());
        card.event = event;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }
}
