/*
 * Builds its rows once from the products with RewardProductOption.optionsOf and keeps one selected
 * position for the whole list. Each bind draws the option's label and sets the radio from that
 * position. A tap moves the position, redraws the old and new rows, and hands the listener a new
 * RewardCartItem built with this adapter's group, reward item id and cart source.
 */
package app.rewards.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.response.ProductDetailResponse;

import java.util.List;

/**
 * Lists the products of one reward unit (with their variants) for a single choice. A tap marks the
 * row and hands the pick, as a RewardCartItem of the unit's group, to the listener; a later tap
 * replaces it.
 */
public class RewardProductAdapter extends RecyclerView.Adapter<RewardProductAdapter.OptionViewHolder> {

    private final int groupId;
    private final String rewardItemId;
    private final List<RewardProductOption> options;
    private final Context context;
    private final RewardProductSelectedListener listener;
    private final String cartSource;
    /**
     * NO_POSITION until the first tap. Only the index is kept, so recycled rows get their mark
     * from it on rebind.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public RewardProductAdapter(int groupId, String rewardItemId, List<ProductDetailResponse> products, Context context,
                                RewardProductSelectedListener listener, String cartSource) {
        this.groupId = groupId;
        this.rewardItemId = rewardItemId;
        // Row positions index into this list.
        this.options = RewardProductOption.optionsOf(products);
        this.context = context;
        this.listener = listener;
        this.cartSource = cartSource;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.reward_product_option_item, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OptionViewHolder holder, int position) {
        final RewardProductOption option = options.get(position);
        holder.name.setText(option.label());
        // Set on every bind because a recycled view may still show an earlier row's check.
        holder.radio.setChecked(position == selectedPosition);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's current position is read at tap time; NO_POSITION means the row is
                // not in the list anymore, so the tap is ignored.
                int clicked = holder.getAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                // Only one row is marked: the earlier pick is redrawn unmarked.
                int previous = selectedPosition;
                selectedPosition = clicked;
                if (previous != RecyclerView.NO_POSITION) {
                    // E.g. picking row 2, then row 5: previous is 2, the position becomes 5, and
                    // both rows are redrawn so that only row 5 shows checked.
                    notifyItemChanged(previous);
                }
                notifyItemChanged(clicked);
                // Each tap builds a new item with a count of 1, which replaces the earlier pick.
                listener.onRewardProductSelected(option.toRewardCartItem(groupId, rewardItemId, cartSource));
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootView;
        RadioButton radio;
        TextView name;

        OptionViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.rewardOptionRoot);
            radio = view.findViewById(R.id.rewardOptionRadio);
            name = view.findViewById(R.id.rewardOptionName);
        }
    }
}
