package app.rewards.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.rewards.RewardCartItem;
import io.jalrivik.basic.util.helper.dao.rewards.RewardItemForFlatMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists every unit of a stamp card's reward (after flattening), each with its caption and its
 * product choices, one pick per unit. After each pick the listener gets the picks made so far, in
 * unit order; the redeem flow needs one for every unit.
 */
public class RewardsListAdapter extends RecyclerView.Adapter<RewardsListAdapter.RewardUnitViewHolder> {

    private final ArrayList<RewardItemForFlatMap> rewardItems;
    private final Context context;
    private final RewardsSelectedListener listener;
    private final String cartSource;
    /**
     * Per unit, the picked choice's index in its option list, or -1 while nothing is picked.
     */
    private final int[] pickedOptions;
    private final RewardCartItem[] picks;

    public RewardsListAdapter(ArrayList<RewardItemForFlatMap> rewardItems, Context context, RewardsSelectedListener listener, String cartSource) {
        this.rewardItems = rewardItems;
        this.context = context;
        this.listener = listener;
        this.cartSource = cartSource;
        this.pickedOptions = new int[rewardItems.size()];
        Arrays.fill(pickedOptions, -1);
        this.picks = new RewardCartItem[rewardItems.size()];
    }

    @Override
    public RewardUnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.reward_unit_selection_item, parent, false);
        return new RewardUnitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RewardUnitViewHolder holder, int position) {
        final RewardItemForFlatMap rewardItem = rewardItems.get(position);
        final List<RewardProductOption> options = RewardProductOption.optionsOf(rewardItem.getProducts());

        holder.caption.setText(rewardItem.getCaption());

        // A recycled row still holds the buttons and listener of its earlier unit. The listener is
        // removed first so that rebuilding and restoring the pick report nothing.
        holder.optionsGroup.setOnCheckedChangeListener(null);
        holder.optionsGroup.clearCheck();
        holder.optionsGroup.removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setTag(i);
            button.setText(options.get(i).label());
            holder.optionsGroup.addView(button);
            if (pickedOptions[position] == i) {
                button.setChecked(true);
            }
        }

        holder.optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int unit = holder.getAdapterPosition();
                View checked = group.findViewById(checkedId);
                if (unit == RecyclerView.NO_POSITION || checked == null) {
                    return;
                }
                int optionIndex = (Integer) checked.getTag();
                pickedOptions[unit] = optionIndex;
                picks[unit] = options.get(optionIndex).toRewardCartItem(rewardItem.getGroupId(), rewardItem.getRewardItemId(), cartSource);
                listener.onRewardsSelected(selectedRewards());
            }
        });
    }

    /**
     * The picks made so far, in unit order, leaving out units without a pick.
     */
    private ArrayList<RewardCartItem> selectedRewards() {
        ArrayList<RewardCartItem> selected = new ArrayList<>();
        for (RewardCartItem pick : picks) {
            if (pick != null) {
                selected.add(pick);
            }
        }
        return selected;
    }

    @Override
    public int getItemCount() {
        return rewardItems.size();
    }

    class RewardUnitViewHolder extends RecyclerView.ViewHolder {
        TextView caption;
        RadioGroup optionsGroup;

        RewardUnitViewHolder(View view) {
            super(view);
            caption = view.findViewById(R.id.rewardUnitCaption);
            optionsGroup = view.findViewById(R.id.rewardUnitOptions);
        }
    }
}
