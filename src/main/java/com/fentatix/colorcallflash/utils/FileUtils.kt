/*
 * Builds the app's folder path in the external storage root, named after the app_name string, and
 * makes timestamped file names; makeRootDir creates that folder if it is missing, while
 * getRootDirPath only returns the same path.
 */
package com.fentatix.colorcallflash.utils

import android.content.Context
import android.os.Environment
import com.downloader.R
import java.io.File

class FileUtils {

    companion object{

        fun makeRootDir(mContext: Context){
            val file = File(Environment.getExternalStorageDirectory().toString() + File.separator + mContext.getString(R.string.app_name))
            if (!file.exists()){
                file.mkdir()
            }
        }

        fun getRootDirPath(mContext: Context):File{
            return File(Environment.getExternalStorageDirectory().toString() + File.separator + mContext.getString(R.string.app_name))
        }


        fun getFileName(): String {
            // The name is the current time in milliseconds, so two calls within the same
            // millisecond give the same name.
            return "" + System.currentTimeMillis() + ".mp4"
        }

        fun getFileNameForSS(): String {
            return "" + System.currentTimeMillis() + ".png"
        }

    }
}
