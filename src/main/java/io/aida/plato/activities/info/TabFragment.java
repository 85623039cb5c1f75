/*
 * Shows one info tab as a vertical list of section cards. onCreate rebuilds the InfoTab from the
 * "tab" JSON string and the "tab_belongs_to" argument that InfoFragment sets. populate attaches a
 * TabSectionAdapter over the tab's sections with this fragment's theme, then hides the loading
 * view.
 */
package io.aida.plato.activities.info;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.aida.plato.activities.common.BaseFragment;
import io.aida.plato.util.Json;
import io.aida.plato.model.InfoTab;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

public class TabFragment extends BaseFragment {

    private RecyclerView sectionList;
    private InfoTab tab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are parsed once, in onCreate, so the tab's content stays fixed for the
        // life of this fragment.
        this.tab = new InfoTab(Json.parse(getArguments().getString("tab")), getArguments().getString("tab_belongs_to"));
    }

    @Override
    public void bindViews() {
        sectionList = (RecyclerView) getView().findViewById(R.id.sections);
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void applyTheme() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.tab_fragment;
    }

    @Override
    protected void populate() {
        setupSectionList();
        hideLoading();
    }

    protected void setupSectionList() {
        sectionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        sectionList.setAdapter(new TabSectionAdapter(getActivity(), tab.getSections(), this.theme));
    }
}
