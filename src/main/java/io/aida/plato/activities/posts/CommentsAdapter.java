/*
 * Shows a list of comments in a RecyclerView as themed cards. Each card shows the author's avatar,
 * a relative time, the text, an optional standing badge and, when voting is on, up and down vote
 * buttons with a net vote count. Creating a holder inflates comment_card, binds its views and
 * themes it. Binding fills the views from the Comment at that position, then looks up the locally
 * stored up and down votes for that comment to pick filled or outline icons. Vote taps go through
 * ActionRunner.run and call the remote store. On success they update the local vote records, clear
 * the opposite vote and post a PostUpdatedEvent on the default EventBus. The four tinted icon
 * bitmaps are made once per adapter and shared by every holder.
 */
package io.aida.plato.activities.posts;

import agency.tango.android.avatarview.loader.PicassoLoader;
import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.Level;
import io.aida.plato.activities.common.BaseViewHolder;
import io.aida.plato.activities.common.ThemeHelper;
import io.aida.plato.app.R;
import io.aida.plato.components.adapters.BaseListAdapter;
import io.aida.plato.download.DownvoteStore;
import io.aida.plato.download.DownvoteRepository;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.download.UpvoteStore;
import io.aida.plato.download.UpvoteRepository;
import io.aida.plato.model.Comment;
import io.aida.plato.model.CommentList;
import io.aida.plato.model.Downvote;
import io.aida.plato.model.Event;
import io.aida.plato.model.Standing;
import io.aida.plato.model.Upvote;
import io.aida.plato.model.User;
import io.aida.plato.util.Action;
import io.aida.plato.util.ActionRunner;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.JsonBuilder;
import io.aida.plato.util.MessageUtils;
import io.aida.plato.util.StringUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class CommentsAdapter extends BaseListAdapter {

    /**
     * Created on the first inflate from the adapter's context, then reused.
     */
    private LayoutInflater inflater;
    private Level level;
    private CommentList comments;
    private Context context;
    private PrettyTime timeFormatter;
    private String featureId;
    /**
     * Replaced by a new loader on every bind, so it only ever refers to the latest one.
     */
    private PicassoLoader avatarHelper;
    /**
     * Fixed per adapter. When false, every card hides its separator, bottom bar, both vote icons
     * and the count.
     */
    private boolean votable;

    /**
     * Outline and filled icons for each vote direction, tinted with the theme's icon color in the
     * constructor. Holders swap these bitmaps instead of reloading drawables.
     */
    private Bitmap upvoteBitmap;
    private Bitmap downvoteBitmap;
    private Bitmap upvoteFilledBitmap;
    private Bitmap downvoteFilledBitmap;
    private final ThemeHelper themer;
    /**
     * Read once from the level's data store. Its standing settings decide whether any card shows a
     * standing badge.
     */
    private final Event event;

    public CommentsAdapter(Context context, Level level, CommentList comments, String featureId, boolean votable) {
        // The same list is also kept in comments, which getItemCount and binding read directly.
        super(comments);
        // Built once per adapter, with the locale AppConfig gives for this level.
        this.timeFormatter = new PrettyTime().setLocale(AppConfig.getLocale(context, level));
        this.level = level;
        this.comments = comments;
        this.context = context;
        this.featureId = featureId;
        this.votable = votable;
        this.themer = new ThemeHelper(context, level);
        this.event = level.getDataStore(context).getEvent();

        upvoteBitmap = ImageUtils.getTintedBitmap(context, R.drawable.upvote, themer.getIconColor());
        downvoteBitmap = ImageUtils.getTintedBitmap(context, R.drawable.downvote, themer.getIconColor());
        upvoteFilledBitmap = ImageUtils.getTintedBitmap(context, R.drawable.upvote_filled, themer.getIconColor());
        downvoteFilledBitmap = ImageUtils.getTintedBitmap(context, R.drawable.downvote_filled, themer.getIconColor());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both overrides only forward, so the logic lives in the typed inflateViewHolder and
        // bindViewHolder.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns this adapter's ViewHolder for every
        // viewType.
        bindViewHolder((ViewHolder) holder, position);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the card itself. parent is still
        // passed so the card's layout params are applied.
        View view = inflater.inflate(R.layout.comment_card, parent, false);
        return new ViewHolder(view);
    }

    public void bindViewHolder(final ViewHolder holder, int position) {
        // Set on every bind because holders are recycled between positions.
        holder.logoUserImage.setVisibility(View.VISIBLE);
        final Comment comment = comments.get(position);

        if ( votable) {
            holder.showBottomBar();
            // For a net count of 3, the count shows "3" and the content description reads "3 Up
            // Votes".
            String votes = String.valueOf(comment.getNetVotes());
            holder.upVoteCount.setText(votes);
            if(StringUtils.isNotEmpty(votes)){
                holder.upVoteCount.setContentDescription(votes + " Up Votes");
            }else{
                holder.upVoteCount.setContentDescription("");
            }
        } else {
            holder.hideBottomBar();
        }

        // The click listeners are set once in the holder's constructor and read item at tap time,
        // so they act on whichever comment is bound now.
        holder.position = position;
        // PrettyTime renders the date relative to the current time in the adapter's locale, for
        // example "5 minutes ago" in English.
        holder.createdTime.setText(timeFormatter.format(comment.getDate()));

        if (StringUtils.isNotEmpty(comment.getText())) {
            holder.topDescription.setVisibility(View.VISIBLE);
            holder.topDescription.setText(comment.getText());
        } else {
            // GONE rather than INVISIBLE, so a comment without text takes no space.
            holder.topDescription.setVisibility(View.GONE);
        }

        holder.sourceName.setText(comment.getUserName());
        holder.item = comment;
        // Each comment must carry a user. Its standing may be null, which hides the badge.
        User user = comment.getUser();
        holder.bindStanding(user.getStanding());

        // The comment's default avatar resource is set first. A new PicassoLoader is then asked to
        // load into the AvatarView using the user's name and avatar color.
        holder.logoUserImage.setImageResource(comment.getDefaultAvatarResId());
        avatarHelper = new PicassoLoader();
        avatarHelper.loadImage(holder.logoUserImage,user.getName(),user.getAvatarColor());

        // Show the user's locally stored votes for this comment
        ActionRunner.runSilently(context, level, new Action() {
            @Override
            public void execute() {
                // For a comment with no identity, both lookups are skipped, so a recycled holder
                // keeps whatever icons it showed before.
                if(comment.getIdentity()!=null){
                    // Stores are built per bind, scoped to this adapter's featureId. A record
                    // found for the comment's identity means the user already voted in that
                    // direction.
                    UpvoteStore upvoteStore = createUpVoteStore(context, level);
                    Upvote upvote = upvoteStore.findUpvote(comment.getIdentity());
                    if(upvote!=null){
                        holder.showUpVoted();
                    }else{
                        holder.showUpVoteDefault();
                    }

                    DownvoteStore downvoteStore = createDownVoteStore(context, level);
                    Downvote downvote = downvoteStore.findDownvote(comment.getIdentity());
                    if(downvote !=null){
                        holder.showDownVoted();
                    }else{
                        holder.showDownVoteDefault();
                    }
                }
            }
        });
    }

    /**
     * Each call builds a new repository for featureId, so binds and taps never share one instance.
     */
    private UpvoteStore createUpVoteStore(Context context, Level level) {
        return new UpvoteRepository(context, level, featureId);
    }

    private DownvoteStore createDownVoteStore(Context context, Level level) {
        return new DownvoteRepository(context, level, featureId);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Inner class, so it uses the adapter's context, level, theme helper, bitmaps, event and store
     * factories.
     */
    public class ViewHolder extends BaseViewHolder {

        /**
         * item and position are set by bindViewHolder and read by the click handlers when a tap
         * happens.
         */
        public Comment item;
        public int position;

        @BindView(R.id.source_image_profile)
        public AvatarView logoUserImage;
        @BindView(R.id.source_name)
        public TextView sourceName;
        @BindView(R.id.created_time)
        public TextView createdTime;
        @BindView(R.id.top_description)
        public TextView topDescription;
        @BindView(R.id.standing_title)
        public TextView standingTitle;
        @BindView(R.id.standing_image)
        public ImageView standingImage;
        @BindView(R.id.upvote)
        public ImageView upVoteImage;
        @BindView(R.id.downvote)
        public ImageView downVoteImage;
        @BindView(R.id.upvote_count)
        public TextView upVoteCount;

        @BindView(R.id.standing_container)
        public View standingContainer;
        @BindView(R.id.bottom_separator)
        public View bottomSeparator;
        @BindView(R.id.bottom_bar)
        public View bottomBar;
        @BindView(R.id.standing_image_card)
        public View standingImageCard;

        /**
         * Card root, kept for styleCard in applyTheme.
         */
        private final View rootView;

        public ViewHolder(View view) {
            super(view);
            // Fields must be bound here before applyTheme and the listeners use them.
            ButterKnife.bind(this, view);
            rootView = view;
            // Themes the card once, at creation. Per-comment state comes later from
            // bindViewHolder.
            applyTheme();

            upVoteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionRunner.run(context,level,new Action() {
                        @Override
                        public void execute() {
                            // The comment tapped: the holder may be rebound to another one before
                            // the reply, and then its icons are left to that comment.
                            final Comment comment = item;
                            // Built before deciding between add and remove. The same local Upvote
                            // record is saved after a successful add, or deleted after a
                            // successful remove.
                            JSONObject upvoteJson = new JsonBuilder()
                                    .put("user_id", AppPreferences.getAttendeeIdentity(context, level))
                                    .put("item_id", item.getIdentity())
                                    .build();
                            Upvote upvote = new Upvote(upvoteJson);
                            final UpvoteStore upvoteStore = createUpVoteStore(context, level);
                            final DownvoteStore downvoteStore = createDownVoteStore(context, level);

                            // With no local upvote this click adds one; otherwise it removes it.
                            // The icon stays dimmed to 0.5 and takes no taps until the store
                            // answers, and both go back on either result.
                            upVoteImage.setEnabled(false);
                            // If an earlier tap saved an upvote for this identity, findUpvote
                            // returns it and this tap removes the vote. Otherwise the tap adds
                            // one.
                            if(upvoteStore.findUpvote(item.getIdentity())==null){
                                // The filled icon is shown before the reply arrives. On failure it
                                // is reverted only if the holder still shows the same comment.
                                showUpVoted();
                                upVoteImage.setAlpha(0.5f);
                                upvoteStore.addUpvote(item, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(boolean success, String json) {
                                        upVoteImage.setAlpha(1f);
                                        upVoteImage.setEnabled(true);
                                        if(success){
                                            // The local record is written only after the remote
                                            // add succeeds. null is passed as the save call's
                                            // callback.
                                            upvoteStore.saveUpvote(upvote, null);
                                            // After a successful upvote, no local downvote is left
                                            // for this comment.
                                            Downvote localDownvote = downvoteStore.findDownvote(comment.getIdentity());
                                            if(localDownvote!=null){
                                                downvoteStore.deleteDownvote(localDownvote);
                                            }

                                            if (comment.equals(item)) {
                                                showDownVoteDefault();
                                                showUpVoted();
                                            }
                                            // Listeners receive the store's reply JSON and the
                                            // comment's type name.
                                            EventBus.getDefault().post(new PostUpdatedEvent(json, comment.getTypeName()));
                                        }else{
                                            MessageUtils.show(context,"Up Vote failed");
                                            if (comment.equals(item)) showUpVoteDefault();
                                        }
                                    }
                                });
                            }else{
                                // On remove, the icon keeps its filled look until the store
                                // succeeds. Nothing is changed in advance.
                                upVoteImage.setAlpha(0.5f);
                                upvoteStore.removeUpvote(item, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(boolean success, String json) {
                                        upVoteImage.setAlpha(1f);
                                        upVoteImage.setEnabled(true);
                                        if(success){
                                            upvoteStore.deleteUpvote(upvote);
                                            if (comment.equals(item)) showUpVoteDefault();
                                            EventBus.getDefault().post(new PostUpdatedEvent(json, comment.getTypeName()));
                                        }else{
                                            // On failure the filled icon stays, which matches the
                                            // upvote still stored locally.
                                            MessageUtils.show(context,"Post Removing Up Vote failed");
                                        }
                                    }
                                });
                            }

                        }
                    });
                }
            });

            // Mirrors the upvote handler with the directions swapped. A successful downvote
            // deletes any local upvote of the same comment.
            downVoteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionRunner.run(context,level,new Action() {
                        @Override
                        public void execute() {
                            final Comment comment = item;
                            JSONObject downvoteJson = new JsonBuilder()
                                    .put("user_id", AppPreferences.getAttendeeIdentity(context, level))
                                    .put("item_id", item.getIdentity())
                                    .build();
                            Downvote downvote = new Downvote(downvoteJson);
                            final DownvoteStore downvoteStore = createDownVoteStore(context, level);
                            final UpvoteStore upvoteStore = createUpVoteStore(context,level);
                            downVoteImage.setEnabled(false);
                            // If a local downvote exists for this identity, the tap removes it.
                            // Otherwise the tap adds one.
                            if(downvoteStore.findDownvote(item.getIdentity()) ==null){
                                showDownVoted();
                                downVoteImage.setAlpha(0.5f);
                                downvoteStore.addDownvote(item, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(boolean success, String json) {
                                        downVoteImage.setAlpha(1f);
                                        downVoteImage.setEnabled(true);
                                        if(success){
                                            // Saved locally only after the remote add succeeds.
                                            downvoteStore.saveDownvote(downvote, null);
                                            Upvote localUpvote = upvoteStore.findUpvote(comment.getIdentity());
                                            if(localUpvote!=null){
                                                upvoteStore.deleteUpvote(localUpvote);
                                            }
                                            if (comment.equals(item)) {
                                                showUpVoteDefault();
                                                showDownVoted();
                                            }
                                            EventBus.getDefault().post(new PostUpdatedEvent(json, comment.getTypeName()));
                                        }else{
                                            MessageUtils.show(context,"Down Vote failed");
                                            if (comment.equals(item)) showDownVoteDefault();
                                        }
                                    }
                                });
                            }else{
                                // The filled icon stays until removal succeeds, and stays as well
                                // if it fails.
                                downVoteImage.setAlpha(0.5f);
                                downvoteStore.removeDownvote(item, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(boolean success, String json) {
                                        downVoteImage.setAlpha(1f);
                                        downVoteImage.setEnabled(true);
                                        if(success){
                                            downvoteStore.deleteDownvote(downvote);
                                            if (comment.equals(item)) showDownVoteDefault();
                                            EventBus.getDefault().post(new PostUpdatedEvent(json, comment.getTypeName()));
                                        }else{
                                            MessageUtils.show(context,"Post Removing Down Vote failed");
                                        }
                                    }
                                });
                            }
                        }
                    });
                    }
                });
        }

        /**
         * The four show methods only swap bitmaps and never change a stored vote.
         */
        public void showUpVoted() {
            upVoteImage.setImageBitmap(upvoteFilledBitmap);
        }

        public void showUpVoteDefault() {
            upVoteImage.setImageBitmap(upvoteBitmap);
        }

        public void showDownVoted() {
            downVoteImage.setImageBitmap(downvoteFilledBitmap);
        }

        public void showDownVoteDefault() {
            downVoteImage.setImageBitmap(downvoteBitmap);
        }

        /**
         * The badge shows only when the event enables standings and the user has a standing. The
         * container's background must be a GradientDrawable for the cast below.
         */
        public void bindStanding(Standing standing) {
            if (event.getStandingSettings().isStandingsEnabled() && standing!=null){
                standingContainer.setVisibility(View.VISIBLE);
                // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
                Picasso.with(context).load(standing.getImageUrl()).config(Bitmap.Config.RGB_565).into(standingImage);
                standingTitle.setText(standing.getTitle());
                GradientDrawable drawable = (GradientDrawable)standingContainer.getBackground();
                // The fill color comes from the theme, looked up by the standing's color key.
                drawable.setColor(themer.getStandingColor(standing.getColorKey()));
            }else{
                standingContainer.setVisibility(View.GONE);
            }
        }

        public void applyTheme() {
            // Both icons start as outlines. bindViewHolder then applies the stored vote state.
            upVoteImage.setImageBitmap(upvoteBitmap);
            downVoteImage.setImageBitmap(downvoteBitmap);
            bottomSeparator.setBackgroundColor(themer.getDividerColor());
            themer.styleCard(rootView, Arrays.asList(sourceName,createdTime, topDescription));

            standingTitle.setTextColor(themer.getAccentColor());

            // Gives the whole standing image card an accent-colored fill at 20% opacity.
            GradientDrawable drawable = (GradientDrawable)standingImageCard.getBackground();
            drawable.setColor(themer.getAccentColor());
            standingImageCard.setAlpha(0.2f);
        }

        /**
         * Shows the separator, bar, both vote icons and the count together, and hideBottomBar
         * hides the same five views.
         */
        private void showBottomBar() {
            bottomSeparator.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            upVoteImage.setVisibility(View.VISIBLE);
            downVoteImage.setVisibility(View.VISIBLE);
            upVoteCount.setVisibility(View.VISIBLE);
        }

        private void hideBottomBar() {
            bottomSeparator.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            upVoteImage.setVisibility(View.GONE);
            downVoteImage.setVisibility(View.GONE);
            upVoteCount.setVisibility(View.GONE);
        }
    }
}
