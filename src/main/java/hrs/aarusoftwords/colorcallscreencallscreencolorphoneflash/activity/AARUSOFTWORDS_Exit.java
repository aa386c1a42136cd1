package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;

/**
 * Asks whether to leave. Yes closes every activity of the task, no returns to the screen below.
 */
public class AARUSOFTWORDS_Exit extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_activity_exit);

        Button btnYes = findViewById(R.id.btn_yes);
        Button btnNo = findViewById(R.id.btn_no);

        btnYes.setOnClickListener(view -> finishAffinity());
        btnNo.setOnClickListener(view -> finish());
    }
}
