/*
 * Holds one piece of state, searching, which the text watcher uses to turn field edits into start,
 * change and clear callbacks. setup must run before clear(), because clear uses the activity,
 * field and callbacks that setup stores. Each call to setup adds new views to the container
 * without removing earlier ones.
 */
package io.aida.plato.components.search;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.aida.plato.activities.common.ThemeHelper;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

/**
 * A search field, and optionally a scan button, put into the root's R.id.search_component
 * container (a horizontal LinearLayout). Typing a first character starts the search, each change
 * reports the query, and emptying the field ends the search.
 */
public class SearchComponent {

    private Activity activity;
    private EditText queryEdit;
    private SearchCallbacks callbacks;
    /**
     * True from the first typed character until the field is emptied; it makes onSearchStarted and
     * onSearchCleared fire once per search.
     */
    private boolean searching;

    public void setup(final Activity activity, View root, ThemeHelper themeHelper, boolean showScan, final SearchCallbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
        ViewGroup container = (ViewGroup) root.findViewById(R.id.search_component);

        queryEdit = new EditText(activity);
        queryEdit.setHint("Search by code");
        queryEdit.setSingleLine(true);
        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field reports a clear only if a search was running, so repeated
                // empty edits stay silent.
                if (s.length() == 0) {
                    if (searching) {
                        searching = false;
                        callbacks.onSearchCleared();
                    }
                    return;
                }
                // For the first character, onSearchStarted runs before onQueryChanged.
                if (!searching) {
                    searching = true;
                    callbacks.onSearchStarted();
                }
                callbacks.onQueryChanged(s.toString());
            }
        });
        // Width 0 with weight 1 makes the field take all the space the scan button leaves.
        container.addView(queryEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        if (showScan) {
            // 48 dp in pixels: at density 2.0 that is 96, with 24 pixels of padding on each side.
            int size = Math.round(48 * activity.getResources().getDisplayMetrics().density);
            int padding = size / 4;
            ImageView scanButton = new ImageView(activity);
            scanButton.setPadding(padding, padding, padding, padding);
            // The icon is requested once, here; changing the theme later does not rebuild it.
            scanButton.setImageBitmap(callbacks.createScanIcon(activity, themeHelper));
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbacks.onScanClicked(SearchComponent.this);
                }
            });
            container.addView(scanButton, new LinearLayout.LayoutParams(size, size));
        }
    }

    /**
     * Empties the field, hides the keyboard and ends the search; onSearchCleared runs once.
     */
    public void clear() {
        // Clearing the flag before setText makes the watcher skip its own onSearchCleared for the
        // empty text. The explicit call below is therefore the only one, and it runs even if no
        // search was active.
        searching = false;
        queryEdit.setText("");
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(queryEdit.getWindowToken(), 0);
        callbacks.onSearchCleared();
    }
}
