/*
 * Shows a feature's documents as cards in a RecyclerView and lets each card open or keep its PDF.
 * Binding sets the title and cover. For downloadable documents it also sets an icon that reflects
 * whether the DocumentRecordStore holds a download record. Tapping a card opens the file from the
 * level's documents directory, downloading it there first when it is absent. Tapping the icon
 * saves a download record, also downloading the file when needed. Opening hands the file to an
 * external PDF viewer and saves a first-view record through DocumentLoader; with no viewer, the
 * user is sent to a store page.
 */
package io.aida.plato.activities.documents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.Response;

import io.aida.plato.AppPreferences;
import io.aida.plato.Level;
import io.aida.plato.activities.common.BaseViewHolder;
import io.aida.plato.activities.common.ItemHelper;
import io.aida.plato.activities.common.ThemeHelper;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.download.DocumentLoader;
import io.aida.plato.download.DocumentRecordStore;
import io.aida.plato.model.Document;
import io.aida.plato.model.DocumentDownload;
import io.aida.plato.model.DocumentView;
import io.aida.plato.model.DocList;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.util.Action;
import io.aida.plato.util.ActionRunner;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.JsonBuilder;
import io.aida.plato.util.MessageUtils;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.ResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

public class DocumentAdapter extends RecyclerView.Adapter {

    /**
     * Backs getItemCount and bind; adapter positions index straight into this list.
     */
    private DocList documents;
    private final Level level;
    private final LayoutInflater inflater;
    private final ThemeHelper coverStyleHelper;
    /**
     * Both icons are tinted once, here, and shared by every holder, so switching a card's state
     * only swaps bitmaps.
     */
    private final Bitmap downloadBitmap;
    private final Bitmap downloadedBitmap;
    /**
     * Shared by all holders: bind reads it to pick the icon, and the icon listener writes to it
     * after a download.
     */
    final DocumentRecordStore documentRecords;
    private final String featureId;
    /**
     * Used for inflating nothing else but messages, file directories and starting the viewer or
     * store activities.
     */
    private Context context;
    protected ItemHelper strings;

    public DocumentAdapter(Context context, DocList docs, Level level, String featureId) {
        documents = docs;
        this.level = level;
        this.featureId = featureId;
        inflater = LayoutInflater.from(context);
        this.context = context;
        coverStyleHelper = new ThemeHelper(context, level);
        // coverStyleHelper must exist before this line because the tint colour comes from its icon
        // colour.
        downloadBitmap = ImageUtils.getTintedBitmap(context, R.drawable.download, coverStyleHelper.getIconColor());
        downloadedBitmap = ImageUtils.getTintedBitmap(context, R.drawable.downloaded, coverStyleHelper.getIconColor());
        // Download records are keyed by document id within this feature and level.
        documentRecords = new DocumentRecordStore(context, featureId, level);
        strings = new ItemHelper(context, level);
    }

    /**
     * Inflates with attachToRoot false so the RecyclerView itself attaches the card to the parent.
     */
    public DocumentViewHolder createDocumentViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.document_item, parent, false);
        return new DocumentViewHolder(view);
    }

    /**
     * Called through the onBindViewHolder override, which does the cast to DocumentViewHolder.
     */
    public void bindDocumentViewHolder(DocumentViewHolder holder, int position) {
        holder.bind(documents.get(position));
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDocumentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDocumentViewHolder((DocumentViewHolder) holder, position);
    }

    /**
     * A holder is reused across positions. The listeners take the document bound at the tap, so a
     * download that ends after a rebind still acts on the tapped document.
     */
    public class DocumentViewHolder extends BaseViewHolder {

        /**
         * Set by bind and read by both listeners at tap time, not when the listeners are created.
         */
        public Document document;
        public CoverImageView coverImage;
        public ImageView downloadIcon;
        public TextView title;
        public View container;
        public RelativeLayout downloadCard;
        public ProgressBar progressBar;
        public View itemView;

        /**
         * Listeners are attached once per holder rather than per bind, which is why they read the
         * document field when tapped.
         */
        public DocumentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            container = this.itemView.findViewById(R.id.container);
            coverImage = (CoverImageView) this.itemView.findViewById(R.id.image);
            downloadIcon = (ImageView) this.itemView.findViewById(R.id.download);
            title = (TextView) this.itemView.findViewById(R.id.title);
            progressBar = (ProgressBar) this.itemView.findViewById(R.id.progress);
            downloadCard = (RelativeLayout) this.itemView.findViewById(R.id.download_card);

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Document document = DocumentViewHolder.this.document;
                    File file = null;
                    try {
                        // The path is the level's documents directory plus the document's file
                        // name, so a document maps to the same file on every tap and an existing
                        // file skips the network. Getting the directory can throw IOException, in
                        // which case the tap only shows a message.
                        file = new File(FileUtils.getDocumentsDir(context, level),
                                document.getFileName());
                    } catch (IOException e) {
                        MessageUtils.show(context, strings.translate("global.message.unable_to_allocate_space"));
                        return;
                    }
                    if (file.exists()) {
                        openPdf(document, file);
                    } else {
                        // Shown before the request starts; Ion's progressBar call then updates it
                        // as bytes arrive.
                        progressBar.setVisibility(View.VISIBLE);
                        RequestFactory.create(context, level, null)
                                .load(document.getUrl())
                                .progressBar(progressBar)
                                .progress(new ProgressCallback() {
                                    @Override
                                    public void onProgress(long downloaded, long total) {
                                        // Progress goes only to standard output, for example
                                        // "512/2048" halfway through a 2048-byte file.
                                        System.out.println(downloaded + "/" + total);
                                    }
                                })
                                .write(file)
                                .withResponse()
                                .setCallback(new FutureCallback<Response<File>>() {
                                    @Override
                                    public void onCompleted(Exception e, Response<File> response) {
                                        // The progress bar is hidden whatever the outcome. Opens
                                        // only when the document was downloaded and is on disk.
                                        // Otherwise the exception is logged to Crashlytics and the
                                        // user told.
                                        File file = ResponseHandler.getDownloadedFile(e, response);
                                        progressBar.setVisibility(View.GONE);
                                        if (file != null && file.exists()) {
                                            openPdf(document, file);
                                        } else {
                                            Crashlytics.logException(e != null ? e : response.getException());
                                            MessageUtils.show(context, strings.translate("document.message.loading_failed"));
                                        }
                                    }
                                });
                    }
                }
            });

            downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record lookup and any download run inside an Action handed to
                    // ActionRunner with this context and level.
                    ActionRunner.run(context, level, new Action() {
                        @Override
                        public void execute() {
                            final Document document = DocumentViewHolder.this.document;
                            DocumentDownload localRecord =
                                    documentRecords.findById(document.getId());
                            // When a record already exists the tap does nothing more, since bind
                            // has already shown the downloaded icon.
                            if (localRecord == null) {
                                File file = null;
                                try {
                                file = new File(FileUtils.getDocumentsDir(context, level), document.getFileName());
                                } catch (IOException e) {
                                    MessageUtils.show(context, strings.translate(
                                            "global.message.unable_to_allocate_space"));
                                    return;
                                }
                                // The file can be on disk without a record, for example after a
                                // card tap downloaded it to this same path. In that case only the
                                // record is saved, with no network request.
                                if (file.exists()) {
                                    documentRecords.save(new DocumentDownload(new JsonBuilder().put(
                                            "document_id", document.getId()).build()));
                                    downloadIcon.setImageBitmap(downloadedBitmap);
                                    MessageUtils.show(context, strings.translate("document.message.document_downloaded"));
                                } else {
                                    progressBar.setVisibility(View.VISIBLE);
                                    RequestFactory.create(context, level, null)
                                            .load(document.getUrl())
                                            .progressBar(progressBar)
                                            .progress(new ProgressCallback() {
                                                @Override
                                                public void onProgress(long downloaded, long total) {
                                                    System.out.println(downloaded + "/" + total);
                                                }
                                            })
                                            .write(file)
                                            .withResponse()
                                            .setCallback(new FutureCallback<Response<File>>() {
                                                @Override
                                                public void onCompleted(Exception e, Response<File> response) {
                                                    File file = ResponseHandler.getDownloadedFile(e, response);
                                                    // The progress bar is hidden whatever the outcome. A
                                                    // record is saved only when the file exists, and the
                                                    // icon switched too while the card still shows
                                                    // that document.
                                                    progressBar.setVisibility(View.GONE);
                                                    if (file != null && file.exists()) {
                                                        documentRecords.save(
                                                                new DocumentDownload(
                                                                        new JsonBuilder().put(
                                                                                "document_id",
                                                                                document.getId()).build()));
                                                        if (DocumentViewHolder.this.document == document) {
                                                            downloadIcon.setImageBitmap(
                                                                    downloadedBitmap);
                                                        }
                                                        MessageUtils.show(context, strings.translate(
                                                                "document.message.document_downloaded"));
                                                    } else {
                                                        MessageUtils.show(context, strings.translate(
                                                                "document.message.loading_failed"));
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    });
                }
            });
            styleCard();
        }

        /**
         * The view record is saved before the viewer is started, so it is kept even when no viewer
         * is installed.
         */
        private void openPdf(final Document document, File file) {
            saveViewRecord(document);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            // setFlags replaces any flags; NO_HISTORY keeps the viewer out of the back stack once
            // the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                MessageUtils.show(context, strings.translate(
                        "document.message.install_pdf_viewer"));
                // The store page is tried after the message, so the user first learns why the
                // document did not open.
                openInPdfStore();
            }
        }

        /**
         * Saves a view only the first time: the lookup by document id skips the save when a record
         * for this feature and level exists. The record pairs the attendee identity with the
         * document id.
         */
        private void saveViewRecord(final Document document) {
            ActionRunner.runSilently(context, level, new Action() {
                @Override
                public void execute() {
                    DocumentLoader documentLoader =
                            new DocumentLoader(context, featureId,
                                    level);
                    DocumentView localView = documentLoader.findById(document.getId());
                    if (localView == null) {
                        JSONObject record = new JsonBuilder()
                                .put("user_id", AppPreferences.getAttendeeIdentity(context, level))
                                .put("item_id", document.getId())
                                .build();
                        documentLoader.save(new DocumentView(record));
                    }
                }
            });
        }

        /**
         * Runs once from the constructor because its colours come from the theme, not from the
         * bound document.
         */
        public void styleCard() {
            coverStyleHelper.styleCard(container, Arrays.asList(title));
            // Both gradient stops use the card colour, so the download card gets a flat background
            // in that colour.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{coverStyleHelper.getCardColor(),coverStyleHelper.getCardColor()});
            downloadCard.setBackground(gradient);
        }

        /**
         * A reused holder may still show another card's download progress, so the bar is hidden on
         * every bind. The download's own callback hides it again when that transfer ends.
         */
        public void bind(final Document document) {
            this.document = document;
            title.setText(document.getTitle());
            progressBar.setVisibility(View.GONE);
            if (document.isDownloadable()) {
                downloadCard.setVisibility(View.VISIBLE);
                // The icon is chosen from whether a download record exists for this document id,
                // for example the downloaded bitmap after an earlier icon tap saved one.
                ActionRunner.runSilently(context, level, new Action() {
                    @Override
                    public void execute() {
                        DocumentDownload localRecord = documentRecords.findById(document.getId());
                        if (localRecord != null) {
                            downloadIcon.setImageBitmap(downloadedBitmap);
                        } else {
                            downloadIcon.setImageBitmap(downloadBitmap);
                        }
                    }
                });
            } else {
                // Non-downloadable documents hide the whole icon area, so the icon listener cannot
                // be reached for them.
                downloadCard.setVisibility(View.GONE);
            }
            if (document.hasCover()) {
                coverImage.setCover(document.getCover());
            } else {
                // Documents without a cover get the local PDF placeholder image.
                coverImage.setImageResource(R.drawable.pdf_placeholder);
            }
        }

    }

    /**
     * Opens a PDF viewer's store page through a market URI; if no app handles that URI the
     * exception is swallowed and the user only sees the earlier message.
     */
    private void openInPdfStore() {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.pdfviewer"));
        try {
            context.startActivity(viewIntent);
        } catch(ActivityNotFoundException e){
        }
    }

}
