/*
 * Builds view intents that hand a coordinate to an external map app and starts them from the given
 * context. queryMapApps asks the package manager which activities handle a bare "geo:" view
 * intent, so a caller can pick one of them. openGeoUri then sends a standard geo URI to that
 * package. The other two open methods build app-specific query URIs, each aimed at one fixed
 * package. No state is shared between calls; each method builds and starts its own intent.
 */
package com.bratetec.smartstore.helper

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Log
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class MapNavigation {
    companion object Navigator {
        /**
         * Used only as the log tag for the debug lines that print each built URI.
         */
        private val tag = MapNavigation::class.java.canonicalName

        /**
         * @return List<ResolveInfo> 地图应用列表
         */
        fun queryMapApps(context: Context): List<ResolveInfo>? {
            var intent: Intent
            try {
                intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.setData(Uri.parse("geo:"))
                // Flags 0 adds no extra match filtering, so the list can be empty when nothing
                // handles geo view intents. Any exception is printed and null is returned, so
                // callers must handle both null and an empty list.
                return context.getPackageManager().queryIntentActivities(intent, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        fun openBaiduMap(context: Context, coordType: String?, src: String,
                         latitude: Double?, longitude: Double?, title: String, content: String?) {
            // Latitude and longitude go through a string template, so a null Double becomes the
            // text "null", e.g. "31.23,null". appendQueryParameter encodes each value for the
            // query string.
            val uri = Uri.parse("baidumap://map/marker").buildUpon()
                    .appendQueryParameter("coord_type", coordType)
                    .appendQueryParameter("src", src)
                    .appendQueryParameter("location", "$latitude,$longitude")
                    .appendQueryParameter("title", title)
                    .appendQueryParameter("content", content)
                    .build()
            Log.d(tag, "uri: $uri")
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.setPackage("com.baidu.BaiduMap")
            intent.data = uri
            // The fixed package must be installed and handle this URI. Otherwise startActivity
            // throws ActivityNotFoundException, which this method does not catch.
            context.startActivity(intent)
        }

        fun openAmap(context: Context, sourceApplication: String, poiname: String,
                     latitude: Double?, longitude: Double?, dev: Int) {
            val uri = Uri.parse("androidamap://viewMap").buildUpon()
                    .appendQueryParameter("sourceApplication", sourceApplication)
                    .appendQueryParameter("poiname", poiname)
                    .appendQueryParameter("lat", latitude.toString())
                    .appendQueryParameter("lon", longitude.toString())
                    .appendQueryParameter("dev", dev.toString())
                    .build()
            Log.d(tag, "uri: $uri")
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.setPackage("com.autonavi.minimap")
            intent.data = uri
            context.startActivity(intent)
        }

        fun openGeoUri(context: Context, packageName: String?, latitude: Double, longitude: Double, label: String?) {
            // Keeps at most six decimals and drops trailing zeros: 31.230416789 -> "31.230417",
            // 121.5 -> "121.5". The decimal separator is a point in every locale.
            val df = DecimalFormat("#.######", DecimalFormatSymbols(Locale.US))

            // Each placeholder appears twice, and String.replace replaces every occurrence. For
            // example, 31.2304, 121.4737 and label "Store" give
            // "geo:31.2304,121.4737?q=31.2304,121.4737(Store)".
            var uri = "geo:{latitude},{longitude}?q={latitude},{longitude}({label})"

            val latitudeStr = df.format(latitude)
            uri = uri.replace("{latitude}", latitudeStr)

            val longitudeStr = df.format(longitude)
            uri = uri.replace("{longitude}", longitudeStr)

            // A null label leaves empty parentheses, "...(  )" becoming "()". The label is
            // inserted as is, with no encoding before Uri.parse.
            uri = uri.replace("{label}", label ?: "")

            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // A null packageName leaves the intent implicit, so the system resolves any activity
            // that handles geo URIs.
            intent.setPackage(packageName)
            intent.data = Uri.parse(uri)
            context.startActivity(intent)
        }
    }
}
