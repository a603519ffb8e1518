/*
 * Builds a JPEG path named with the current milliseconds, in the external cache or, when that is
 * null, the internal cache; no file is created.
 */
package com.mellerix.ercode.komoditas.helpers;

import android.content.Context;

import java.io.File;

/**
 * Temporary files for pictures taken by the camera.
 */
public class FileUtility {

    private final Context c;

    public FileUtility(Context c) {
        this.c = c;
    }

    public File getTempJpgImageFile() {
        File dir = c.getExternalCacheDir() != null ? c.getExternalCacheDir() : c.getCacheDir();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
