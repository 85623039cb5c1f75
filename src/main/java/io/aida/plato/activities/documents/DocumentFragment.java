/*
 * Fetches a document's JSON by item id, downloads its file to a fresh randomly named file in the
 * level's download directory, opens it in an external PDF viewer and then finishes the host
 * activity. Three overlays, loading, progress and retry, mark the stage: showLoading, showRetry
 * and downloadDocument each make one visible and hide the other two. The retry button restarts the
 * whole fetch. A first-view record is saved on opening, with the feature id looked up by the
 * "Documents" type when none was given.
 */
package io.aida.plato.activities.documents;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.Response;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.AppPreferences;
import io.aida.plato.activities.common.BaseFragment;
import io.aida.plato.activities.common.ItemHelper;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.DocumentJsonLoader;
import io.aida.plato.download.DocumentLoader;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.model.ContentModule;
import io.aida.plato.model.Document;
import io.aida.plato.model.DocumentView;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.util.Action;
import io.aida.plato.util.ActionRunner;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.Json;
import io.aida.plato.util.JsonBuilder;
import io.aida.plato.util.MessageUtils;
import io.aida.plato.util.ResponseHandler;
import io.aida.plato.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;

public class DocumentFragment extends BaseFragment {

    /**
     * May be empty when the fragment starts; saveViewRecord can fill it in later, and the filled
     * value is reused.
     */
    private String featureId;
    private ProgressBar progressBar;
    /**
     * Replaced on every successful JSON load, including after a retry.
     */
    public Document document;
    private String itemId;
    private DocumentJsonLoader documentJsonLoader;
    protected ItemHelper strings;
    protected View progressOverlay;
    protected View retryOverlay;
    protected View loadingOverlay;
    protected Button retryButton;
    private View retryContainer;
    private TextView retryText;
    private View progressContainer;
    private ProgressWheel progressWheel;
    private TextView progressText;
    private View loadingContainer;
    private TextView loadingText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        itemId = args.getString("item_id");
        featureId = args.getString("feature_id");
        // Created after super.onCreate so the level from BaseFragment is available.
        documentJsonLoader = new DocumentJsonLoader(getActivity(), level);
        strings = new ItemHelper(getActivity(), level);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.document;
    }

    @Override
    public void bindViews() {
        progressBar = (ProgressBar)getView().findViewById(R.id.progress);
        loadingOverlay = getView().findViewById(R.id.loading_overlay);
        loadingContainer = getView().findViewById(R.id.loading_container);
        loadingText = (TextView)getView().findViewById(R.id.loading_text);

        retryOverlay = getView().findViewById(R.id.retry_overlay);
        retryContainer = getView().findViewById(R.id.retry_container);
        retryText = (TextView)getView().findViewById(R.id.retry_text);
        retryButton = (Button)getView().findViewById(R.id.retry);

        progressOverlay = getView().findViewById(R.id.progress_overlay);
        progressContainer = getView().findViewById(R.id.preogress_container);
        progressText = (TextView)getView().findViewById(R.id.progress_text);
        progressWheel = (ProgressWheel) getView().findViewById(R.id.progress_wheel);
    }

    @Override
    public void setupListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDocument();
            }
        });
    }

    /**
     * Chain: loading overlay, JSON fetch, then download. A failed fetch, a detached fragment or an
     * IOException while preparing the download directory all end in showRetry.
     */
    protected void loadDocument() {
        showLoading();
        documentJsonLoader.load(itemId, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String response) {
                if (success && isAlive()) {
                    document = new Document(Json.parse(response));
                    try {
                        downloadDocument();
                    } catch(IOException ioe) {
                        showRetry();
                    }
                } else {
                    showRetry();
                }
            }
        });
    }

    /**
     * Every overlay change checks isAlive first, so late callbacks after detaching touch no views.
     */
    private void showLoading() {
        if (isAlive()) {
            progressOverlay.setVisibility(View.GONE);
            retryOverlay.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.VISIBLE);
            progressWheel.spin();
        }
    }

    private void showRetry() {
        if (isAlive()) {
            // The message appears on each failure, so each failed retry shows it again.
            MessageUtils.show(getActivity(), strings.translate(
                    "document.message.loading_failed"));
            progressOverlay.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);
            retryOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing the download directory first means each open leaves at most the newest download
     * there. The UUID file name keeps a new download from colliding with any older file.
     */
    private void downloadDocument() throws IOException {
        if (isAlive()) {
            FileUtils.clearDownloadDir(getActivity(), level);
            progressOverlay.setVisibility(View.VISIBLE);
            retryOverlay.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);
            // Ion.with(this) ties the request to this fragment.
            Ion.with(this)
                    .load(document.getUrl())
                    .progressBar(progressBar)
                    .progress(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            // Progress goes only to standard output; the visible bar is driven by
                            // the progressBar call above.
                            System.out.println(downloaded + "/" + total);
                        }
                    })
                    .write(new File(FileUtils.getDownloadDir(getActivity(), level),
                                UUID.randomUUID().toString())).withResponse().setCallback(new FutureCallback<Response<File>>() {
                        @Override
                        public void onCompleted(Exception e, Response<File> response) {
                            File file = ResponseHandler.getDownloadedFile(e, response);
                            // Runs when the transfer ends. A failed transfer goes to the retry
                            // overlay. Otherwise the host activity is finished right after the
                            // viewer is started, so leaving the viewer does not return to this
                            // screen.
                            if (file == null) {
                                // showRetry checks isAlive itself, so this branch needs no
                                // separate check.
                                showRetry();
                            } else if (DocumentFragment.this.isAlive()) {
                                progressBar.setVisibility(View.GONE);
                                openPdf(file);
                                getActivity().finish();
                            }
                        }
                    });
        }
    }

    /**
     * The view record is saved before the viewer starts. If no viewer is installed only a toast
     * appears, and the caller still finishes the host activity.
     */
    private void openPdf(File file) {
        try {
            saveViewRecord();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(getContext(), strings.translate(
                    "document.message.install_pdf_viewer"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records are keyed by itemId, not by the loaded document's id. The record pairs the attendee
     * identity with that id and is saved only once per feature and level.
     */
    private void saveViewRecord() {
        ActionRunner.runSilently(getActivity(), level, new Action() {
            @Override
            public void execute() {
                // Without a feature id, fall back to the "Documents" feature
                if (StringUtils.isEmpty(featureId)) {
                    ContentModule module = new ContentLoader(getContext(), level)
                            .getEvent().findByType("Documents");
                    if (module != null) {
                        featureId = module.getId();
                    }
                }
                // If no "Documents" module exists, featureId stays empty and no record is saved.
                if (StringUtils.isNotEmpty(featureId)) {
                    DocumentLoader documentLoader =
                            new DocumentLoader(getActivity(), featureId,
                                    level);
                    DocumentView localView = documentLoader.findById(itemId);
                    if (localView == null) {
                        JSONObject record = new JsonBuilder()
                                .put("user_id", AppPreferences.getAttendeeIdentity(getActivity(), level))
                                .put("item_id", itemId)
                                .build();
                        documentLoader.save(new DocumentView(record));
                    }
                }
            }
        });
    }

    /**
     * Each overlay's card and text are styled separately; the spinning wheel takes the theme's
     * accent colour.
     */
    @Override
    public void applyTheme() {
        theme.applyBackground(getView());
        theme.styleButtons(Arrays.asList(retryButton));
        theme.styleCard(retryContainer, Arrays.asList(retryText));
        theme.styleCard(progressContainer, Arrays.asList(progressText));
        theme.styleCard(loadingContainer, Arrays.asList(loadingText));
        progressWheel.setBarColor(theme.getAccentColor());
    }

    @Override
    protected void populate() {
        // hideLoading runs straight after the fetch starts. From then on the overlays alone show
        // the document's own progress.
        loadDocument();
        hideLoading();
    }
}
