/*
 * Shows one row per campaign, each row holding a horizontally swiped pager of stamp cards built
 * from the campaign's swiper object. On bind, a fresh stamp card pager adapter is attached to the
 * row's pager, and a tab indicator is linked only when there is more than one card. When a row is
 * recycled, its visible card index is stored by adapter position and reapplied on the next bind of
 * that position. The same listener and campaign key are handed to every stamp card pager adapter.
 */
package app.rewards.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.util.helper.dao.RewardsViewPagerListView;
import io.jalrivik.basic.util.helper.dao.rewards.CampaignViewSwiper;

import java.util.HashMap;

import transformers.StampCardPageTransformer;

public class RewardsCampaignAdapter extends RecyclerView.Adapter<RewardsCampaignAdapter.CampaignPagerViewHolder> {

    RewardsViewPagerListView rewardsListView;
    Context context;
    private String campaignKey;

    /**
     * Maps a row's adapter position to the stamp card index last shown there; it is filled in
     * onViewRecycled and read in bindStampCards.
     */
    private HashMap<Integer, Integer> stampPositions = new HashMap<>();

    private CartUpdateListener stampCardListener;

    public RewardsCampaignAdapter(RewardsViewPagerListView rewardsListView, Context context, String campaignKey, CartUpdateListener stampCardListener) {
        this.rewardsListView = rewardsListView;
        this.context = context;
        this.campaignKey = campaignKey;
        this.stampCardListener = stampCardListener;
    }

    /**
     * Rebuilds the row's pager on every bind, so without the saved index the pager would fall back
     * to its first card.
     */
    private void bindStampCards(CampaignViewSwiper swiper, CampaignPagerViewHolder campaignPagerVH, int position) {


        StampCardPagerAdapter stampCardPagerAdapter = new StampCardPagerAdapter(stampCardListener, swiper.getStampCardViews(), this.context, campaignKey);

        // The true argument draws pages in reverse order, which lets the transformer layer later
        // cards beneath earlier ones while swiping.
        campaignPagerVH.viewPager.setPageTransformer(true, new StampCardPageTransformer());

        campaignPagerVH.viewPager.setAdapter(stampCardPagerAdapter);

        // A single card gets no indicator, and the tab layout is left as inflated; autoRefresh
        // keeps the dots in step if the pager adapter's data changes.
        if (stampCardPagerAdapter.getCount() > 1) {
            campaignPagerVH.tabLayout.setupWithViewPager(campaignPagerVH.viewPager, true);
        }

        // Runs after setAdapter so the pager has pages to select; for example, a stored value of 2
        // for position 0 reopens that row on its third card.
        if (stampPositions.containsKey(position)) {
            campaignPagerVH.viewPager.setCurrentItem(stampPositions.get(position));
        }
    }

    @Override
    public void onBindViewHolder(CampaignPagerViewHolder holder, int position) {
        // Assumes every entry in the campaign view list is a CampaignViewSwiper, and a different
        // type fails the cast.
        CampaignViewSwiper swiper = (CampaignViewSwiper) rewardsListView.getCampaignViews().get(position);

        bindStampCards(swiper, holder, position);
    }

    @Override
    public CampaignPagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View campaignView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_rewards_list_view_item, parent, false);

        CampaignPagerViewHolder campaignViewHolder = new CampaignPagerViewHolder(campaignView);

        return campaignViewHolder;
    }

    @Override
    public void onViewRecycled(CampaignPagerViewHolder holder) {
        // Remember the shown stamp card so it can be restored when the row is bound again
        stampPositions.put(holder.getAdapterPosition(), holder.viewPager.getCurrentItem());
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Reads the list size on each call, so the row count follows the current contents of the
        // campaign view list.
        return rewardsListView.getCampaignViews().size();
    }

    /**
     * Caches the pager and its indicator once per inflated row, so binding does no view lookups.
     */
    public class CampaignPagerViewHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        TabLayout tabLayout;

        public CampaignPagerViewHolder(View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.rewardsStatCardViewPager);
            tabLayout = itemView.findViewById(R.id.indicator);
        }
    }
}
