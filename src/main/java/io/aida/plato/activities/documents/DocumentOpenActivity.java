/*
 * Places a single DocumentOpenFragment into the modal layout's container each time the activity is
 * created.
 */
package io.aida.plato.activities.documents;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

/**
 * Hosts a DocumentOpenFragment, passing it the "level", "feature_id" and "item_id" extras.
 */
public class DocumentOpenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feature_modal);
        DocumentOpenFragment fragment = new DocumentOpenFragment();
        // The intent's extras bundle is handed over as is, so the fragment sees exactly the keys
        // the caller put on the intent.
        fragment.setArguments(getIntent().getExtras());
        // replace, rather than add, means that a recreated activity ends with only the new
        // fragment in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commit();
    }
}
