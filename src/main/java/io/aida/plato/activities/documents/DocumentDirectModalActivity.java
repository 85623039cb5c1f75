/*
 * Modal activity that hosts one DocumentFragment for the item and feature named in the launching
 * intent's extras. It passes the level, item id and feature id on as fragment arguments. It also
 * forwards its resume to the fragment. Closing and the modal result code both depend on whether
 * the fragment is a ResultProvider: if so, closing waits for the fragment's callback and the
 * result code comes from it.
 */
package io.aida.plato.activities.documents;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.common.ResultProvider;
import io.aida.plato.activities.navigation.BaseNavigationActivity;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

public class DocumentDirectModalActivity extends BaseNavigationActivity {

    private DocumentFragment documentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the intent carries extras; a missing item or feature id arrives as null in the
        // fragment's arguments.
        Bundle extras = getIntent().getExtras();
        String itemId = extras.getString("item_id");
        String featureId = extras.getString("feature_id");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        documentFragment = new DocumentFragment();
        Bundle args = new Bundle();
        // level is the activity's own field, handed on so the fragment works on the same level.
        args.putParcelable("level", level);
        args.putString("item_id", itemId);
        args.putString("feature_id", featureId);
        documentFragment.setArguments(args);
        // Replaces whatever fragment the feature_modal layout's container already holds.
        transaction.replace(R.id.fragment_container, documentFragment).commit();
        // Default actions are set up only for fragments that supply no result; the same check
        // drives onCloseClicked and getModalResultCode.
        if (!(documentFragment instanceof ResultProvider)) {
            setupDefaultActions();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (documentFragment != null) {
            // Lets the fragment react each time the hosting activity resumes.
            documentFragment.onParentResume();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
    }

    @Override
    protected String getScreenTitle() {
        return "";
    }

    @Override
    public void initViews() {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    protected void onCloseClicked() {
        // Closing is deferred until the fragment reports through the callback; its success flag
        // and result are ignored.
        if (documentFragment instanceof ResultProvider) {
            ((ResultProvider)documentFragment).setCloseCallback(new ResultCallback<Object>() {
                @Override
                public void onResult(boolean success, Object result) {
                    close();
                }
            });
        } else {
            close();
        }
    }

    @Override
    public void applyTheme() {

    }

    @Override
    protected int getModalResultCode() {
        // Falls back to RESULT_OK when the fragment supplies no result code.
        return (documentFragment instanceof ResultProvider) ?
                ((ResultProvider)documentFragment).getResultCode() : RESULT_OK;
    }

}
