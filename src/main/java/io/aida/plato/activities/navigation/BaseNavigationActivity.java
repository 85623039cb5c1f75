/*
 * Works as a template for form-like screens: subclasses override hooks instead of the Activity
 * callbacks and use the shared level, settings, labels, theme and features set up in onCreate. The
 * setup hooks run from onPostCreate, after the layout is set and the subclass's own onCreate has
 * finished. A single Done action in the options menu drives submission. Closing always goes
 * through close, so one method decides the result code.
 */
package io.aida.plato.activities.navigation;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import io.aida.plato.Level;
import io.aida.plato.activities.common.Features;
import io.aida.plato.activities.common.ItemHelper;
import io.aida.plato.activities.common.ThemeHelper;

import java.util.Map;

/**
 * Base of the app's activities. onCreate reads the "level" extra, keeps the extras as settings,
 * sets getLayoutId() as the content and getScreenTitle() as the title; features finds the level's
 * modules. Once the subclass's onCreate has returned, initViews, setupViews, setupListeners and
 * applyTheme run in that order. The toolbar's submit action shows the loading state and calls
 * onSubmit; hideLoading ends it. Back (and the close button that setupDefaultActions shows) calls
 * onCloseClicked.
 */
public class BaseNavigationActivity extends AppCompatActivity {

    /**
     * Menu item id; it only needs to differ from android.R.id.home and from the other ids in this
     * menu.
     */
    private static final int SUBMIT_ACTION = 1;

    protected Level level;
    protected Bundle settings;
    /**
     * This is the shared read-only label map, so strings.get on an unknown key gives null instead
     * of the key that ItemHelper.translate would return.
     */
    protected Map<String, String> strings;
    protected ThemeHelper theme;
    protected Features features;
    private MenuItem submitAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the intent carries no extras.
        settings = getIntent().getExtras();
        level = getIntent().getParcelableExtra("level");
        strings = ItemHelper.LABELS;
        theme = new ThemeHelper(this, level);
        features = new Features(this, level);
        // Subclasses must override getLayoutId, because the default 0 is not a layout and
        // setContentView fails on it. The default title is empty.
        setContentView(getLayoutId());
        setTitle(getScreenTitle());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initViews();
        setupViews();
        setupListeners();
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Done item is added each time the menu is created, so submitAction always refers to
        // the current item, which hideLoading resets.
        submitAction = menu.add(Menu.NONE, SUBMIT_ACTION, Menu.NONE, strings.get("global.labels.done"));
        submitAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up button, shown by setupDefaultActions, so it closes
        // the screen the same way Back does.
        if (item.getItemId() == android.R.id.home) {
            onCloseClicked();
            return true;
        }
        if (item.getItemId() == SUBMIT_ACTION) {
            // The progress replaces the action, so a pending submit cannot be sent again.
            submitAction.setActionView(new ProgressBar(this));
            // onSubmit runs after the progress is shown, so the default onSubmit removes the
            // progress again at once.
            onSubmit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes the screen directly. close makes that
        // decision, and an override of onCloseClicked can keep the screen open.
        onCloseClicked();
    }

    protected int getLayoutId() {
        return 0;
    }

    protected String getScreenTitle() {
        return "";
    }

    public void initViews() {
    }

    public void setupViews() {
    }

    public void setupListeners() {
    }

    public void applyTheme() {
    }

    /**
     * The toolbar in the theme's toolbar colours.
     */
    protected void initToolbar() {
        // Requires an action bar; getSupportActionBar returns null when the theme has none.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getToolbarColor()));
        SpannableString title = new SpannableString(getScreenTitle());
        // The span runs from 0 to the title's length, so every character takes the toolbar text
        // colour.
        title.setSpan(new ForegroundColorSpan(theme.getToolbarTextColor()), 0, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(title);
    }

    /**
     * The status bar and the toolbar in the theme's colours.
     */
    protected void initWindow() {
        // setStatusBarColor exists only from API 21. Older devices keep their default status bar
        // but still get the toolbar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(theme.getStatusBarColor());
        }
        initToolbar();
    }

    /**
     * Shows the close button on the toolbar.
     */
    protected void setupDefaultActions() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void onSubmit() {
        // The default submits nothing and ends loading at once. Subclasses that send data call
        // hideLoading when they are done.
        hideLoading();
    }

    protected void hideLoading() {
        // submitAction is null until the menu is created, so a call before that does nothing.
        if (submitAction != null) {
            // Removing the action view shows the Done title again and makes it tappable.
            submitAction.setActionView(null);
        }
    }

    protected void onCloseClicked() {
        close();
    }

    /**
     * Ends the screen. getModalResultCode() becomes its result unless it is RESULT_CANCELED, so a
     * result the screen set itself (or none, which is RESULT_CANCELED) stays.
     */
    protected void close() {
        // Example: a subclass returning RESULT_OK has that result set before finish. The default
        // RESULT_CANCELED leaves any result set earlier through setResult in place.
        if (getModalResultCode() != RESULT_CANCELED) {
            setResult(getModalResultCode());
        }
        finish();
    }

    protected int getModalResultCode() {
        // Subclasses override this to report a result when the screen closes.
        return RESULT_CANCELED;
    }
}
