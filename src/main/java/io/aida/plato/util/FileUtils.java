/*
 * Every folder getter builds its path from the external files root downward and passes each level
 * of it through makeDir, so asking for a subfolder also creates the level folder above it. getRoot
 * fails first when external storage is unavailable. makeDir fails when a folder is neither found
 * nor made.
 */
package io.aida.plato.util;

import android.content.Context;
import android.graphics.Bitmap;

import io.aida.plato.Level;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Folders on the app's external files dir, so that other apps (PDF viewer, camera, cropper) can
 * open the files through file:// uris. Each level has its own folder, named by its organisation
 * id, with documents, downloads, images and message_images inside. Each getter creates its
 * folder, and throws IOException when external storage is missing or the folder cannot be made.
 */
public class FileUtils {

    /**
     * Creates the level's folder.
     */
    public static void prepare(Context context, Level level) throws IOException {
        // The returned folder is not used. The call is made only to create the folder or throw.
        getLevelDir(context, level);
    }

    /**
     * The ".nomedia" file at the root of the app's folders, which keeps the media scanner out of
     * them. It need not exist yet.
     */
    public static File getStorageFile(Context context) throws IOException {
        // No makeDir here: only the root must exist, and the file itself is not created.
        return new File(getRoot(context), ".nomedia");
    }

    /**
     * The level's own media (splash image and gif) are stored right in this folder.
     */
    public static File getLevelDir(Context context, Level level) throws IOException {
        return makeDir(new File(getRoot(context), level.getOrganisationId()));
    }

    public static File getDocumentsDir(Context context, Level level) throws IOException {
        return makeDir(new File(getLevelDir(context, level), "documents"));
    }

    public static File getDownloadDir(Context context, Level level) throws IOException {
        return makeDir(new File(getLevelDir(context, level), "downloads"));
    }

    /**
     * Deletes the files in the download folder; the folder itself stays.
     */
    public static void clearDownloadDir(Context context, Level level) throws IOException {
        // listFiles gives null on an I/O error, which is treated as nothing to delete.
        File[] files = getDownloadDir(context, level).listFiles();
        if (files != null) {
            for (File file : files) {
                // A file that cannot be deleted stays without an error, and a subfolder that is
                // not empty is not removed.
                file.delete();
            }
        }
    }

    public static File getImageDir(Context context, Level level) throws IOException {
        return makeDir(new File(getLevelDir(context, level), "images"));
    }

    public static File getMessageImageDir(Context context, Level level) throws IOException {
        return makeDir(new File(getLevelDir(context, level), "message_images"));
    }

    /**
     * Writes the bitmap as a PNG, replacing the file.
     */
    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality of 100 has no effect. The finally block closes the
            // stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private static File getRoot(Context context) throws IOException {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            throw new IOException("External storage is not available");
        }
        return root;
    }

    private static File makeDir(File dir) throws IOException {
        // isDirectory is tested first, so an existing folder never reaches mkdirs. A plain file
        // with the same name fails both tests and throws.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Unable to create " + dir);
        }
        return dir;
    }
}
