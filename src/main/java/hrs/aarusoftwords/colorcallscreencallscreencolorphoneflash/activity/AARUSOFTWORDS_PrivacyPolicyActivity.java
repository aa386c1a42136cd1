/*
 * Static screen. onCreate inflates the layout, fills the TextView from the privacy_policy_text
 * string resource and makes the back icon finish the activity.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;

/**
 * Shows the privacy policy text. The back icon closes the screen.
 */
public class AARUSOFTWORDS_PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_activity_privacy_policy);

        TextView tvPolicy = findViewById(R.id.tv_policy);
        tvPolicy.setText(getString(R.string.privacy_policy_text));

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(view -> finish());
    }
}
