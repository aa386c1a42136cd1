/*
 * Reads screen and system bar sizes and turns codec profile and level constants into names. The
 * bar helpers look up framework dimension resources by name in the "android" package and give 0
 * when no such resource exists. The name tables are filled lazily by reflection over
 * CodecProfileLevel's public fields, and avcProfileLevelToString joins a profile name and a level
 * name, falling back to the raw numbers.
 */
package com.fentatix.colorcallflash.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.media.MediaCodecInfo.CodecProfileLevel
import android.util.SparseArray
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Modifier

class Utils {

    companion object {

        /**
         * Uses system resources, so no Context is needed; the value comes from the system display
         * metrics.
         */
        fun getScreenWidth(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }

        fun getScreenHeight(): Int {
            return Resources.getSystem().displayMetrics.heightPixels
        }

        /**
         * getIdentifier returns 0 when no resource has that name, which is why only a positive id
         * is read and the fallback is 0.
         */
        fun getStatusBarHeight (context: Context):Int{
            @SuppressLint("InternalInsetResource","DiscouragedApi") val resourceId = context.resources.getIdentifier("status_bar_height",
                    "dimen", "android")
            return if (resourceId > 0){
                context.resources.getDimensionPixelSize(resourceId)
            }else{
                0
            }
        }

        /**
         * Makes the same lookup as getHeightOfSoftKey and does not check whether a navigation bar
         * is actually shown.
         */
        fun getNavHeight(context: Context):Int{
            val res = context.resources
            val resourceId = res.getIdentifier("navigation_bar_height","dimen","android")
            return if (resourceId > 0){
                res.getDimensionPixelSize(resourceId)
            }else{
                0
            }
        }

        /**
         * A device with a permanent menu key or a back key is taken to have no on-screen bar, so 0
         * is returned. Otherwise, in landscape, a tablet reads navigation_bar_height_landscape and
         * a phone reads navigation_bar_width.
         */
        fun getNavBarHeight(c: Context): Int {
            val hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey()
            val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)

            if (!hasMenuKey && !hasBackKey) {
                val resources = c.resources
                val orientation = resources.configuration.orientation
                val result: Int = if (c.isTablet()) {
                    resources.getIdentifier(if (orientation == Configuration.ORIENTATION_PORTRAIT) "navigation_bar_height" else "navigation_bar_height_landscape", "dimen", "android")
                } else {
                    resources.getIdentifier(if (orientation == Configuration.ORIENTATION_PORTRAIT) "navigation_bar_height" else "navigation_bar_width", "dimen", "android")
                }

                if (result > 0) {
                    return resources.getDimensionPixelSize(result)
                }
            }

            return 0
        }

        /**
         * Masks out the size bits of screenLayout, so LARGE and XLARGE screens both count as
         * tablets.
         */
        private fun Context.isTablet(): Boolean {
            return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }



        fun getHeightOfSoftKey(context: Context): Int {
            val res = context.resources
            val resourceId =
                res.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                res.getDimensionPixelSize(resourceId)
            } else 0
        }

        var deviceHeight: Int = 0

        /* Names of AVC/AAC profiles and levels, keyed by their constant values */
        var sAACProfiles: SparseArray<String> = SparseArray()
        /**
         * Keys are the constant values and values are the field names, filled by
         * initProfileLevels.
         */
        var sAVCProfiles: SparseArray<String> = SparseArray()
        var sAVCLevels: SparseArray<String> = SparseArray()

        fun avcProfileLevelToString(avcProfileLevel: CodecProfileLevel): String {

            // Filled on first use when either AVC table is empty; if reflection finds nothing, the
            // fill is tried again on every call.
            if (sAVCProfiles.size() == 0 || sAVCLevels.size() == 0) {
                initProfileLevels()
            }
            var profile: String? = null
            var level: String? = null
            val index0 = sAVCProfiles.indexOfKey(avcProfileLevel.profile)
            if (index0 >= 0) {
                profile = sAVCProfiles.valueAt(index0)
            }

            val index1 = sAVCLevels.indexOfKey(avcProfileLevel.level)
            if (index1 >= 0) {
                level = sAVCLevels.valueAt(index1)
            }

            // A value missing from a table is printed as its number, so an unknown profile 999
            // with a known level gives a result such as "999-AVCLevel31".
            return (if (profile != null) profile else avcProfileLevel.profile.toString()) +
                    "-" + if (level != null) level else avcProfileLevel.level.toString()
        }

        fun initProfileLevels() {
            // Class.fields returns only public fields, including inherited ones.
            val fields = CodecProfileLevel::class.java.fields
            for (field in fields) {
                // Skips only fields that are neither static nor final, so a field with just one of
                // those modifiers still goes on.
                if (field.modifiers and (Modifier.STATIC or Modifier.FINAL) == 0) {
                    continue
                }
                val name = field.name
                val array: SparseArray<String>
                // The name prefix picks the target table, and every other field is skipped.
                when {
                    name.startsWith("AVCProfile") -> {
                        array = sAVCProfiles
                    }
                    name.startsWith("AVCLevel") -> {
                        array = sAVCLevels
                    }
                    name.startsWith("AACObject") -> {
                        array = sAACProfiles
                    }
                    else -> {
                        continue
                    }
                }

                try {
                    // getInt(null) reads the static value; if two fields share a value,
                    // SparseArray.put keeps the later name.
                    array.put(field.getInt(null), name)
                } catch (ignored: IllegalAccessException) {
                }
            }
        }
    }
}
