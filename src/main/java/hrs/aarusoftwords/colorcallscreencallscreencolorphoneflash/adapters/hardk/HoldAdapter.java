/*
 * Lists the telecom calls held by a CallActivity, showing each contact name. The active call also
 * shows its elapsed time from CallCounter.mapCounterMillis, while every other row reads HOLD in
 * the dimmer white_50 colour. Tapping a different row makes it CallActivity.currentCall, calls
 * unhold on it and rebinds the whole list so the active styling moves with it.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters.hardk;

import android.telecom.Call;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.activity.CallActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.handler.CallCounter;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.ui.UI;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HoldAdapter extends RecyclerView.Adapter<HoldAdapter.MyViewHolder> {

    private final ArrayList<Call> mList;
    private final CallActivity activity;

    public HoldAdapter(CallActivity activity, ArrayList<Call> mList) {
        this.activity = activity;
        this.mList = mList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.hold_call_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Call call = mList.get(position);
        // Compared by identity with the static currentCall, so the same Call object must be stored
        // in both places.
        boolean isCurrentCall = CallActivity.currentCall == call;
        String number = activity.getNumber(call);
        // Defaults to 0, so an active call with no counter entry yet shows 00:00.
        long counterMilliSeconds = 0;
        // containsKey is checked first because get returns null for a missing key, and unboxing
        // that null into a long would throw.
        if (hasCounterMapKey(number)) {
            counterMilliSeconds = CallCounter.mapCounterMillis.get(number);
        }
        holder.tvPrimary.setText(UI.getContactName(activity, number));
        holder.tvSecondary.setText(isCurrentCall ? getTimeInMinSecFormat(counterMilliSeconds) : "HOLD");
        holder.tvPrimary.setTextColor(isCurrentCall ? ContextCompat.getColor(activity, R.color.white) : ContextCompat.getColor(activity, R.color.white_50));
        holder.tvSecondary.setTextColor(isCurrentCall ? ContextCompat.getColor(activity, R.color.white) : ContextCompat.getColor(activity, R.color.white_50));
    }

    /**
     * Minutes are total minutes and seconds are the remainder: 125000 ms gives 2 minutes and 125 -
     * 120 = 5 seconds, printed as 02:05. There is no hour field, so 3725000 ms prints as 62:05.
     * Locale.ENGLISH keeps the digits ASCII.
     */
    public String getTimeInMinSecFormat(long millis) {
        return String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvPrimary;
        private final TextView tvSecondary;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPrimary = itemView.findViewById(R.id.tvPrimary);
            tvSecondary = itemView.findViewById(R.id.tvSecondary);

            itemView.setOnClickListener(v -> {
                int adapterPosition = getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    Call call = mList.get(adapterPosition);
                    // Tapping the row that is already current does nothing. Otherwise only the
                    // tapped call is unheld; this handler leaves the previous current call as it
                    // is.
                    if (call != CallActivity.currentCall) {
                        CallActivity.currentCall = call;
                        CallActivity.currentCall.unhold();
                        // Rebinds every row because two rows change styling: the old current call
                        // and the new one.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Looks up the shared static map, keyed by the number string that getNumber returns.
     */
    public boolean hasCounterMapKey(String key) {
        return CallCounter.mapCounterMillis.containsKey(key);
    }
}
