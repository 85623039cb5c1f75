/*
 * Builds the landing screen from the level's stored event in onCreate, then swaps module fragments
 * in one container as tabs are selected. Refreshing goes through the event bus instead of calling
 * the fragment directly: a RefreshEvent is posted after each open and on every resume, and it
 * reaches whichever BaseFragment is started and registered. Module sync runs once per creation
 * through ActionExecutor, and only when an attendee identity is stored. Subclasses add nothing.
 */
package io.aida.plato.activities.navigation;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import de.greenrobot.event.EventBus;

import io.aida.plato.AppPreferences;
import io.aida.plato.Level;
import io.aida.plato.activities.container.my_events.ContainerMyEventsFragement;
import io.aida.plato.activities.documents.DocumentListFragment;
import io.aida.plato.activities.info.InfoFragment;
import io.aida.plato.activities.webview.WebViewFragment;
import io.aida.plato.components.refresh.RefreshEvent;
import io.aida.plato.download.ModuleDownloader;
import io.aida.plato.model.ContentModule;
import io.aida.plato.model.Event;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.util.Action;
import io.aida.plato.util.ActionExecutor;

/**
 * The landing screen of a level: the event's name as title, one tab per module, and the fragment
 * of the selected module by its type. The shown module fetches from the server whenever the
 * screen resumes or the module is opened. When the level's user is logged in the modules are
 * synced. The three navigation types share this screen.
 */
public abstract class LandingActivity extends AppCompatActivity {

    protected Level level;
    protected Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must hold a "level" Parcelable; without any extras this throws.
        level = getIntent().getExtras().getParcelable("level");
        event = level.getDataStore(this).getEvent();
        setContentView(R.layout.landing);
        setTitle(event.getName());

        TabLayout tabs = (TabLayout) findViewById(R.id.landing_modules);
        // Scrollable mode lets any number of module tabs fit by scrolling instead of squeezing
        // them.
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (ContentModule module : event.getModules()) {
            // The module is stored as the tab's tag so the listener can open it without looking up
            // an index.
            tabs.addTab(tabs.newTab().setText(module.getName()).setTag(module));
        }
        // The listener is registered after the tabs are added, so building the tabs opens nothing;
        // the first module is opened explicitly below. Reselecting a tab neither reopens nor
        // refreshes it.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                open((ContentModule) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // On recreation the fragment manager restores the shown fragment, so only a fresh start
        // opens the first module. With no modules, the content stays empty.
        if (savedInstanceState == null && !event.getModules().isEmpty()) {
            open(event.getModules().get(0));
        }

        if (AppPreferences.hasAttendeeIdentity(this, level)) {
            ActionExecutor.execute(new Action() {
                @Override
                public void execute() {
                    // The application context is passed so the downloader gets a context that
                    // outlives this activity.
                    new ModuleDownloader().syncModules(getApplicationContext(), level);
                }
            });
        }
    }

    /**
     * Shows the module's fragment with its "level" and "feature_id"; a type with no screen here
     * leaves the content empty.
     */
    protected void open(ContentModule module) {
        Fragment fragment = createFragment(module);
        if (fragment == null) {
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (shown != null) {
                // A module type with no fragment clears the previous module's screen instead of
                // leaving it shown.
                getSupportFragmentManager().beginTransaction().remove(shown).commit();
            }
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", module.getId());
        fragment.setArguments(args);
        // commitNow runs the transaction synchronously, so the new fragment is in place before the
        // refresh posted next.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A refresh is posted on every resume, including the first one after onCreate. That is
        // when a fragment opened in onCreate gets its first refresh.
        refresh();
    }

    /**
     * Asks the shown module to fetch from the server; a module that is not started yet gets it on
     * resume.
     */
    private void refresh() {
        // The event's Action does nothing; BaseFragment.onRefresh ignores the event's contents and
        // uses it only as a signal.
        EventBus.getDefault().post(new RefreshEvent(new Action() {
            @Override
            public void execute() {
            }
        }));
    }

    private Fragment createFragment(ContentModule module) {
        // Each type maps to one fragment class, so the order of checks does not matter; new module
        // screens are added here.
        if (module.isType("Documents")) return new DocumentListFragment();
        if (module.isType("Info")) return new InfoFragment();
        if (module.isType("Page")) return new WebViewFragment();
        if (module.isType("MyEvents")) return new ContainerMyEventsFragement();
        return null;
    }
}
