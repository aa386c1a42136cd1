/*
 * Previews an incoming-call screen. The background video comes from the "uri_path" extra and loops
 * muted. The accept and reject buttons are styled by the saved "anim" choice. The device's default
 * ringtone sounds through both a Ringtone and a looping MediaPlayer on the ring stream. The done
 * button opens ApplyDialog, whose listener saves the video path and releases the player; onPause
 * stops sound and video, and onResume restarts the Ringtone and the video. Leaving always goes
 * through onBackPressed, which may show a rating dialog and then the interstitial loaded in
 * onCreate before finishing.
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
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.NewSettingsActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.dialogs.ApplyDialog;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.dialogs.RateDialog;

public class AARUSOFTWORDS_VideoPlayer extends Activity
{

    // vars
    String new_url;

    //UI
    TextView title;
    ImageView back, done;
    int width, height;
    SharedPreferences pref;
    /**
     * Public and static, so the loaded animation outlives this activity. When "anim" holds a value
     * outside 0 to 5, it keeps whatever earlier value it held, null on first use.
     */
    public static Animation shake;
    ImageView accept, reject;
    Ringtone ringtone;
    /**
     * Video location from the "uri_path" extra; it is played as the background and, on apply,
     * written back under the same key in the default preferences.
     */
    private String path;
    /**
     * Set to null by every release site, each of which checks for null first, so a second release
     * is skipped.
     */
    private MediaPlayer mMediaPlayer;




    /**
     * Created and starts loading in onCreate; onBackPressed shows it only if loading has finished
     * by then.
     */
    InterstitialAd interstitialAd;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.aarusoftwords_activity_video_player);

        // Loading starts first so the ad has the whole time the screen is open to become ready
        // before back is pressed.
        loadInterstitial();

        // Reset to 0 on each creation, as NewSettingsActivity also does in its onCreate.
        AARUSOFTWORDS_SplashActivity.checkAds = 0;

        // Released and replaced by the ringtone player built in the try block below before
        // anything is started on it.
        mMediaPlayer = new MediaPlayer();


        accept = findViewById(R.id.btn_accept);
        reject = findViewById(R.id.btn_reject);

        path = getIntent().getStringExtra("uri_path");

        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // "anim" picks a matching pair of animation resource and accept/reject images, defaulting
        // to 0 when unset; for example 3 gives the rotate animation with the new_button_4 images.
        // Any other value leaves the button images untouched by this code.
        int anim = pref.getInt("anim", 0);

        if (anim == 0)
        {
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
            accept.setImageResource(R.drawable.new_button_1);
            reject.setImageResource(R.drawable.new_button_1_1);
        }
        if (anim == 1)
        {
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
            accept.setImageResource(R.drawable.new_button_2);
            reject.setImageResource(R.drawable.new_button_2_1);
        }
        if (anim == 2)
        {
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
            accept.setImageResource(R.drawable.new_button_3);
            reject.setImageResource(R.drawable.new_button_3_1);
        }
        if (anim == 3)
        {
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
            accept.setImageResource(R.drawable.new_button_4);
            reject.setImageResource(R.drawable.new_button_4_1);
        }

        if (anim == 4)
        {
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            accept.setImageResource(R.drawable.new_button_5);
            reject.setImageResource(R.drawable.new_button_5_1);
        }

        if (anim == 5)
        {
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake3);
            accept.setImageResource(R.drawable.new_button_6);
            reject.setImageResource(R.drawable.new_button_6_1);
        }

        bg_video = findViewById(R.id.bg_video);
        bg_video.setVideoPath(path);
        // Restarting on completion makes the preview loop for as long as the screen is open.
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp)
            {

                bg_video.start();
            }
        });
        bg_video.start();

        // This Ringtone is the one onPause stops and onResume plays again; the try block below
        // takes the same default URI for the MediaPlayer.
        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), defaultRingtoneUri);

        ringtone.play();

        // reading height , width of screen
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        //initializing UI
        done = findViewById(R.id.share);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);



        // Read from the "path" extra, a different key from the video's "uri_path".
        new_url = getIntent().getStringExtra("path");

        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Routing the back button through onBackPressed runs the same rating and ad flow
                // as the system back key.
                onBackPressed();
            }
        });

        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showApplyDialog();
            }
        });

        // the preview video plays muted
        bg_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer)
            {
                mediaPlayer.setVolume(0, 0);
            }
        });

        try
        {
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, ringtoneUri);

            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The player is prepared and started only when the ring volume is above zero, so in
            // silent mode it stays created but idle until a release site frees it.
            if (am.getStreamVolume(AudioManager.STREAM_RING) != 0)
            {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mMediaPlayer.setLooping(true);
                // prepare() is synchronous and throws on an unreadable source; the catch below
                // then leaves the player created but not started.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void showApplyDialog()
    {
        // The listener writes path under "uri_path" in the default preferences, which
        // NewSettingsActivity's preview button reads back, then stops and releases the ringtone
        // player.
        ApplyDialog applyDialog = new ApplyDialog(this).cancelable(false)
                .setListener(() ->
                {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("uri_path", path).apply();
                    try
                    {
                        if (mMediaPlayer != null)
                        {
                            mMediaPlayer.stop();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Toast.makeText(this, "Set successfully!!", Toast.LENGTH_SHORT).show();
                });
        applyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyDialog.show();
    }

    /**
     * The Ringtone is only stopped, so onResume can play it again, while mMediaPlayer is released
     * and onResume does not recreate it; after a pause, only the Ringtone sounds on resume.
     */
    @Override
    public void onPause()
    {
        try
        {
            ringtone.stop();
            bg_video.pause();
            bg_video.setBackgroundDrawable(new BitmapDrawable(bitmap));

            if (mMediaPlayer != null)
            {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Kept outside the try so the superclass call still runs if stopping or releasing throws.
        super.onPause();
    }

    /**
     * onPause, onStop and the dialogs all release the player behind the same null check,
     * so whichever runs first releases it and the rest do nothing.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            if (mMediaPlayer != null)
            {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            // Starts again what onPause stopped: the ringtone and the video.
            ringtone.play();
            bg_video.start();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Unless "rated" is true, each press stores "rate_count" plus one, reading -1 when the key is
     * unset. The rate dialog shows when the value read was -1 or 5. Otherwise the static showAds
     * flag decides whether an interstitial comes before finish.
     */
    @Override
    public void onBackPressed()
    {

        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("rated", false))
        {
            int rateCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("rate_count", -1);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("rate_count", rateCount + 1).apply();

            // Trace: the first press reads -1, stores 0 and shows the dialog. Presses reading 0 to
            // 4 skip it. The press reading 5 shows it again, and its listener resets the count to
            // 0, so the dialog returns every sixth press.
            if (rateCount == -1 | rateCount == 5)
            {

                RateDialog rateDialog = new RateDialog(this, new RateDialog.onRateListener() {
                    @Override
                    public void onComplete() {
                        // A reset is only needed for 5; after -1 the stored count is already 0.
                        if (rateCount == 5)
                            PreferenceManager.getDefaultSharedPreferences(AARUSOFTWORDS_VideoPlayer.this).edit().putInt("rate_count", 0).apply();

                        bg_video.stopPlayback();

                        try
                        {
                            if (mMediaPlayer != null)
                            {
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }


                        // finish is deferred to onAdClosed so the activity stays under the ad
                        // until it closes; with no loaded ad it finishes at once.
                        if (interstitialAd.isLoaded())
                        {
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    finish();
                                }
                            });
                            interstitialAd.show();
                        } else {
                            finish();
                        }
                    }
                });
                rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                rateDialog.show();
            } else if (NewSettingsActivity.showAds == 1) {

                if (interstitialAd.isLoaded())
                {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    finish();
                }
            } else {
                finish();
            }

        } else if (NewSettingsActivity.showAds == 1) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                });
                interstitialAd.show();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    /**
     * A new InterstitialAd is created on each onCreate; the request comes from
     * ConsentSDK.getAdRequest. Loading is asynchronous, so isLoaded stays false until it
     * completes.
     */
    private void loadInterstitial()
    {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_video_player_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }


    /**
     * Shared by onCreate, the lifecycle methods and the rate listener, which stops its playback
     * before finishing.
     */
    VideoView bg_video;
    Bitmap bitmap;

}
