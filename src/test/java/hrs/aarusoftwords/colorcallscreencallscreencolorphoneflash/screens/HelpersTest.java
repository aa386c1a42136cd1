/*
 * Calls helper classes straight from tests, without going through any screen. CopyFilesUtils
 * copies the bundled asset video into a hidden temp folder on external storage and leaves an
 * existing copy untouched. Flash toggles the torch of camera 0 through the shadow CameraManager
 * until it is turned off. The Kotlin companions format AVC profile-level pairs and create and name
 * files in the app's root folder.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.os.Environment;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.fentatix.colorcallflash.utils.FileUtils;
import com.fentatix.colorcallflash.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.utils.CopyFilesUtils;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.utils.CreationUtils;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.utils.Flash;

/** The helpers nothing calls, called directly. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context app = ApplicationProvider.getApplicationContext();

    @Test
    public void copiesTheAssetVideoIntoTheTempFolderOnce() throws Exception {
        // Constructed with the context before the copy helpers run; the instance is not kept.
        new CreationUtils(app);
        assertArrayEquals(new String[]{"video1.mp4"}, CopyFilesUtils.listAssetFolders("video", app));
        // The copy lands under .temp/themes, while the asset itself sits under the video asset
        // folder.
        CopyFilesUtils.copyAssetsFiles(app, "themes");
        File copy = new File(Environment.getExternalStorageDirectory(), "Color Call Screen/.temp/themes/video1.mp4");
        try (InputStream asset = app.getAssets().open("video/video1.mp4")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // Overwriting the copy with one byte shows that the second copy leaves an existing file
        // alone, since its length stays 1.
        Files.write(copy.toPath(), new byte[]{1});
        CopyFilesUtils.copyAssetsFiles(app, "themes");
        assertEquals(1, copy.length());
    }

    @Test
    public void flashBlinksTheTorchUntilTurnedOff() {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // Camera 0 with default characteristics gives Flash a torch to switch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Flash flash = new Flash();
        flash.initializeCamera(app);
        // blink turns the torch on at once, and it then flips within each 80 ms step of looper
        // time.
        flash.blink();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // After turnOff, a full second of looper time leaves the torch off, so no queued toggle
        // switches it back on.
        flash.turnOff();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void kotlinUtilsNameCodecLevelsAndFileUtilsMakesTheAppFolder() {
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileHigh;
        level.level = CodecProfileLevel.AVCLevel4;
        // Known constants are printed by name, joined by a hyphen.
        assertEquals("AVCProfileHigh-AVCLevel4", Utils.Companion.avcProfileLevelToString(level));
        level.profile = 3;
        level.level = 7;
        // Values without a name fall back to their numbers, so profile 3 and level 7 give 3-7.
        assertEquals("3-7", Utils.Companion.avcProfileLevelToString(level));

        FileUtils.Companion.makeRootDir(app);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Color Call Screen").isDirectory());
        // getRootDirPath returns the same folder that makeRootDir created.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Color Call Screen"), FileUtils.Companion.getRootDirPath(app));
        // The generated file name is thirteen digits followed by .mp4.
        assertTrue(FileUtils.Companion.getFileName().matches("\\d{13}\\.mp4"));
    }
}
