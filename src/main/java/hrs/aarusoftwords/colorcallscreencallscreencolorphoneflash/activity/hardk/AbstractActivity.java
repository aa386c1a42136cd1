/*
 * Shows two images that Glide loads from the "uri_path" and "content_path" extras. On done, it
 * stores both strings under "abstract_uri_path" and "abstract_content_uri_path" in the default
 * preferences; back simply finishes.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;

public class AbstractActivity extends Activity
{

    ImageView done,back;
    ImageView ivAbstract;
    ImageView infoPanel;
    String path,content_path;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abstract_activity);
        done = findViewById(R.id.done);
        back = findViewById(R.id.back);
        infoPanel = findViewById(R.id.infoPanel);
        ivAbstract = findViewById(R.id.ivAbstract);
        path = getIntent().getStringExtra("uri_path");
        content_path = getIntent().getStringExtra("content_path");

        // DiskCacheStrategy.ALL keeps both the source and the transformed image in Glide's disk
        // cache, so reopening the same location avoids fetching it again.
        Glide.with(this).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivAbstract);
        Glide.with(this).load(content_path).diskCacheStrategy(DiskCacheStrategy.ALL).into(infoPanel);

        back.setOnClickListener(view -> onBackPressed());

        done.setOnClickListener(view -> {

            // Two separate edits are applied. Under SharedPreferences rules, a null extra passed
            // to putString removes that key instead of storing a value.
            PreferenceManager.getDefaultSharedPreferences(AbstractActivity.this).edit().putString("abstract_uri_path",path).apply();

            PreferenceManager.getDefaultSharedPreferences(AbstractActivity.this).edit().putString("abstract_content_uri_path",content_path).apply();
            Toast.makeText(AbstractActivity.this, "Set successfully!!", Toast.LENGTH_SHORT).show();

        });

    }

    /**
     * Finishes directly, with no rating or ad step, unlike the video player.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }
}
