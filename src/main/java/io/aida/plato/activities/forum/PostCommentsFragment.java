/*
 * Shows one forum post above its comment thread, and lets the user add comments and up- or
 * down-vote the post. onCreate rebuilds the post from JSON arguments and picks a comment
 * repository by "type". populate then draws the header and loads comments behind a spinning
 * overlay. A successful comment reloads the list and posts a PostUpdatedEvent on the default
 * EventBus, which this fragment also receives to append comments. A vote tap checks the local vote
 * stores and sends the request; on success the local stores are updated and the shared post field
 * is replaced by the server's reply, then the header is redrawn.
 */
package io.aida.plato.activities.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.Level;
import io.aida.plato.activities.common.BaseFragment;
import io.aida.plato.activities.common.ItemHelper;
import io.aida.plato.activities.posts.CommentsAdapter;
import io.aida.plato.activities.posts.PostUpdatedEvent;
import io.aida.plato.components.aspectviews.AspectImageCallback;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.download.CommentRepository;
import io.aida.plato.download.DownvoteRepository;
import io.aida.plato.download.DownvoteStore;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.download.UpvoteRepository;
import io.aida.plato.download.UpvoteStore;
import io.aida.plato.util.Action;
import io.aida.plato.util.ActionRunner;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.Json;
import io.aida.plato.util.JsonBuilder;
import io.aida.plato.util.MessageUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.model.Comment;
import io.aida.plato.model.CommentList;
import io.aida.plato.model.Downvote;
import io.aida.plato.model.Post2;
import io.aida.plato.model.Upvote;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class PostCommentsFragment extends BaseFragment {

    /**
     * Set once in onCreate and used both by loadComments and by the comment editor's send path.
     */
    private CommentRepository commentRepository;

    private RecyclerView commentsList;
    private TextView commentsLabel;
    private EditText commentEdit;
    private ProgressWheel postingProgress;
    private View overlay;
    private View editContainer;
    private CommentsAdapter commentsAdapter;
    private ProgressWheel overlayProgress;

    /**
     * Passed unchanged to getComments and postComment to say which item's comments are meant.
     */
    private String identity;
    /**
     * Replaced by showPost and by every successful vote reply; the vote handlers read its id and
     * feature id at tap time, so they always act on the latest server copy.
     */
    private Post2 post;
    /**
     * Also tags the PostUpdatedEvent sent after a comment is posted.
     */
    private String type;
    public View bottomSeparator;

    public View postCard;
    public TextView topDescription;
    public AspectImageView contentImage;
    public TextView sourceName;
    public TextView createdTime;
    public TextView titleText;
    public ImageView dotIcon;
    public ImageView commentButton;
    public ImageView upvoteButton;
    public ImageView downvoteButton;
    public TextView commentsCount;
    public TextView upvoteCount;
    public TextView downvoteCount;
    public View bottomBar;

    /**
     * Formats the post's creation time as relative text in the locale from AppConfig; created in
     * bindViews.
     */
    private PrettyTime timeFormatter;

    private String featureId;

    /**
     * Resolves the UI text keys for hints, validation and snackbar messages; created in bindViews,
     * so applyTheme and the listeners need bindViews to have run.
     */
    private ItemHelper translator;

    /**
     * Tinted once in bindViews; the vote icon pairs are swapped by the setUpvote/setDownvote
     * helpers instead of being re-tinted.
     */
    private Bitmap commentsIcon;
    private Bitmap downvoteIcon;
    private Bitmap upvoteIcon;
    private Bitmap downvoteFilledIcon;
    private Bitmap upvoteFilledIcon;

    /**
     * Only forwarded to CommentsAdapter; the post's own vote buttons are wired regardless of it.
     */
    private boolean votable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must hold "post" as JSON text; "votable" defaults to false when absent.
        Bundle args = getArguments();
        type = args.getString("type");
        JSONObject json = Json.parse(args.getString("post"));
        post = new Post2(json);
        identity = args.getString("identity");
        featureId = args.getString("feature_id");
        votable = args.getBoolean("votable", false);

        // "type" must be one of the five values CommentRepository.forType knows. It picks the
        // repository used both to load and to post comments. Any other value leaves
        // commentRepository unset.
        commentRepository = CommentRepository.forType(getActivity(), level, type, featureId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forum_post_comments;
    }

    @Override
    protected void onSetup() {
        bindViews();
    }

    @Override
    protected void populate() {
        // The header is drawn from the post passed in the arguments, and does not wait for the
        // comments request.
        refreshPost();
        loadComments();
    }

    private void refreshPost() {
        // resetHeaderViews hides the image first, so a post without an image URL keeps it hidden;
        // bindPostStats only turns it back on for a non-empty URL.
        resetHeaderViews();
        showPost(post);
    }

    private void loadComments() {
        // Called from populate and again after each successful comment post, so the list is hidden
        // and the overlay spins until the new result arrives.
        commentsList.setVisibility(View.GONE);
        overlay.setVisibility(View.VISIBLE);
        overlayProgress.spin();
        commentRepository.getComments(identity, new ResultCallback<CommentList>() {
            @Override
            public void onResult(boolean success, CommentList result) {
                // On failure the overlay stays up and the list stays hidden, with no retry.
                // Results arriving after isAlive() turns false are dropped.
                if(success && isAlive()) {
                    commentsList.setVisibility(View.VISIBLE);
                    overlay.setVisibility(View.GONE);
                    showComments(result);
                }
            }
        });
    }

    private void showComments(CommentList result) {
        // The count comes from the loaded list, so 3 loaded comments give "3 comments".
        commentsLabel.setText(String.valueOf(result.size()) + " comments");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // A new adapter is built on every load, replacing the one onEvent appends to.
        commentsAdapter = new CommentsAdapter(getActivity(), level, result, featureId, votable);
        commentsList.setLayoutManager(layoutManager);
        // Declares that adapter changes don't resize the RecyclerView itself, letting it skip some
        // layout passes.
        commentsList.setHasFixedSize(true);
        commentsList.setAdapter(wrapAdapter(commentsAdapter));
    }

    @Override
    public void applyTheme() {
        // Reads views and the translator set in bindViews, so it must run after bindViews.
        theme.applyBackground(getView());
        theme.applyCardTheme(editContainer);
        theme.styleTextViews(Arrays.asList(new TextView[]{commentEdit}));
        postingProgress.setBarColor(theme.getAccentColor());
        commentEdit.setHint(translator.translate("comment.labels.comments_hint"));
        bottomSeparator.setBackgroundColor(theme.getAccentColor());
        theme.styleCard(postCard, Arrays.asList(new TextView[]{sourceName, createdTime, topDescription, commentsCount}));
    }

    @Override
    public void bindViews() {
        // Every findViewById here expects the ids in forum_post_comments; a missing id leaves the
        // field null.
        commentsList = (RecyclerView)getView().findViewById(R.id.list);
        overlay = getView().findViewById(R.id.overlay);
        commentEdit = (EditText)getView().findViewById(R.id.comment_edit);
        postingProgress = (ProgressWheel)getView().findViewById(R.id.posting_progress);
        overlayProgress = (ProgressWheel)getView().findViewById(R.id.overlay_progress);
        editContainer = getView().findViewById(R.id.edit_container);
        commentsLabel = (TextView)getView().findViewById(R.id.comments_label);
        postCard = getView().findViewById(R.id.forum_post_card);
        sourceName = (TextView)getView().findViewById(R.id.source_name);
        createdTime = (TextView)getView().findViewById(R.id.created_time);
        topDescription = (TextView)getView().findViewById(R.id.top_description);
        titleText = (TextView)getView().findViewById(R.id.title_text);
        contentImage = (AspectImageView)getView().findViewById(R.id.content_image);
        dotIcon = (ImageView)getView().findViewById(R.id.dot);
        // The comment and vote views are cast to AspectImageView, so the layout must declare them
        // with that class.
        commentButton = (AspectImageView)getView().findViewById(R.id.comment);
        upvoteButton = (AspectImageView)getView().findViewById(R.id.upvote);
        downvoteButton = (AspectImageView)getView().findViewById(R.id.downvote);
        commentsCount = (TextView)getView().findViewById(R.id.comments_count);
        upvoteCount = (TextView)getView().findViewById(R.id.upvote_count);
        downvoteCount = (TextView)getView().findViewById(R.id.downvote_count);
        bottomSeparator = getView().findViewById(R.id.bottom_separator);
        bottomBar = getView().findViewById(R.id.bottom_bar);

        // Icons are tinted with the theme's icon colour; only the dot uses the accent colour.
        commentsIcon = ImageUtils.getTintedBitmap(getActivity(), R.drawable.comments, theme.getIconColor());
        commentButton.setImageBitmap(commentsIcon);

        upvoteIcon = ImageUtils.getTintedBitmap(getActivity(), R.drawable.upvote, theme.getIconColor());
        downvoteIcon = ImageUtils.getTintedBitmap(getActivity(), R.drawable.downvote, theme.getIconColor());
        upvoteFilledIcon = ImageUtils.getTintedBitmap(getActivity(), R.drawable.upvote_filled, theme.getIconColor());
        downvoteFilledIcon = ImageUtils.getTintedBitmap(getActivity(), R.drawable.downvote_filled, theme.getIconColor());

        Bitmap dotIconBitmap = ImageUtils.getTintedBitmap(getActivity(), R.drawable.circle_selected, theme.getAccentColor());

        upvoteButton.setImageBitmap(upvoteIcon);
        downvoteButton.setImageBitmap(downvoteIcon);
        dotIcon.setImageBitmap(dotIconBitmap);

        // The locale is tied to the app level, so relative times follow the app's configured
        // language rather than the device default.
        timeFormatter = new PrettyTime()
                .setLocale(AppConfig.getLocale(getActivity(), level));

        translator = new ItemHelper(getActivity(), level);

        // Turns off nested scrolling for the list, so it does not coordinate scrolling with a
        // nested-scrolling parent.
        commentsList.setNestedScrollingEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView, so the fragment is registered at most once per
        // created view.
        EventBus.getDefault().register(this);
    }

    /**
     * Called by EventBus for every PostUpdatedEvent, including the ones this fragment posts
     * itself. Only events typed "Comment" are used: their content is parsed as a Comment and
     * appended. Events that arrive before the first load has built an adapter are dropped.
     */
    public void onEvent(PostUpdatedEvent event) {
        Comment newComment = null;
        if(event.type.equals("Comment")) {
            newComment = new Comment(Json.parse(event.content));
        }
        if(commentsAdapter != null && newComment != null) {
            commentsAdapter.addComment(newComment);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops later events from reaching views that no
        // longer exist.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void resetHeaderViews() {
        // Restores the header to its default visibility before showPost applies the post's own
        // fields.
        postCard.setVisibility(View.VISIBLE);
        contentImage.setVisibility(View.GONE);
        bottomSeparator.setVisibility(View.GONE);
        topDescription.setVisibility(View.VISIBLE);
    }



    /**
     * Besides drawing the header, it stores the item in post, so later vote taps use this copy.
     */
    public void showPost(Post2 item) {
        createdTime.setText(timeFormatter.format(item.getCreatedAt()));

        // An empty description or title hides its view rather than leaving a blank line.
        if(StringUtils.isNotEmpty(item.getDescription())) {
            topDescription.setVisibility(View.VISIBLE);
            topDescription.setText(item.getDescription());
        } else {
            topDescription.setVisibility(View.GONE);
        }

        if(StringUtils.isNotEmpty(item.getTitle())) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(item.getTitle());
        } else {
            titleText.setVisibility(View.GONE);
        }

        sourceName.setText(item.getSourceName());

        post = item;

        bindPostStats(item);
    }

    /**
     * Draws the image and counts, then sets the vote icons from the local vote stores rather than
     * from the post JSON.
     */
    private void bindPostStats(final Post2 item) {
        if(StringUtils.isNotEmpty(item.getImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            loadImage(item.getImageUrl());
        }

        // A zero count becomes "", so the label is blank and its content description is cleared;
        // 12 gives "12" and "12 Comments".
        String commentCount = formatCount(item.getCommentsCount());
        commentsCount.setText(commentCount);
        if(StringUtils.isNotEmpty(commentCount)) {
            commentsCount.setContentDescription(commentCount + " Comments");
        } else {
            commentsCount.setContentDescription("");
        }

        // String.valueOf always yields text here, so zero upvotes show "0" instead of a blank.
        String upVoteCount = String.valueOf(item.getUpvotesCount());
        upvoteCount.setText(upVoteCount);
        if(StringUtils.isNotEmpty(upVoteCount)) {
            upvoteCount.setContentDescription(upVoteCount + " Up Votes");
        } else {
            upvoteCount.setContentDescription("");
        }

        // The store lookups run inside an Action handed to ActionRunner.runSilently.
        ActionRunner.runSilently(getActivity(), level, new Action(){
            @Override
            public void execute() {
                // Without a post id no lookup is made, and the icons keep whatever they already
                // show.
                if(item.getId() != null) {
                    Upvote activeUpvote = createUpvoteRepository(getActivity(), level).findUpvote(item.getId());
                    if(activeUpvote != null) {
                        setUpvoteActive();
                    } else {
                        setUpvoteInactive();
                    }

                    Downvote activeDownvote = createDownvoteRepository(getActivity(), level).findDownvote(item.getId());
                    if(activeDownvote != null) {
                        setDownvoteActive();
                    } else {
                        setDownvoteInactive();
                    }
                }
            }

        });
    }

    /**
     * Zero maps to the empty string so that a post with no comments shows no number.
     */
    private String formatCount(Integer count) {
        return count == 0 ? "" : String.valueOf(count);
    }

    /**
     * Both requests target contentImage with RGB_565, and the placeholder one is issued first. It
     * can still land last (a cached post image is delivered at once), so it shows only while the
     * view has no image, and otherwise ends unused.
     */
    private void loadImage(String url) {
        // The placeholder request is issued first so it can fill the view while the real image
        // downloads.
        Picasso.with(getActivity())
                .load(R.drawable.image_loading_placeholder)
                .config(Bitmap.Config.RGB_565)
                .into(new AspectImageCallback(getActivity(), contentImage, true) {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Passing null to onBitmapFailed hands the failure path to
                        // AspectImageCallback without a cause.
                        if (contentImage.getDrawable() == null) super.onBitmapLoaded(bitmap, from);
                        else onBitmapFailed(null);
                    }
                });

        // RGB_565 drops the alpha channel, using half the memory per pixel of ARGB_8888.
        Picasso.with(getActivity())
                .load(url)
                .config(Bitmap.Config.RGB_565)
                .into(new AspectImageCallback(getActivity(), contentImage, true));
    }

    /**
     * A new repository is made on each call and scoped to the post's feature id, not the
     * fragment's featureId argument. It is also used as an UpvoteStore.
     */
    private UpvoteRepository createUpvoteRepository(Context context, Level level) {
        return new UpvoteRepository(context, level, post.getFeatureId());
    }

    /**
     * Same as createUpvoteRepository, for downvotes; also used as a DownvoteStore.
     */
    private DownvoteRepository createDownvoteRepository(Context context, Level level) {
        return new DownvoteRepository(context, level, post.getFeatureId());
    }

    /**
     * These four helpers only swap the icon; the stored votes and counts are changed elsewhere.
     */
    public void setUpvoteActive() {
        upvoteButton.setImageBitmap(upvoteFilledIcon);
    }

    public void setUpvoteInactive() {
        upvoteButton.setImageBitmap(upvoteIcon);
    }

    public void setDownvoteActive() {
        downvoteButton.setImageBitmap(downvoteFilledIcon);
    }

    public void setDownvoteInactive() {
        downvoteButton.setImageBitmap(downvoteIcon);
    }

    @Override
    public void setupListeners() {
        // The posting spinner stays hidden until a comment is actually sent.
        postingProgress.setVisibility(View.GONE);
        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is handled; for other actions this returns false so the
                // editor's default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    final String comment = commentEdit.getText().toString();

                    // An empty comment shows the validation message and consumes the action, so
                    // nothing is sent.
                    if (StringUtils.isEmpty(comment)) {
                        MessageUtils.show(getActivity(), translator.translate("comment.message.validation"));
                        handled = true;
                    } else {
                        // For a non-empty comment handled stays false, so Done is not consumed.
                        postingProgress.setVisibility(View.VISIBLE);
                        postingProgress.spin();
                        commentRepository.postComment(identity, comment, new ResultCallback<String>() {
                            @Override
                            public void onResult(boolean success, String json) {
                                // If the fragment is no longer alive, the reply is ignored
                                // entirely, including hiding the spinner.
                                if (isAlive()) {
                                    postingProgress.setVisibility(View.GONE);
                                    if (success) {
                                        // Text is cleared only on success, so a failed comment
                                        // stays in the box for another try.
                                        commentEdit.setText("");
                                        loadComments();
                                        // This fragment receives this event too, so the new
                                        // comment is appended to the current adapter while
                                        // loadComments fetches a fresh list.
                                        EventBus.getDefault().post(new PostUpdatedEvent(json, type));
                                        Snackbar.make(getView(), translator.translate("comment.message.success"), Snackbar.LENGTH_LONG).show();
                                    } else {
                                        Snackbar.make(getView(), translator.translate("comment.message.error"), Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }
                }
                return handled;
            }
        });

        upvoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The vote work runs inside an Action given to ActionRunner.run.
                ActionRunner.run(getActivity(), level, new Action(){
                    @Override
                    public void execute() {
                        // Builds the local Upvote record from the attendee identity and the post
                        // id; it is the record saved or deleted once the server replies.
                        JSONObject json = new JsonBuilder().put("user_id", AppPreferences.getAttendeeIdentity(getActivity(), level)).put("item_id", post.getId()).build();

                        final Upvote upvote = new Upvote(json);

                        final UpvoteStore upvoteStore = createUpvoteRepository(getActivity(), level);
                        final DownvoteStore downvoteStore = createDownvoteRepository(getActivity(), level);

                        // No stored upvote yet: cast one, otherwise withdraw the existing one. The
                        // stored vote is written only on the reply, so taps wait for it.
                        upvoteButton.setEnabled(false);
                        if(upvoteStore.findUpvote(post.getId()) == null){
                            // The filled icon is shown before the reply and reset to the empty
                            // icon if the request fails.
                            setUpvoteActive();
                            upvoteButton.setAlpha(0.5f);
                            upvoteStore.addUpvote(post, new ResultCallback<String>() {
                                @Override
                                public void onResult(boolean success, String json) {
                                    // Alpha and enabled state are restored on every reply, success
                                    // or failure, even when the fragment is gone.
                                    upvoteButton.setAlpha(1f);
                                    upvoteButton.setEnabled(true);
                                    if (success) {
                                        // Saving the upvote also clears any stored downvote, so
                                        // the local stores never hold both votes for one post.
                                        upvoteStore.saveUpvote(upvote, null);
                                        Downvote activeDownvote = downvoteStore.findDownvote(post.getId());
                                        if(activeDownvote != null) {
                                            downvoteStore.deleteDownvote(activeDownvote);
                                        }
                                        setDownvoteInactive();
                                        setUpvoteActive();

                                        // The server reply replaces the post, so the counts shown
                                        // come from the server rather than a local increment. The
                                        // stores and the event are kept even if the screen is gone.
                                        post = new Post2(Json.parse(json));
                                        if (isAlive()) refreshPost();
                                        EventBus.getDefault().post(new PostUpdatedEvent(json, post.getType()));

                                    } else if (isAlive()) {
                                        // On failure with the fragment alive, the icon goes back
                                        // to empty to match the unchanged store.
                                        MessageUtils.show(getActivity(), "Up Vote failed");
                                        setUpvoteInactive();
                                    }
                                }
                            });
                        } else {
                            // Withdrawing keeps the filled icon until the server replies; only the
                            // alpha shows the request is pending.
                            upvoteButton.setAlpha(0.5f);
                            upvoteStore.removeUpvote(post, new ResultCallback<String>() {
                                @Override
                                public void onResult(boolean success, String json) {
                                    upvoteButton.setAlpha(1f);
                                    upvoteButton.setEnabled(true);
                                    if (success) {
                                        // Deletes using the freshly built record rather than the
                                        // one findUpvote returned.
                                        upvoteStore.deleteUpvote(upvote);
                                        setUpvoteInactive();

                                        post = new Post2(Json.parse(json));
                                        if (isAlive()) refreshPost();
                                        EventBus.getDefault().post(new PostUpdatedEvent(json, post.getType()));
                                    } else if (isAlive()) {
                                        // On failure the icon stays filled, matching the upvote
                                        // still in the store.
                                        MessageUtils.show(getActivity(), "Post Removing Up Vote failed");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        downvoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the upvote handler, with the roles of the two stores swapped.
                ActionRunner.run(getActivity(), level, new Action(){
                    @Override
                    public void execute() {
                        // Same user_id and item_id pair as the upvote record, for the downvote
                        // store.
                        JSONObject json = new JsonBuilder().put("user_id", AppPreferences.getAttendeeIdentity(getActivity(), level)).put("item_id", post.getId()).build();

                        final Downvote downvote = new Downvote(json);

                        final DownvoteStore downvoteStore = createDownvoteRepository(getActivity(), level);
                        final UpvoteStore upvoteStore = createUpvoteRepository(getActivity(), level);

                        // No stored downvote yet: cast one, otherwise withdraw the existing one
                        downvoteButton.setEnabled(false);
                        // The filled icon is shown at once and reverted if the request fails.
                        if(downvoteStore.findDownvote(post.getId()) == null){
                            setDownvoteActive();
                            downvoteButton.setAlpha(0.5f);
                            downvoteStore.addDownvote(post, new ResultCallback<String>() {
                                @Override
                                public void onResult(boolean success, String json) {
                                    // Restored on every reply, as in the upvote path.
                                    downvoteButton.setAlpha(1f);
                                    downvoteButton.setEnabled(true);
                                    if (success) {
                                        // Saving a downvote clears any stored upvote, so one post
                                        // never keeps both votes locally.
                                        downvoteStore.saveDownvote(downvote, null);
                                        Upvote activeUpVote = upvoteStore.findUpvote(post.getId());
                                        if(activeUpVote != null) {
                                            upvoteStore.deleteUpvote(activeUpVote);
                                        }
                                        setUpvoteInactive();
                                        setDownvoteActive();

                                        // As with upvotes, counts come from the server's copy of
                                        // the post, and the event is posted even if the screen is
                                        // gone.
                                        post = new Post2(Json.parse(json));
                                        if (isAlive()) refreshPost();
                                        EventBus.getDefault().post(new PostUpdatedEvent(json, post.getType()));

                                    } else if (isAlive()) {
                                        // Reverts the optimistic icon to match the unchanged
                                        // store.
                                        MessageUtils.show(getActivity(), "Down Vote failed");
                                        setDownvoteInactive();
                                    }
                                }
                            });
                        } else {
                            // Withdrawing changes the icon only after a successful reply.
                            downvoteButton.setAlpha(0.5f);
                            downvoteStore.removeDownvote(post, new ResultCallback<String>() {
                                @Override
                                public void onResult(boolean success, String json) {
                                    downvoteButton.setAlpha(1f);
                                    downvoteButton.setEnabled(true);
                                    if (success) {
                                        downvoteStore.deleteDownvote(downvote);
                                        setDownvoteInactive();

                                        post = new Post2(Json.parse(json));
                                        if (isAlive()) refreshPost();
                                        EventBus.getDefault().post(new PostUpdatedEvent(json, post.getType()));
                                    } else if (isAlive()) {
                                        // On failure the icon stays filled, matching the stored
                                        // downvote.
                                        MessageUtils.show(getActivity(), "Post Removing Down Vote failed");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        // Without an attendee identity the editor is disabled and its hint replaced. applyTheme
        // also sets this hint, so the text shown depends on which of the two runs last.
        if(!AppPreferences.hasAttendeeIdentity(getActivity(), level)) {
            commentEdit.setEnabled(false);
            commentEdit.setHint(translator.translate("comment.message.login_to_post"));
        }
    }
}
