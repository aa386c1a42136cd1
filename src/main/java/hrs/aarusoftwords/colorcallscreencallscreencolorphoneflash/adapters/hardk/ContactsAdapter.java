/*
 * Shows contacts in a RecyclerView, binding each ContactsModel's name and number into a row, and
 * reports row taps by position to a listener the caller registers with setListener.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters.hardk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.model.ContactsModel;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {

    private final Activity activity;
    private final ArrayList<ContactsModel> mList;
    /**
     * Optional; taps are dropped while it is null, so it may be set before or after the list is
     * shown.
     */
    private ContactsAdapterListener listener;

    public ContactsAdapter(Activity activity, ArrayList<ContactsModel> mList) {
        this.activity = activity;
        this.mList = mList;
    }

    public void setListener(ContactsAdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_contacts, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ContactsModel contactsModel = mList.get(position);
        holder.tvContactName.setText(contactsModel.getName());
        holder.tvContactNumber.setText(contactsModel.getNumber());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Inner rather than static, so the click handler reads the adapter's listener at tap time, not
     * when the holder was created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvContactName;
        private final TextView tvContactNumber;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvContactName = itemView.findViewById(R.id.tvContactName);
            tvContactNumber = itemView.findViewById(R.id.tvContactNumber);

            itemView.setOnClickListener(v -> {
                // Read at click time, so a tap during a pending layout change yields NO_POSITION
                // and is dropped instead of reporting a stale row.
                int adapterPosition = getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(adapterPosition);
                }
            });
        }
    }

    /**
     * Receives only the adapter position, an index into the list passed to the constructor.
     */
    public interface ContactsAdapterListener {
        void onItemClick(int position);
    }
}
