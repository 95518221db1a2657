package checkout;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.checkout.RemovePurchaseAsyncTask;

/**
 * Cancel of an unpaid purchase from a payment page: the same DELETE request and retry cleanup as
 * RemovePurchaseAsyncTask, under the name the WorldPay page uses.
 */
public class PaymentCancelTask extends RemovePurchaseAsyncTask {

    public PaymentCancelTask(Activity activity, String orderTrxId, LinearLayout progressArea, boolean returnToCart, TextView statusText) {
        super(activity, orderTrxId, progressArea, returnToCart, statusText);
    }
}
