/*
 * Five-star rating dialog that the user must close through submit or later, since back cannot
 * dismiss it. Tapping a star records the rating and redraws the stars. Submit sends ratings of 1
 * to 3 to an email feedback chooser. Ratings of 4 or 5 go to the app's store page and save a
 * "rated" flag in the default shared preferences. Both submit and later dismiss the dialog first
 * and then call onComplete.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;

public class RateDialog extends Dialog implements View.OnClickListener {

    public interface onRateListener {
        void onComplete();
    }

    private ImageView s1;
    private ImageView s2;
    private ImageView s3;
    private ImageView s4;
    private ImageView s5;
    private ImageView ivSubmit;
    private LinearLayout starContainer;
    private ImageView ivLater;
    private final onRateListener listener;
    /**
     * Zero means no star has been chosen yet, and submit refuses to proceed while it stays zero.
     */
    private int rating;

    public RateDialog(@NonNull Context context, onRateListener listener) {
        super(context, R.style.Theme_Transparent);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        // With cancelling disabled, the only ways out are submit with a rating or later.
        setCancelable(false);

        starContainer = findViewById(R.id.starContainer);
        ivSubmit = findViewById(R.id.ivSubmit);
        ivLater = findViewById(R.id.ivLater);
        s1 = findViewById(R.id.s1);
        s2 = findViewById(R.id.s2);
        s3 = findViewById(R.id.s3);
        s4 = findViewById(R.id.s4);
        s5 = findViewById(R.id.s5);

        s1.setOnClickListener(this);
        s2.setOnClickListener(this);
        s3.setOnClickListener(this);
        s4.setOnClickListener(this);
        s5.setOnClickListener(this);
        ivSubmit.setOnClickListener(this);
        ivLater.setOnClickListener(this);
    }

    private void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the store in its own task and keeps it out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the market scheme, the same page is opened as a web URL in the
            // browser.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        }
    }

    private void openEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getContext().getString(R.string.email), null));
        String s = "";
        intent.putExtra(Intent.EXTRA_SUBJECT, s);
        intent.putExtra(Intent.EXTRA_TEXT, s);
        // Restricts the mail intent to one mail app package, and the chooser then shows it under
        // the "Send feedback" title.
        intent.setPackage("com.google.android.gm");
        getContext().startActivity(Intent.createChooser(intent, "Send feedback"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivSubmit) {
            if (rating == 0) {
                Toast.makeText(getContext(), "Please rate first to submit", Toast.LENGTH_SHORT).show();
            } else {
                // For example, a rating of 3 opens email and a rating of 4 opens the store.
                if (rating <= 3) {
                    openEmail();
                } else {
                    openPlayStore();
                }

                // The single bar evaluates both comparisons, which gives the same result here.
                // Only 4 or 5 saves the flag, so low ratings leave "rated" unset.
                if (rating == 4 | rating == 5) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("rated", true).apply();
                }
                // Dismissing before onComplete lets the listener run with the dialog already
                // closed.
                dismiss();
                if (listener != null) {
                    listener.onComplete();
                }
            }

        } else if (id == R.id.ivLater) {
            dismiss();
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            // This branch handles the star taps. Any other id gives 0, which clears every star and
            // the rating.
            int numRate = 0;
            if (id == R.id.s1) {
                numRate = 1;
            } else if (id == R.id.s2) {
                numRate = 2;
            } else if (id == R.id.s3) {
                numRate = 3;
            } else if (id == R.id.s4) {
                numRate = 4;
            } else if (id == R.id.s5) {
                numRate = 5;
            } else {
                numRate = 0;
            }
            updateRates(numRate);
        }
    }

    /**
     * For example, 3 fills s1 to s3 and empties s4 and s5. Since the highest rating is 5, the ==
     * test for s5 acts the same as >=.
     */
    private void updateRates(int numRate) {
        rating = numRate;
        s1.setImageResource(numRate >= 1 ? R.drawable.new_rate_press_star : R.drawable.new_rate_unpress_star);
        s2.setImageResource(numRate >= 2 ? R.drawable.new_rate_press_star : R.drawable.new_rate_unpress_star);
        s3.setImageResource(numRate >= 3 ? R.drawable.new_rate_press_star : R.drawable.new_rate_unpress_star);
        s4.setImageResource(numRate >= 4 ? R.drawable.new_rate_press_star : R.drawable.new_rate_unpress_star);
        s5.setImageResource(numRate == 5 ? R.drawable.new_rate_press_star : R.drawable.new_rate_unpress_star);
    }
}
