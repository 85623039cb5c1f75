/*
 * Lets the user edit the body of one post. onCreate parses the post JSON from the intent and
 * builds a PostService for the feature and level. initViews finds the message field and setupViews
 * fills it with the current body. On submit, the trimmed text goes to updatePost. Success posts a
 * PostUpdatedEvent, sets RESULT_OK and closes. Every failure path shows a message and hides the
 * loading indicator.
 */
package io.aida.plato.activities.posts;

import android.os.Bundle;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import io.aida.plato.AppPreferences;
import io.aida.plato.activities.navigation.BaseNavigationActivity;
import io.aida.plato.app.R;
import io.aida.plato.download.PostService;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.model.Post2;
import io.aida.plato.util.Json;
import io.aida.plato.util.MessageUtils;

public class EditPostModalActivity extends BaseNavigationActivity {

    private PostService postService;
    private Post2 post;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        String featureId = args.getString("feature_id");
        post = new Post2(Json.parse(args.getString("post")));
        // The service is scoped to the feature id from the intent and the base activity's level.
        postService = new PostService(this, featureId, level);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.timeline_post_message;
    }

    @Override
    public void initViews() {
        messageView = (TextView) this.findViewById(R.id.message);
    }

    @Override
    protected String getScreenTitle() {
        return strings.get("post.labels.edit");
    }

    @Override
    public void setupViews() {
        messageView.setText(post.getBody());
    }

    @Override
    public void setupListeners() {

    }

    @Override
    protected void onSubmit() {
        // Only a user with an attendee identity for this level may submit. Anyone else gets the
        // login prompt.
        if (AppPreferences.hasAttendeeIdentity(this, level)) {
            // Because of the trim, a message of only spaces becomes "" and is rejected as invalid.
            String message = messageView.getText().toString().trim();

            if (!message.isEmpty()) {
                postService.updatePost(message, post, new ResultCallback<Post2>() {
                    @Override
                    public void onResult(boolean success, Post2 newPost) {
                        if(success){
                            MessageUtils.show(EditPostModalActivity.this, strings.get("post.message.success"));
                            // The updated post's toString is sent as the payload, tagged "Post" as
                            // its type name.
                            EventBus.getDefault().post(new PostUpdatedEvent(newPost.toString(), "Post"));
                            // Lets the launching screen know an edit was saved.
                            setResult(RESULT_OK);
                            close();
                        }else{
                            MessageUtils.show(EditPostModalActivity.this,strings.get("post.message.error"));
                            // Every path that does not close calls hideLoading, so the screen
                            // never stays in its loading state.
                            hideLoading();
                        }
                    }
                });
            }else {
                MessageUtils.show(this,strings.get("post.message.validation"));
                hideLoading();
            }
        }else{
            MessageUtils.show(this, this.strings.get("login.alert.message"));
            hideLoading();
        }
    }
}
