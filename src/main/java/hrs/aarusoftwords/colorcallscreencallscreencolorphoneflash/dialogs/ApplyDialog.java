/*
 * Transparent-themed confirmation dialog with apply and cancel images. Apply notifies the optional
 * listener and then dismisses; cancel only dismisses. The setters return the dialog, so they can
 * be chained before show.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;

public class ApplyDialog extends Dialog implements View.OnClickListener {

    private ApplyListener listener;

    public ApplyDialog(@NonNull Context context) {
        super(context, R.style.Theme_Transparent);
    }

    public ApplyDialog setListener(ApplyListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Controls whether back or an outside tap can close the dialog without either button.
     */
    public ApplyDialog cancelable(boolean isCancelable) {
        setCancelable(isCancelable);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_dialog);
        // The views exist only after setContentView, so listeners are attached here, not in the
        // constructor.
        initUI();
    }

    private void initUI() {
        ImageView ivYes = findViewById(R.id.ivApply);
        ImageView ivNo = findViewById(R.id.ivCancel);
        ivYes.setOnClickListener(this);
        ivNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivApply) {
            // The listener is optional; apply still dismisses when none is set.
            if (listener != null) {
                listener.onApply();
            }
            dismiss();
        } else if (id == R.id.ivCancel) {
            dismiss();
        }
    }

    public interface ApplyListener {
        void onApply();
    }
}
