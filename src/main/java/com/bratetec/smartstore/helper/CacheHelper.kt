/*
 * Measures and empties the app's internal and external cache folders, both listed by cacheDirs.
 */
package com.bratetec.smartstore.helper

import android.content.Context
import java.io.File
import java.text.DecimalFormat

object CacheHelper {

    /**
     * Total size of the internal and external cache folders, as "0KB", "12.5KB" or "1.2MB".
     */
    @JvmStatic
    fun getCacheSize(context: Context): String {
        // walk descends into subfolders and only files are summed; 1,572,864 bytes gives 1536 KB,
        // which is at least 1024, so the result is 1.5MB.
        val size = cacheDirs(context).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } }
        val kb = size / 1024.0
        val format = DecimalFormat("0.#")
        return if (kb < 1024) "${format.format(kb)}KB" else "${format.format(kb / 1024)}MB"
    }

    /**
     * Deletes everything inside the cache folders; the folders themselves stay.
     */
    @JvmStatic
    fun clearCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> {
        // externalCacheDir is null when external storage is unavailable, and listOfNotNull drops
        // it.
        return listOfNotNull(context.cacheDir, context.externalCacheDir)
    }
}
