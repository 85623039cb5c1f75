/*
 * Binds an info tab's sections to a RecyclerView, one card per SectionItem, so position n shows
 * sections.get(n). Each card is themed once when its holder is created, and binding fills the
 * title and body, hiding either one when it is empty.
 */
package io.aida.plato.activities.info;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.aida.plato.activities.common.ThemeHelper;
import io.aida.plato.util.StringUtils;
import io.aida.plato.model.SectionItem;
import io.aida.plato.model.SectionList;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

import java.util.Arrays;

public class TabSectionAdapter extends RecyclerView.Adapter<TabSectionAdapter.SectionViewHolder> {

    private final LayoutInflater inflater;
    private SectionList sections;
    private ThemeHelper themeHelper;

    public TabSectionAdapter(Context context,
                             SectionList sections, ThemeHelper themeHelper) {
        this.sections = sections;
        this.themeHelper = themeHelper;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Holds a card's two text views. styleCard runs here at creation, so recycled cards keep their
     * styling without being restyled on every bind.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView bodyView;

        public SectionViewHolder(View itemView, ThemeHelper themeHelper) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            this.bodyView = (TextView) itemView.findViewById(R.id.content);
            themeHelper.styleCard(itemView, Arrays.asList(titleView, bodyView));
        }
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSectionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        bindSection(holder, position);
    }

    public SectionViewHolder createSectionViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated with attachToRoot false, because the RecyclerView adds the view
        // itself.
        return new SectionViewHolder(inflater.inflate(R.layout.tab_section_card, parent, false), this.themeHelper);
    }

    public void bindSection(SectionViewHolder holder, int position) {
        SectionItem section = sections.get(position);
        String title = section.getTitle();
        // Visibility is set on both branches because holders are recycled. A card that hid its
        // title for one section must show it again for the next.
        if (StringUtils.isEmpty(title)) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(title);
        }

        String body = section.getBody();
        // The body follows the same rule, so a section with a title and no body shows only the
        // title.
        if (StringUtils.isEmpty(body)) {
            holder.bodyView.setVisibility(View.GONE);
        } else {
            holder.bodyView.setVisibility(View.VISIBLE);
            holder.bodyView.setText(body);
        }

    }

    @Override
    public int getItemCount() {
        // The count is read from sections on every call, so it reflects the list as it stands when
        // asked.
        return sections.size();
    }

}
