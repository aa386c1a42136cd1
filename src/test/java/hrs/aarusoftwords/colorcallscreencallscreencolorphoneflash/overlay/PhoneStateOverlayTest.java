package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.overlay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_PlayVideoActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.service.CallerService;

/** J11: PHONE_STATE -> PhoneStateBroadcastReceiver -> CallerService overlay; PlayVideoActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateOverlayTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final List<KeyEvent> hooks = new ArrayList<>();

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("theme_on", 1).putString("uri_path", "/sdcard/theme.mp4").commit();
        app.getSharedPreferences("MyPref", 0).edit().putInt("anim", 1).commit();
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", "5551234"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> overlays() {
        List<View> views = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.tv_incall_name) != null) views.add(v);
        return views;
    }

    /** Telecom's media session, as getActiveSessions(ServiceDemo) would list it. */
    private void telecomSession() {
        MediaController controller = new MediaController(app, new MediaSession.Token(0, new ISessionController.Default() {
            @Override public boolean sendMediaButton(String pkg, KeyEvent e) { return hooks.add(e); }
        }));
        shadowOf(controller).setPackageName("com.android.server.telecom");
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
    }

    /** Android creates the service the receiver asked for. */
    private ServiceController<CallerService> startedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallerService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(CallerService.class, started).create();
    }

    @Test
    public void ringingShowsOverlayWhoseButtonsAnswerAndReject() {
        telecomSession();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals("1234567890", app.getSharedPreferences("MyPref", 0).getString("number", null));
        startedService();
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertEquals("Unknown", ((TextView) overlay.findViewById(R.id.tv_incall_name)).getText().toString());
        assertEquals("1234567890", ((TextView) overlay.findViewById(R.id.pho_no)).getText().toString());
        assertEquals("/sdcard/theme.mp4", shadowOf((VideoView) overlay.findViewById(R.id.video_view)).getVideoPath());
        assertTrue(overlay.findViewById(R.id.btn_accept).getAnimation() instanceof ScaleAnimation);
        assertTrue(overlay.findViewById(R.id.btn_reject).getAnimation() instanceof ScaleAnimation);

        overlay.findViewById(R.id.btn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, hooks.size());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, hooks.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, hooks.get(1).getAction());
        assertTrue(overlays().isEmpty());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        startedService();
        overlay = overlays().get(0);
        overlay.findViewById(R.id.btn_reject).performClick();
        assertEquals(ShadowVideoView.STOP, shadowOf((VideoView) overlay.findViewById(R.id.video_view)).getCurrentVideoState());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void idleAndOffhookStopTheServiceAndItsOverlay() {
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
            phoneState(TelephonyManager.EXTRA_STATE_RINGING);
            ServiceController<CallerService> service = startedService();
            assertEquals(1, overlays().size());
            phoneState(state);
            assertEquals(CallerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            service.destroy();
            assertTrue(overlays().isEmpty());
        }
    }

    @Test
    public void themeOffIgnoresRinging() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("theme_on", 0).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(app.getSharedPreferences("MyPref", 0).getString("number", null));
    }

    @Test
    public void playVideoActivityShowsOverlayForUnknownNumber() {
        AARUSOFTWORDS_PlayVideoActivity activity = Robolectric.buildActivity(AARUSOFTWORDS_PlayVideoActivity.class,
                new Intent(app, AARUSOFTWORDS_PlayVideoActivity.class).putExtra("phoneno", "5550000")).setup().get();
        View overlay = overlays().get(0);
        assertEquals("Unknown", ((TextView) overlay.findViewById(R.id.tv_incall_name)).getText().toString());
        assertEquals("5550000", ((TextView) overlay.findViewById(R.id.pho_no)).getText().toString());
        assertEquals("/sdcard/theme.mp4", shadowOf((VideoView) overlay.findViewById(R.id.video_view)).getVideoPath());
        assertTrue(overlay.findViewById(R.id.btn_accept).getAnimation() instanceof ScaleAnimation);
        overlay.findViewById(R.id.btn_reject).performClick();
        assertTrue(activity.isFinishing());
    }

    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("5551234".equals(uri.getLastPathSegment())) cursor.addRow(new Object[]{"Alice"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void playVideoActivityNamesAKnownCaller() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Robolectric.buildActivity(AARUSOFTWORDS_PlayVideoActivity.class,
                new Intent(app, AARUSOFTWORDS_PlayVideoActivity.class).putExtra("phoneno", "5551234")).setup();
        assertEquals("Alice", ((TextView) overlays().get(0).findViewById(R.id.tv_incall_name)).getText().toString());
    }
}
