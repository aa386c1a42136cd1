/*
 * Lists asset folders and copies one bundled video asset into app storage. listAssetFolders
 * returns the names under an asset path, or an empty array if listing fails. copyAssetsFiles
 * creates a folder below the temp path from CreationUtils and streams the asset into it through
 * copyFileToStorage. It skips the copy when the target file already exists, so repeated calls cost
 * only an existence check.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFilesUtils {

    public static String[] listAssetFolders(String assetPath, Context context) {
        // Starts as an empty array so callers get length 0, not null, when list throws.
        String[] assetList = new String[0];
        try {
            assetList = context.getAssets().list(assetPath);

            if (assetList.length > 0) {
                for (String file : assetList) {

                }

                return assetList;
            }
        } catch (IOException ignored) {
        }

        return assetList;
    }

    public static void copyAssetsFiles(Context context, String folderName) throws IOException {
        InputStream inFile = null;
        OutputStream out = null;

        try {
            AssetManager assetManager = context.getAssets();
            // getTempfiles ends with a separator, so folderName becomes a child folder; it reads
            // static state that a CreationUtils instance must have set first.
            File folder = new File(
                    CreationUtils.getTempfiles(), folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            StringBuilder sb = new StringBuilder();

            sb.append("video/");

            sb.append("video1.mp4");

            inFile = assetManager.open(sb.toString());
            File outFile = new File(folder, "video1.mp4");

            Log.e("sb.toString()", sb.toString());
            Log.e("outFIle", outFile.getAbsolutePath());

            // An existing file is never overwritten, even if its content differs from the asset.
            if (!outFile.exists()) {
                out = new FileOutputStream(outFile);
                try {
                    copyFileToStorage(inFile, out);
                } catch (IOException e) {
                    // A partial copy is removed, so a later call copies the asset again.
                    outFile.delete();
                    throw e;
                }

            }

        } catch (IOException e) {

        } finally {
            // Both streams are closed here on success and on failure; errors from close are
            // ignored.
            if (inFile != null) {
                try {
                    inFile.close();
                } catch (IOException ignored) {

                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {

                }
            }
        }

    }

    private static void copyFileToStorage(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Copies in 1024-byte chunks until read returns -1 at end of stream; a 2500-byte asset
        // takes three writes of 1024, 1024 and 452 bytes.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);

        }

    }
}
