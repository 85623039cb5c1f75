/*
 * Finds one document by item id among the first local group of a feature, downloads it to a
 * randomly named file in the level's download directory and opens it in an external PDF viewer.
 * The empty view is shown when the document is not found or the download fails. Unlike
 * DocumentFragment it fetches no JSON, does not clear the download directory, saves no view record
 * and does not finish its activity. featureId and itemId come from BaseDetailFragment.
 */
package io.aida.plato.activities.documents;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.Response;

import io.aida.plato.activities.common.BaseDetailFragment;
import io.aida.plato.activities.common.ItemHelper;
import io.aida.plato.download.ActivityCallback;
import io.aida.plato.download.DocGroupLoader;
import io.aida.plato.model.DocGroup;
import io.aida.plato.model.DocGroupList;
import io.aida.plato.model.Document;
import io.aida.plato.model.DocList;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.MessageUtils;
import io.aida.plato.util.ResponseHandler;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class DocumentOpenFragment extends BaseDetailFragment {

    public Document document;
    private DocGroupLoader loader;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the featureId held by BaseDetailFragment, available once super.onCreate has run.
        loader = new DocGroupLoader(getActivity(), featureId, level);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.document;
    }

    @Override
    protected void populate() {
        loader.loadLocal(new ActivityCallback<DocGroupList>(this) {
            @Override
            public void onResult(boolean success, DocGroupList docGroups) {
                // Only the first group is searched; with no group, document keeps its previous
                // value, which is null on the first load.
                DocGroup group = docGroups.getFirst();
                if (group != null) {
                    DocList docs = group.getDocs();
                    document = docs.findById(itemId);
                }
                if (document == null) {
                    showEmpty(true);
                } else {
                    try {
                        downloadDocument();
                    } catch (IOException e) {
                        // An IOException while getting the download directory is only printed; the
                        // loading view is still hidden below, leaving no download and no empty
                        // view.
                        e.printStackTrace();
                    }
                }
                hideLoading();
            }
        });

    }

    @Override
    public void bindViews() {
        progressBar = (ProgressBar)getView().findViewById(R.id.progress);
    }

    @Override
    public void setupListeners() {}

    /**
     * The refreshing flag is ignored: both calls hide the loading view, show the empty view and
     * start the wheel.
     */
    @Override
    protected void showEmpty(boolean refreshing) {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        progressWheel.spin();
    }

    private void downloadDocument() throws IOException {
        if (isAlive()) {
            Ion.with(this)
                    .load(document.getUrl())
                    .progressBar(progressBar)
                    .progress(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            System.out.println(downloaded + "/" + total);
                        }
                    })
                    .write(new File(FileUtils.getDownloadDir(getActivity(), level),
                            UUID.randomUUID().toString())).withResponse().setCallback(new FutureCallback<Response<File>>() {
                @Override
                public void onCompleted(Exception e, Response<File> response) {
                    File file = ResponseHandler.getDownloadedFile(e, response);
                    // A failed transfer shows the empty view instead of opening.
                    if (DocumentOpenFragment.this.isAlive()) {
                        // The bar is hidden before either outcome, and only while the fragment is
                        // still attached.
                        progressBar.setVisibility(View.GONE);
                        if (file != null) {
                            openPdf(file);
                        } else {
                            showEmpty(false);
                        }
                    }
                }
            });
        }
    }

    private void openPdf(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Builds a fresh ItemHelper for the one message, as this class keeps no strings
            // helper.
            MessageUtils.show(getActivity(), new ItemHelper(getActivity(), level).translate(
                    "document.message.install_pdf_viewer"));
        }

    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        theme.applyBackground(getView());
    }
}
