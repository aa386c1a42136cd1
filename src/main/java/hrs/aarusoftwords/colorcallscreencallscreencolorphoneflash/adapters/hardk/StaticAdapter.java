/*
 * Shows a fixed pair of bundled thumbnail images, onw at position 0 and two at position 1, and
 * forwards taps by position to an optional ItemClickListener.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters.hardk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.Help;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;

public class StaticAdapter extends RecyclerView.Adapter<StaticAdapter.MyViewHolder> {

    private final Context context;
    private ItemClickListener listener;

    public StaticAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.static_adapter_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Any position other than 0 gets the second drawable; since getItemCount is 2, only
        // positions 0 and 1 ever arrive.
        Drawable staticDrawable = position == 0 ? ContextCompat.getDrawable(context, R.drawable.onw) : ContextCompat.getDrawable(context, R.drawable.two);
        holder.ivStaticThumb.setImageDrawable(staticDrawable);
    }

    @Override
    public int getItemCount() {
        // Fixed at 2 to match the two drawables chosen in onBindViewHolder; a larger count would
        // repeat the second image.
        return 2;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivStaticThumb;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivStaticThumb = itemView.findViewById(R.id.ivStaticThumb);
            // Sized once per created holder, with the same figures AbstractAdapter uses for its
            // thumbnail card.
            Help.setSize(ivStaticThumb, 478, 606, false);

            itemView.setOnClickListener(v -> {
                // Read at click time; a tap is dropped when the holder has NO_POSITION during a
                // layout change or when no listener is set.
                int adapterPosition = getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(adapterPosition);
                }
            });
        }
    }

    /**
     * Receives 0 or 1, matching the image shown in the tapped row.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
