/*
 * Shows the customer's rewards screen: either the points balance and the list of available
 * rewards, or an enrollment form with a consent checkbox. A non-empty user token in onCreateView
 * starts a points request, and CustomerPointsObserver then branches on the enrollment flag stored
 * in preferences. Enrolled customers see their balance, and a rewards-list request follows whose
 * observer builds the list adapter. Others see the enrollment form, whose button requests customer
 * creation; on success that observer fetches points again and saves the enrollment. Every request
 * runs on a background scheduler, is delivered on the main thread and registers its disposable in
 * one container, which is cleared when the view is destroyed.
 */
package app.cart;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ui.adapter.RewardsAdapter;

import app.data.source.SessionManager;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.rest.response.AcceptRewardTermsResponse;
import io.jalrivik.basic.rest.response.CustomerPointsResponse;
import io.jalrivik.basic.rest.response.RewardsCustomerCreationResponse;
import io.jalrivik.basic.rest.response.RewardsListResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;

import app.util.AppPreferences;
import app.util.OrderHeadConfigHelper;

import app.di.RewardsFragmentComponent;

import app.binding.RewardsBaseBinding;

import app.service.RewardsService;

import app.scheduling.SchedulerProvider;

import com.annimon.stream.Optional;

import java.text.NumberFormat;
import java.util.Locale;

import javax.inject.Inject;

import app.observer.ResponseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RewardsV2Fragment extends Fragment {

    /**
     * These hold the cart views of this fragment's current view.
     */
    private FloatingActionButton cartFab;
    private TextView cartItemCountView;
    /**
     * Filled by the component built in onAttach; it must be set before onCreateView, which can
     * start the first points request.
     */
    @Inject
    RewardsService rewardsService;

    /**
     * Set in onCreateView; every response observer writes to its views, so they depend on the view
     * still existing.
     */
    RewardsBaseBinding binding;

    private RewardsFragmentComponent component;

    private RecyclerView rewardsRecyclerView;

    /**
     * The stored user token; an empty value skips the points request and leaves the layouts in
     * their inflated state.
     */
    String customerId;

    /**
     * Written from the points response just before the rewards list is requested, so
     * RewardsListObserver can hand the balance to the adapter.
     */
    private int availablePoints;

    /**
     * Holds the requests of the current view; onDestroyView clears it, and the container stays
     * usable for the next view.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Replaced with the business's symbol each time the view is created.
     */
    String currencySymbol = "$";

    /**
     * Created in onCreateView and used only by saveRewardsEnrollment to persist the enrollment
     * flag.
     */
    private SessionManager sessionManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context must be an JalrivikApp. A new rewards component is built and
        // injected on each attach.
        JalrivikApp app = (JalrivikApp) context.getApplicationContext();
        // A fresh component is created on every attach, so each attach injects a new
        // RewardsService.
        component = app.appComponent.sessionInjector().build();
        component.inject(this);
    }

    public static RewardsV2Fragment newInstance(){
        return new RewardsV2Fragment();
    }

    private OrderHeadConfigHelper rewardsState = new OrderHeadConfigHelper();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Enabled before super.onCreate so vector drawables from resources can be loaded through
        // the compat path when views are inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        currencySymbol = AppPreferences.getBusinessCurrencySymbol(getContext());
        binding = DataBindingUtil.inflate(inflater,R.layout.rewards_v2_main_view,container,false);
        customerId = AppPreferences.getUserToken(getActivity());
        // A signed-in customer first sees only the fetching indicator; both points layouts stay
        // hidden until the response decides which one applies.
        if (!customerId.isEmpty()) {
            binding.fivestarsPointsLayout.setVisibility(View.GONE);
            binding.pointsLayout.setVisibility(View.GONE);
            binding.fetchingRewardsLayout.setVisibility(View.VISIBLE);
            fetchCustomerPoints();
        }

        cartFab = binding.getRoot().findViewById(R.id.cartActionFab);
        cartItemCountView = binding.getRoot().findViewById(R.id.cartItemCount);
        cartFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be MainActivity; the cart button opens
                // its purchase history screen.
                MainActivity activity = (MainActivity) getActivity();
                activity.showPurchaseHistoryFragment();
            }
        });

        // Initial enrollment state: the button is visible and its progress indicator hidden; the
        // button's click handler is attached only once the points response shows the customer
        // isn't enrolled.
        binding.fivestarsLoading.setVisibility(View.GONE);
        binding.enrollNowButton.setVisibility(View.VISIBLE);

        // Ties the enroll button to consent: unchecking disables it again.
        binding.consentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                binding.enrollNowButton.setEnabled(isChecked);
            }
        });

        sessionManager = new SessionManager(getActivity());
        return binding.getRoot();
    }

    /**
     * Called from onCreateView and again after a successful enrollment; CustomerPointsObserver
     * adds the subscription to the disposables and handles the result on the main thread.
     */
    private void fetchCustomerPoints() {
        rewardsService.getCustomerPoints()
                .subscribeOn(SchedulerProvider.getThirdScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomerPointsObserver());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the storefront's rewards tab name when it is present and non-empty, otherwise the
        // default title string.
        if (BusinessHelper.StoreFrontConfigs.getRewardsTabName(getActivity()).isPresent() &&
                !BusinessHelper.StoreFrontConfigs.getRewardsTabName(getActivity()).get().isEmpty()) {
            getActivity().setTitle(BusinessHelper.StoreFrontConfigs.getRewardsTabName(getActivity()).get());
        } else {
            getActivity().setTitle(R.string.title_my_rewards);
        }

        // set the cart icon
        if (cartFab != null) {
            final int itemCount = CartHelper.getItemCount(getContext());
            // An empty cart hides both the button and its count; with 3 items the button shows and
            // the badge reads "3".
            if (itemCount == 0) {
                cartFab.setVisibility(View.GONE);
                cartItemCountView.setVisibility(View.GONE);
            } else {
                cartFab.setVisibility(View.VISIBLE);
                cartItemCountView.setText(String.valueOf(itemCount));
                cartItemCountView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing disposes pending requests, so no observer touches the binding of a view that no
        // longer exists.
        disposables.clear();
        cartFab = null;
        cartItemCountView = null;
        super.onDestroyView();
    }

    /**
     * Pairs clickableTexts[i] with clss[i] by index, so both arrays need the same length. Each
     * span covers the first occurrence of its text: in "Agree to Terms", "Terms" starts at 9, so
     * the span covers 9 to 14. LinkMovementMethod is what lets the text view deliver clicks to the
     * spans.
     */
    public void setClickableSpans(String text, TextView tv, String[] clickableTexts, ClickableSpan[] clss) {
        SpannableString ss = new SpannableString(text);
        int start = -1;
        for(int i = 0; i < clickableTexts.length; i++){
            ClickableSpan cls = clss[i];
            String clickableText = clickableTexts[i];
            start = text.indexOf(clickableText);
            ss.setSpan(cls, start, start+clickableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv.setHighlightColor(getResources().getColor(R.color.theme_main_color));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(ss, TextView.BufferType.SPANNABLE);
    }

    /**
     * Opens a dialog with a web view showing the page at termsUrl. A loading layout is shown until
     * the first page finishes, and then it is swapped for the web view.
     */
    public void showTermsDialog(View view, String termsUrl, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView= inflater.inflate(R.layout.activity_fivestars_term_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog =  builder.create();
        WebView urlWebView = (WebView) dialogView.findViewById(R.id.urlFivestarsWebView);
        ImageView dialogCloseBtn = dialogView.findViewById(R.id.dialogCloseBtn);
        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        dialogTitle.setText(title);
        dialogCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final LinearLayout loadingLayout = dialogView.findViewById(R.id.fivestarsLoading);
        final LinearLayout webViewLayout = dialogView.findViewById(R.id.fivetstarWebView);

        loadingLayout.setVisibility(View.VISIBLE);
        webViewLayout.setVisibility(View.GONE);

        urlWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(RewardsV2Fragment.class.getSimpleName(), "Finished loading URL: " + url);
                loadingLayout.setVisibility(View.GONE);
                webViewLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links followed inside the page load in the same web view rather than leaving the
                // dialog; returning true marks the navigation as handled here.
                view.loadUrl(url);
                return true;
            }
        });
        urlWebView.loadUrl(termsUrl);
        // Zero spacing removes the dialog's default padding around the custom layout.
        dialog.setView(dialogView,0,0,0,0);
        dialog.show();
    }

    /**
     * Copies only the enrolled flag into the stored session account and saves it back.
     */
    public void saveRewardsEnrollment(AcceptRewardTermsResponse acceptRewardTermsResponse) {
        final SessionAccount sessionAccount = sessionManager.getSessionAccount();
        sessionAccount.setEnrolledForRewards(acceptRewardTermsResponse.isEnrolledForRewards());
        sessionManager.saveSessionAccount(sessionAccount);
    }

    /**
     * Decides between the enrolled screen and the enrollment form; on error it swaps the fetching
     * indicator for the error view.
     */
    private final class CustomerPointsObserver implements ResponseObserver<CustomerPointsResponse> {

        @Override
        public void onError(Throwable e) {
            Log.e(RewardsV2Fragment.class.getSimpleName(), "An error occurred while creating a customer", e);
            binding.fetchingRewardsLayout.setVisibility(View.GONE);
            binding.errorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onSuccess(@NonNull CustomerPointsResponse response) {
            //check if user is enrolled for rewards
            if (AppPreferences.getUserAccountDetails(getContext()) != null &&
                    AppPreferences.getUserAccountDetails(getContext()).isEnrolledForRewards()) {
                final Optional<String> rewardsProviderName = BusinessHelper.getRewardsProviderName(getContext());
                // Formats points with the device locale's grouping; for example, 12500 becomes
                // "12,500" in a US English locale.
                final NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
                // A provider name matching the fixed name, ignoring case, gets its own points
                // layout; any other or absent name uses the generic one.
                if (rewardsProviderName.isPresent() && !rewardsProviderName.isEmpty() && rewardsProviderName.get().equalsIgnoreCase("fivestars")) {
                    //fivestars integration
                    binding.fetchingRewardsLayout.setVisibility(View.GONE);
                    binding.fivestarsPointsLayout.setVisibility(View.VISIBLE);
                    final String fivestarsPointsText = String.format(getActivity().getResources().getString(R.string.rewards_page_fivestars_accumulated_points_label_text),
                            String.valueOf(nf.format(response.getAvailablePoints())));
                    // The string resources can carry markup, so the formatted text is parsed as
                    // HTML before display.
                    binding.fivestarsPointsText.setText(Html.fromHtml(fivestarsPointsText));
                }else {
                    binding.fetchingRewardsLayout.setVisibility(View.GONE);
                    binding.pointsLayout.setVisibility(View.VISIBLE);
                    final String pointsText = String.format(getActivity().getResources().getString(R.string.rewards_page_accumulated_points_value_label_text),
                            String.valueOf(nf.format(response.getAvailablePoints())));
                    binding.pointsText.setText(Html.fromHtml(pointsText));
                }

                availablePoints = response.getAvailablePoints();

                // The list's loading indicator stays visible until RewardsListObserver hides it on
                // success or error.
                binding.loadingRewardsList.setVisibility(View.VISIBLE);
                rewardsService.getRewardsList()
                        .subscribeOn(SchedulerProvider.getThirdScheduler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RewardsListObserver());
            }else {
                binding.fetchingRewardsLayout.setVisibility(View.GONE);
                binding.enrollNowLayout.setVisibility(View.VISIBLE);
                final Optional<String> rewardsProviderName = BusinessHelper.getRewardsProviderName(getContext());
                // For the matching provider, the terms layout with the consent checkbox is shown
                // and the button follows the checkbox; other providers get the button enabled
                // right away.
                if (rewardsProviderName.isPresent() && !rewardsProviderName.isEmpty() && rewardsProviderName.get().equalsIgnoreCase("fivestars")) {
                    //fivestars integration
                    binding.fivestarsTermsLayout.setVisibility(View.VISIBLE);
                }else {
                    binding.enrollNowButton.setEnabled(true);
                }
                // Both spans open the terms dialog on click. Their link color turns darker while
                // the consent text is pressed, and no underline is drawn.
                final ClickableSpan clickableFivestarsTermsSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        showTermsDialog(getView(), "https://www.fivestars.com/legal/", getResources().getString(R.string.rewards_fivestars_term_dialog_title));
                    }
                    @Override
                    public void updateDrawState(TextPaint ds){
                        super.updateDrawState(ds);
                        if(binding.rewardsConsentSelectionText.isPressed()){
                            ds.setColor(getResources().getColor(R.color.theme_main_color_dark));
                        }else {
                            ds.setColor(getResources().getColor(R.color.theme_main_color));
                        }
                        ds.setUnderlineText(false);
                    }
                };
                final ClickableSpan clickableFivestarsPrivacySpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        showTermsDialog(getView(), "https://www.fivestars.com/privacy/", getResources().getString(R.string.rewards_fivestars_privacy_dialog_title));
                    }
                    @Override
                    public void updateDrawState(TextPaint ds){
                        super.updateDrawState(ds);
                        if(binding.rewardsConsentSelectionText.isPressed()){
                            ds.setColor(getResources().getColor(R.color.theme_main_color_dark));
                        }else {
                            ds.setColor(getResources().getColor(R.color.theme_main_color));
                        }
                        ds.setUnderlineText(false);
                    }
                };

                // The literal texts "Terms" and "Privacy Policy" must appear in the agreement
                // string, since the span positions are found by searching for them.
                setClickableSpans(getString(R.string.signup_fivestars_rewards_agreement_display_text), binding.rewardsConsentSelectionText, new String[]{"Terms", "Privacy Policy"},  new ClickableSpan[]{clickableFivestarsTermsSpan, clickableFivestarsPrivacySpan});

                // A click swaps the button for its progress indicator, then requests creation of
                // the rewards customer.
                binding.enrollNowButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        binding.enrollNowButton.setVisibility(View.GONE);
                        binding.fivestarsLoading.setVisibility(View.VISIBLE);
                        binding.fivestarsLoading.setEnabled(false);
                        rewardsService.createCustomer()
                                .subscribeOn(SchedulerProvider.getThirdScheduler())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new CustomerCreationObserver());
                    }
                });
            }
        }
    }

    /**
     * Handles the enrollment request. Success returns the screen to fetching, requests points
     * again and records the enrollment locally. Failure, or a response not marked successful,
     * shows a message and restores the enroll button.
     */
    private final class CustomerCreationObserver implements ResponseObserver<RewardsCustomerCreationResponse> {
        @Override
        public void onError(Throwable e) {
            Log.e(RewardsV2Fragment.class.getSimpleName(), "An error occurred while creating a customer", e);
            AppPreferences.showLongMessage("Opps Something went wrong while creating a customer", getActivity());
            binding.fivestarsLoading.setVisibility(View.GONE);
            binding.enrollNowButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onSuccess(@NonNull RewardsCustomerCreationResponse response) {
            if (response.isSuccess()) {
                binding.fetchingRewardsLayout.setVisibility(View.VISIBLE);
                binding.enrollNowLayout.setVisibility(View.GONE);
                fetchCustomerPoints();
                // The enrolled flag is saved right after the points request is subscribed, before
                // its response can be delivered on the main thread.
                final AcceptRewardTermsResponse acceptRewardTermsResponse = new AcceptRewardTermsResponse();
                acceptRewardTermsResponse.setEnrolledForRewards(true);
                saveRewardsEnrollment(acceptRewardTermsResponse);
            }else {
                AppPreferences.showLongMessage(response.getErrorMessage(), getActivity());
                binding.fivestarsLoading.setVisibility(View.GONE);
                binding.enrollNowButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the rewards list; on error it shows a message and hides only the list's loading
     * indicator.
     */
    private final class RewardsListObserver implements ResponseObserver<RewardsListResponse> {
        @Override
        public void onError(Throwable e) {
            AppPreferences.showLongMessage("Something went wrong while retrieving available rewards", getActivity());
            binding.loadingRewardsList.setVisibility(View.GONE);
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onSuccess(@NonNull RewardsListResponse response) {
            binding.loadingRewardsList.setVisibility(View.GONE);
            // A response with an empty list shows the no-rewards layout instead of the list.
            if (response != null && !response.getRewardsList().isEmpty()) {
                rewardsRecyclerView = binding.availableRewardsList;
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                rewardsRecyclerView.setLayoutManager(layoutManager);
                RewardsAdapter rewardsAdapter = new RewardsAdapter(response.getRewardsList(), getActivity(), availablePoints, rewardsRecyclerView);
                // With nested scrolling off, the list does not run its own nested scroll and moves
                // with its container.
                rewardsRecyclerView.setNestedScrollingEnabled(false);
                rewardsRecyclerView.setAdapter(rewardsAdapter);
            }else {
                binding.noRewardsLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
