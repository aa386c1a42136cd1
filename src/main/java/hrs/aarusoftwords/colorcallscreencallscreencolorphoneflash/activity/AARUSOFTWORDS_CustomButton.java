package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;

/**
 * Lists the six button styles. A style opens the button preview with its index (0 to 5, the values
 * AARUSOFTWORDS_Btn_VideoPlayer handles) and the video to play behind it.
 */
public class AARUSOFTWORDS_CustomButton extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_activity_custom_button);

        int[] styleIds = new int[]{
                R.id.btn_style_1,
                R.id.btn_style_2,
                R.id.btn_style_3,
                R.id.btn_style_4,
                R.id.btn_style_5,
                R.id.btn_style_6
        };

        for (int i = 0; i < styleIds.length; i++) {
            final int position = i;
            ImageView style = findViewById(styleIds[i]);
            style.setOnClickListener(view -> openStyle(position));
        }
    }

    /**
     * The video is the applied one ("uri_path"), or the bundled video when none has been applied.
     */
    private void openStyle(int position) {
        String path = "android.resource://" + getPackageName() + "/" + R.raw.aarusoftwords_incoming_call;
        String uri_path = PreferenceManager.getDefaultSharedPreferences(this).getString("uri_path", path);
        Intent intent = new Intent(this, AARUSOFTWORDS_Btn_VideoPlayer.class);
        intent.putExtra("position", position);
        intent.putExtra("path", uri_path);
        startActivity(intent);
    }
}
