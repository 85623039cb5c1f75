/*
 * Subclasses supply only a title. onCreate fills a fixed layout with that title and with one "key:
 * value" line for each intent extra.
 */
package io.aida.plato.activities.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

/**
 * A plain screen stating what it is and the extras it got, for the screens the app starts whose
 * own logic is not part of this app.
 */
public abstract class PlainScreenActivity extends AppCompatActivity {

    protected abstract String getScreenTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);

        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Each value is shown through its string form, and a null value appears as "null".
                // Line order follows the bundle's key set, which is not fixed. With no extras the
                // text stays empty.
                text.append(key).append(": ").append(extras.get(key)).append("\n");
            }
        }
        ((TextView) findViewById(R.id.plain_title)).setText(getScreenTitle());
        ((TextView) findViewById(R.id.plain_text)).setText(text);
    }
}
