/*
 * Full-screen preview of an incoming-call theme. It loops a muted background video from the "path"
 * extra, plays the default ringtone, and shows an accept/reject image pair chosen by the
 * "position" extra. The chosen index is saved as the "anim" preference, and its animation is kept
 * in a public static field. Sound comes from a Ringtone and, when the ring volume is nonzero, from
 * a looping MediaPlayer on the ring stream. The lifecycle methods pause and restart the video and
 * the Ringtone, and they release the MediaPlayer.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;

public class AARUSOFTWORDS_Btn_VideoPlayer extends Activity {

    Bitmap bitmap;
    /**
     * width and height hold the screen size in pixels and are read once in onCreate.
     */
    int width, height, mypos;

    String new_url, offlinePath1, offlinePath2, video_path;
    InterstitialAd interstitialAd;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    VideoView bg_video;
    TextView title;
    Ringtone ringtone;
    ImageView done, back, accept, reject;
    int positionFromCustomButton;
    /**
     * For a position outside 0 to 5 this keeps whatever value it already had, or null if it has
     * none.
     */
    public static Animation shake;
    private MediaPlayer mMediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_activity_video_player);
        loadInterstitial();
        // Created early so the null checks in the handlers always find an instance; it is replaced
        // by a configured player at the end of onCreate.
        mMediaPlayer = new MediaPlayer();
        bg_video = findViewById(R.id.bg_video);
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();
        new_url = getIntent().getStringExtra("path");
        bg_video.setVideoPath(new_url);


        // The first ringtone source starts immediately. onResume, which also runs right after
        // onCreate, calls play again.
        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), defaultRingtoneUri);
        ringtone.play();

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        done = findViewById(R.id.share);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);


        accept = findViewById(R.id.btn_accept);
        reject = findViewById(R.id.btn_reject);
        offlinePath1 = getIntent().getStringExtra("oflinepath1");
        offlinePath2 = getIntent().getStringExtra("oflinepath2");

        // Defaults to 0 when the extra is absent, which gives the blink animation and the first
        // button pair.
        positionFromCustomButton = getIntent().getIntExtra("position", 0);

        // Each index from 0 to 5 picks one animation and one image pair, and stores the same index
        // under "anim". Index 0 saves asynchronously with apply, while the others save
        // synchronously with commit. Any other value changes nothing.
        if (positionFromCustomButton == 0) {
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
            accept.setImageResource(R.drawable.new_button_1);
            reject.setImageResource(R.drawable.new_button_1_1);
            editor.putInt("anim", 0);
            editor.apply();
        } else if (positionFromCustomButton == 1) {
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
            accept.setImageResource(R.drawable.new_button_2);
            reject.setImageResource(R.drawable.new_button_2_1);
            editor.putInt("anim", 1);
            editor.commit();
        } else if (positionFromCustomButton == 2) {
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
            accept.setImageResource(R.drawable.new_button_3);
            reject.setImageResource(R.drawable.new_button_3_1);
            editor.putInt("anim", 2);
            editor.commit();
        } else if (positionFromCustomButton == 3) {
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
            accept.setImageResource(R.drawable.new_button_4);
            reject.setImageResource(R.drawable.new_button_4_1);
            editor.putInt("anim", 3);
            editor.commit();
        } else if (positionFromCustomButton == 4) {
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            accept.setImageResource(R.drawable.new_button_5);
            reject.setImageResource(R.drawable.new_button_5_1);
            editor.putInt("anim", 4);
            editor.commit();
        } else if (positionFromCustomButton == 5) {
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake3);
            accept.setImageResource(R.drawable.new_button_6);
            reject.setImageResource(R.drawable.new_button_6_1);
            editor.putInt("anim", 5);
            editor.commit();
        }


        // Restarting the video on completion makes it loop indefinitely.
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                bg_video.start();
            }
        });

        bg_video.start();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Done only shows a toast and releases the looping player, because the preference was
        // already written in onCreate.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(AARUSOFTWORDS_Btn_VideoPlayer.this, "Theme set successfully!!", Toast.LENGTH_SHORT).show();
                try {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                } catch (Exception e) {
                }
            }
        });

        // The video is muted so that the ringtone is the only audio.
        bg_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {

                mediaPlayer.setVolume(0, 0);
            }
        });

        try {

            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // The early player is released and replaced before it is configured.
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, ringtoneUri);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // When the ring stream is silent, the player gets a data source but is never prepared
            // or started. prepare is synchronous, and the empty catch swallows its failures along
            // with any others.
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        try {

            // Both ringtone sources are stopped here. onResume starts the ringtone and the video
            // again; the released looping player stays released.
            ringtone.stop();
            bg_video.pause();
            bg_video.setBackgroundDrawable(new BitmapDrawable(bitmap));
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // onPause runs before this and normally nulls the player already, so the null check makes
        // this release a no-op in that order.
        super.onStop();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            ringtone.play();
            bg_video.start();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // After super.onBackPressed, the video is stopped and the looping player is released if it
        // still exists.
        super.onBackPressed();
        bg_video.stopPlayback();
        finish();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
        }

    }

    /**
     * The interstitial starts loading with the consent library's request as soon as the screen is
     * created.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_btn_video_player_id));
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequest);
    }
}
