/*
 * Binds the fragment's package-private view fields from the inflated layout. The constructor finds
 * each view by its ID in source and assigns it. unbind nulls every field so the fragment stops
 * holding the views.
 */
package io.aida.plato.activities.container.my_events;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

public class ContainerMyEventsFragement_ViewBinding implements Unbinder {
    private ContainerMyEventsFragement target;

    public ContainerMyEventsFragement_ViewBinding(ContainerMyEventsFragement target, View source) {
        this.target = target;
        // The description string names the field in the error raised when a required view is
        // missing or has the wrong type.
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'cover'", CoverImageView.class);
        target.searchComponent = Utils.findRequiredView(source, R.id.search_component, "field 'searchComponent'");
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        target.searchList = Utils.findRequiredViewAsType(source, R.id.search_list, "field 'searchList'", RecyclerView.class);
        target.myEvents = Utils.findRequiredViewAsType(source, R.id.my_events, "field 'myEvents'", TextView.class);
        target.loadingOverlay = Utils.findRequiredView(source, R.id.loading_overlay, "field 'loadingOverlay'");
        target.loadingContainer = Utils.findRequiredView(source, R.id.loading_container, "field 'loadingContainer'");
        target.loadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'loadingText'", TextView.class);
    }

    @Override
    public void unbind() {
        ContainerMyEventsFragement target = this.target;
        // Unbinding is one-shot: a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so a failure partway through
        // still counts as unbound.
        this.target = null;

        target.cover = null;
        target.searchComponent = null;
        target.list = null;
        target.searchList = null;
        target.myEvents = null;
        target.loadingOverlay = null;
        target.loadingContainer = null;
        target.loadingText = null;
    }
}
