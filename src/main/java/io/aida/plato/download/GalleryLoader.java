/*
 * Stores a gallery module's photos in the gallery table; album id "7" gives the path
 * "albums/7/photos", null gives "photos".
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ModuleLoader;

/**
 * The photos of a Gallery module: all of them for a null album id, else those of that album.
 */
public class GalleryLoader extends ModuleLoader {

    public GalleryLoader(Context context, String endpoint, Level level, String albumId) {
        super(context, endpoint, level, "gallery", albumId == null ? "photos" : "albums/" + albumId + "/photos");
    }
}
