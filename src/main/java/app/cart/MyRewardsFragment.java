/*
 * Shows the signed-in user's reward campaigns and a cart badge. With no stored user token it opens
 * the sign-in screen tagged with the rewards tab. Otherwise it shows a loading layout and runs a
 * RewardsFetchTask, whose callback picks the content, empty or error state. Campaigns are prepared
 * by RewardsHelper and bound to a RecyclerView adapter. Both that adapter's cart-update callback
 * and onResume refresh the floating cart button and its item count.
 */
package app.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.applova.clermont.app.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.rest.response.RewardsResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.Rewards.RewardsHelper;

import app.binding.BaseRewardsBinding;
import app.rewards.adapter.CartUpdateListener;
import app.rewards.adapter.RewardsCampaignAdapter;
import app.util.AppPreferences;
import app.util.OrderConfigKey;
import app.util.OrderHeadConfigHelper;
import app.checkout.TaskCallback;
import app.task.RewardsFetchTask;

public class MyRewardsFragment extends Fragment {
    BaseRewardsBinding binding;
    String authToken;
    /**
     * Fallback symbol only. onCreateView replaces it with the stored business currency before any
     * adapter is built.
     */
    String currencySymbol = "$";
    private OrderHeadConfigHelper featureChecker = new OrderHeadConfigHelper();
    /**
     * These belong to this instance, so the badge updates touch the views it inflated.
     */
    private FloatingActionButton cartFab;
    private TextView cartCount;


    public static MyRewardsFragment newInstance() {
        MyRewardsFragment fragment = new MyRewardsFragment();
        return fragment;
    }

    /**
     * Passes the rewards tab name under the sign-in extra key, which marks this fragment as the
     * origin of the request.
     */
    private void openSignIn() {
        Intent signInIntent = new Intent(getActivity(), SignInActivity.class);
        signInIntent.putExtra("SIGN_IN_ACTIVITY_FRAG_INTENT", AppPreferences.NavigationTab.MY_REWARDS.toString());
        startActivity(signInIntent);
    }

    /**
     * Converts the response into the list the campaign adapter expects and installs a new adapter,
     * so each call replaces what the list showed before. The listener lets cart changes made from
     * a campaign update this fragment's badge at once instead of at the next onResume.
     */
    private void showRewards(RecyclerView rewardsPager, RewardsResponse response) {

        RewardsHelper rewardsHelper = new RewardsHelper(getActivity());

        RewardsCampaignAdapter adapter= new RewardsCampaignAdapter(
                rewardsHelper.prepRewardsResponseForViewPagerList(response),
                getActivity(),
                currencySymbol,
                new CartUpdateListener() {
                    @Override
                    public void onCartUpdated() {
                        refreshCartBadge();
                    }
                }
        );

        rewardsPager.setAdapter(adapter);

    }

    /**
     * Does nothing while cartFab is still null, that is, before onCreateView has looked up the
     * views. With 3 items in the cart the button shows and the label reads "3". With 0 items both
     * the button and the label are hidden.
     */
    private void refreshCartBadge(){
        if (cartFab != null) {

            int itemCount = CartHelper.getItemCount(getContext());
            if(itemCount == 0){
                cartFab.setVisibility(View.GONE);
                cartCount.setVisibility(View.GONE);
            }else{
                cartFab.setVisibility(View.VISIBLE);
                cartCount.setText(String.valueOf(itemCount));
                cartCount.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currencySymbol = AppPreferences.getBusinessCurrencySymbol(getContext());
        binding = DataBindingUtil.inflate(inflater, R.layout.my_rewards_main_view, container, false);

        authToken = AppPreferences.getUserToken(getActivity());

        // An empty token means no signed-in user, so no fetch starts and sign-in opens instead.
        // The cart button below is wired in both cases.
        if (!authToken.isEmpty()) {
            // Content stays hidden and the loading layout stays visible until the fetch callback
            // decides which state to show.
            binding.contentLayout.setVisibility(View.GONE);
            binding.fetchingRewardsLayout.setVisibility(View.VISIBLE);

            // The manual rewards section appears only when the business info has the manual/auto
            // sync order setting enabled.
            if(featureChecker.isConfigEnabled(OrderConfigKey.REWARDS_MANUAL_AUTO_SYNC_ENABLED, BusinessHelper.getBusinessInfo(getActivity()))) {
                binding.manualRewardsAdding.setVisibility(View.VISIBLE);
            }else{
                binding.manualRewardsAdding.setVisibility(View.GONE);
            }

            binding.forgotRewardRedeemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).openPreOrderFragment();
                }
            });


            TaskCallback callback = new TaskCallback() {
                @Override
                public void onTaskCompleted(Object response) {
                    // Anything that is not a RewardsResponse, including null, is handled as a
                    // failure. The spinner inside the loading layout is swapped for an error image
                    // and text, and that layout stays on screen.
                    if( response instanceof RewardsResponse){
                        RewardsResponse rewardsResponse = (RewardsResponse) response;
                        // A response with zero campaigns shows the empty layout rather than an
                        // empty list.
                        if(rewardsResponse.getCampaigns().size()>0){
                            binding.contentLayout.setVisibility(View.VISIBLE);
                            binding.fetchingRewardsLayout.setVisibility(View.GONE);

                            showRewards(binding.rewardsViewpagerRecyclerView, rewardsResponse);

                        }else{
                            binding.emptyRewardsLayout.setVisibility(View.VISIBLE);
                            binding.fetchingRewardsLayout.setVisibility(View.GONE);
                        }
                    }else{
                        binding.progressCircle.setVisibility(View.GONE);
                        binding.messageImage.setVisibility(View.VISIBLE);
                        binding.messageMainText.setText("Oops! There was a problem while fetching your rewards.");
                        binding.messageSubText.setText("Please try again in while");
                    }
                }
            };
            // Requests rewards for the preferred store with the user token. Results arrive only
            // through the callback above.
            new RewardsFetchTask(getActivity(), AppPreferences.getPreferredStore(getActivity()), authToken, callback).execute("");

        } else {
            openSignIn();
        }

        // Looked up from the inflated root after the token branch, so the badge exists whether or
        // not the user is signed in. Tapping it asks MainActivity to show purchase history.
        cartFab = binding.getRoot().findViewById(R.id.cartActionFab);
        cartCount = binding.getRoot().findViewById(R.id.cartItemCount);

        cartFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showPurchaseHistoryFragment();
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.title_my_rewards);
        // Runs on every resume so that cart changes made on other screens show up here.
        refreshCartBadge();
    }
}
