/*
 * Screen where a customer types an order ID to claim rewards for that order. onAttach builds a
 * Dagger component and injects CheckoutService, and onCreateView inflates the layout and wires the
 * submit and tip buttons. Submitting runs addRewardsLater on the io scheduler and delivers the
 * result on the main thread to SyncResultCallback. The callback toggles the progress overlay, then
 * shows a success, failure or error dialog whose Done button opens the pre-order screen.
 * Subscriptions collect in disposables and are cleared in onDetach.
 */
package app.cart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import app.fragment.BaseCheckoutFragment;
import app.binding.BaseOrderLookupBinding;
import app.di.ActivityComponent;
import app.errors.AppException;
import app.errors.GenericError;
import app.errors.RewardErrors;
import app.service.CheckoutService;
import app.util.AppPreferences;
import app.util.OrderConfigKey;
import app.util.OrderHeadConfigHelper;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.response.AddRewardsLaterResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;

import javax.inject.Inject;

public class AddRewardsFragment extends BaseCheckoutFragment {

    /**
     * Filled by component.inject in onAttach, so it is set before any submit can happen.
     */
    @Inject

    CheckoutService viewModel;

    private ActivityComponent component;

    BaseOrderLookupBinding binding;

    String businessId;

    private OrderHeadConfigHelper helper;

    /**
     * Holds each Disposable handed to SyncResultCallback.onSubscribe, so onDetach can cancel
     * pending calls.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;

    public AddRewardsFragment() {

        this.helper = new OrderHeadConfigHelper();

        this.disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // The cast throws ClassCastException unless the application class is JalrivikApp.
        final JalrivikApp application = (JalrivikApp) context.getApplicationContext();

        this.component = application.appComponent.orderInjector().build();

        this.component.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.businessId = AppPreferences.getUserToken(getActivity());

        this.binding = DataBindingUtil.inflate(inflater, R.layout.my_rewards_add_view, container, false);

        // The overlay starts hidden; onSubscribe shows it.
        this.binding.fetchingLayout.setVisibility(View.GONE);

        this.binding.verifyOrderIdButton.setOnClickListener(view -> onSubmitClicked(view));

        this.binding.difficultToFindOrderIdLayout.setOnClickListener(view -> showOrderIdTip(view));

        return this.binding.getRoot();
    }

    private void submitOrderId() {

        // Whitespace is trimmed from the entered ID. The request runs on the io scheduler and the
        // callbacks run on the main thread, because they touch views.
        this.viewModel
                .addRewardsLater(binding.orderIdValue.getText().toString().trim())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SyncResultCallback());
    }

    private void onSubmitClicked(View view) {

        // Sends the Done editor action to the ID field before submitting, so its editor-action
        // handling runs as if Done had been pressed.
        this.binding.orderIdValue.onEditorAction(EditorInfo.IME_ACTION_DONE);

        this.submitOrderId();
    }

    private void showOrderIdTip(View view) {

        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialog.setContentView(R.layout.difficult_to_find_order_id);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageContent);

        String key = this.helper.getConfigValue(
                OrderConfigKey.REWARDS_MANUAL_ORDER_ID_TIP,
                BusinessHelper.getBusinessInfo(getActivity())
        );

        // A config value of clover, in any letter case, shows the clover receipt image; any other
        // value shows the standalone one.
        imageView.setImageResource(key.equalsIgnoreCase("clover")
                ? R.drawable.clover_receipt
                : R.drawable.standalone_receipt
        );

        dialog.show();

        dialog.findViewById(R.id.closeDialogBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
    }

    /**
     * The host activity must be MainActivity, or the cast throws. Navigation happens before the
     * dialog is dismissed.
     */
    private void closeAndReturnHome(AlertDialog dialog, View view) {

        ((MainActivity)getActivity()).openPreOrderFragment();

        dialog.dismiss();
    }

    private void hideProgress() {

        this.binding.fetchingLayout.setVisibility(View.GONE);
    }

    private void showProgress() {

        this.binding.fetchingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * GenericError is tested first, so codes REW-E-1002 to REW-E-1006 get a message dialog with
     * the server's display message. Other codes, and other AppExceptions, go to showError. Any
     * other throwable gets a generic reward error, but only while the fragment still has a
     * context; otherwise nothing is shown.
     */
    private void handleError(Throwable e) {

        AppException err;

        Context context;

        if (e instanceof GenericError) {

            GenericError ge = (GenericError) e;

            switch (ge.getCode()) {

                case "REW-E-1002":
                case "REW-E-1003":
                case "REW-E-1004":
                case "REW-E-1005":
                case "REW-E-1006":

                    this.showMessageDialog(this.getString(R.string.error_scenario_dialog_box_title), ge.getDisplayMessage());

                    break;

                default:

                    this.showError(ge);
            }
        }
        else if (e instanceof AppException) {

            this.showError((AppException) e);
        }
        else if ((context = this.getContext()) != null) {

            this.showError(RewardErrors.genericRewardError(context));
        }
    }

    /**
     * Shows a success or failure dialog for the add rewards result
     */
    private void showResult(AddRewardsLaterResponse data) {

        // The status must equal SUCCESS exactly, letter case included; any other status shows the
        // failure dialog.
        if (data.getStatus().equals("SUCCESS")) {

            this.showMessageDialog(

                    String.valueOf(this.getString(R.string.congratulations_dialog_box_title)),

                    String.format(this.getString(R.string.congratulations_dialog_box_message), data.getNumOfStamps())
            );
        }
        else {

            this.showMessageDialog(this.getString(R.string.dialog_box_title_for_failure), this.getString(R.string.dialog_box_message_for_failure));
        }
    }

    private void showMessageDialog(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        View view = this.getLayoutInflater().inflate(R.layout.activity_add_rewards_dialog_box, null);

        TextView rewardsDialogTitle = (TextView) view.findViewById(R.id.rewardsDialogTitle);

        rewardsDialogTitle.setText(title);

        TextView messageContent = (TextView) view.findViewById(R.id.messageContent);

        messageContent.setText(message);

        builder.setView(view);

        AlertDialog dialog = builder.create();

        dialog.show();

        // Every message dialog, whether success, failure or error, opens the pre-order screen when
        // Done is tapped.
        view.findViewById(R.id.doneButton).setOnClickListener(view1 -> this.closeAndReturnHome(dialog, view1));
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Clearing disposes pending subscriptions, so no callback reaches the views after detach.
        this.disposables.clear();
    }

    @Override
    public void onResume() {

        super.onResume();

        this.getActivity().setTitle(R.string.title_add_rewards);
    }

    /**
     * Both success and error hide the overlay before showing a dialog.
     */
    private final class SyncResultCallback implements io.reactivex.SingleObserver<AddRewardsLaterResponse> {

        @Override
        public void onSuccess(AddRewardsLaterResponse data) {

            hideProgress();

            showResult(data);
        }

        @Override
        public void onError(Throwable e) {

            Log.e("AddRewardsFragment", "An error occurred while syncing consumer rewards", e);

            hideProgress();

            handleError(e);
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

            showProgress();

            disposables.add(disposable);
        }
    }
}
