/*
 * Connects the child views of one comment card to the public fields of a
 * CommentsAdapter.ViewHolder, and later drops those references. The constructor looks up thirteen
 * views by resource id in the inflated card and casts nine of them to their widget types. unbind
 * nulls the same thirteen fields and the stored holder, so it can succeed only once per binding.
 */
package io.aida.plato.activities.posts;

import agency.tango.android.avatarview.views.AvatarView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.aida.plato.app.R;

public class CommentsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. It becomes null after unbind, which is how a second unbind is detected.
   */
  private CommentsAdapter.ViewHolder target;

  public CommentsAdapter$ViewHolder_ViewBinding(CommentsAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class. The quoted field name is used in that error message.
    target.logoUserImage = Utils.findRequiredViewAsType(source, R.id.source_image_profile, "field 'logoUserImage'", AvatarView.class);
    target.sourceName = Utils.findRequiredViewAsType(source, R.id.source_name, "field 'sourceName'", TextView.class);
    target.createdTime = Utils.findRequiredViewAsType(source, R.id.created_time, "field 'createdTime'", TextView.class);
    target.topDescription = Utils.findRequiredViewAsType(source, R.id.top_description, "field 'topDescription'", TextView.class);
    target.standingTitle = Utils.findRequiredViewAsType(source, R.id.standing_title, "field 'standingTitle'", TextView.class);
    target.standingImage = Utils.findRequiredViewAsType(source, R.id.standing_image, "field 'standingImage'", ImageView.class);
    target.upVoteImage = Utils.findRequiredViewAsType(source, R.id.upvote, "field 'upVoteImage'", ImageView.class);
    target.downVoteImage = Utils.findRequiredViewAsType(source, R.id.downvote, "field 'downVoteImage'", ImageView.class);
    target.upVoteCount = Utils.findRequiredViewAsType(source, R.id.upvote_count, "field 'upVoteCount'", TextView.class);
    // These four are kept as plain View, so only their presence is checked, not their type.
    target.standingContainer = Utils.findRequiredView(source, R.id.standing_container, "field 'standingContainer'");
    target.bottomSeparator = Utils.findRequiredView(source, R.id.bottom_separator, "field 'bottomSeparator'");
    target.bottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
    target.standingImageCard = Utils.findRequiredView(source, R.id.standing_image_card, "field 'standingImageCard'");
  }

  @Override
  public void unbind() {
    CommentsAdapter.ViewHolder target = this.target;
    // A second unbind fails here instead of nulling the fields of a holder that may already be
    // reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the card's views be released while the holder object stays
    // alive. Any later read of these fields sees null.
    target.logoUserImage = null;
    target.sourceName = null;
    target.createdTime = null;
    target.topDescription = null;
    target.standingTitle = null;
    target.standingImage = null;
    target.upVoteImage = null;
    target.downVoteImage = null;
    target.upVoteCount = null;
    target.standingContainer = null;
    target.bottomSeparator = null;
    target.bottomBar = null;
    target.standingImageCard = null;
  }
}
