/*
 * Builds fixed paths once at class load: a SmartStore folder under the external storage root,
 * ending with a separator, and an image folder inside it.
 */
package com.bratetec.smartstore;

import android.os.Environment;

import java.io.File;

public final class StorePaths {

    public static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String appDir = externalRoot + File.separator + "SmartStore" + File.separator;
    public static final String imageDir = appDir + "image";
}
