/*
 * Gives the cart, delivery-location, retry-payment and promo-code storage a single instance-based
 * entry point. Each call is delegated to the static CartHelper or AppPreferences helpers with the
 * held Context. The class keeps no state of its own beyond that Context.
 */
package app.data.source;

import android.content.Context;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import io.jalrivik.basic.rest.domain.DeliveryLocationCache;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.PromoCodeSaveItem;

import java.util.List;

import app.util.AppPreferences;
import app.util.PaymentGateway;
import app.util.PaymentRetryItem;

/**
 * Local data source wrapping CartHelper and AppPreferences helpers.
 */
public class LocalCartDataSource {

    private final Context context;

    public LocalCartDataSource(Context context) {
        this.context = context;
    }

    public double getCartTotal() {
        return CartHelper.getTotal(context);
    }

    public void resetCart() {
        CartHelper.resetCart(context);
    }

    public void saveDeliveryCache(DeliveryLocationCache cache) {
        AppPreferences.addDeliveryLocation(context, cache);
    }

    public void removeDeliveryLocation(DeliveryLocationCache cache) {
        AppPreferences.removeDeliveryLocation(context, cache);
    }

    public void saveItem(PaymentRetryItem item) {
        AppPreferences.addRetryPayment(context, item);
    }

    /**
     * Keeps only retry entries whose payment type equals the gateway's enum name followed by the
     * suffix. For example, a constant X with suffix _QR matches type X_QR, and an empty suffix
     * matches the bare name. An entry with a null payment type would throw during the comparison.
     */
    public List<PaymentRetryItem> getItems(PaymentGateway paymentGateway, String qrPostPaySuffix) {
        return Stream.of(AppPreferences.getRetryPayments(context))
                .filter(p -> p.getPaymentType().equals(paymentGateway.name() + qrPostPaySuffix))
                .collect(Collectors.toList());
    }

    public void clearItems() {
        AppPreferences.clearRetryPayments(context);
    }

    public void savePromoCode(PromoCodeSaveItem promoCodeSaveItem) {
        AppPreferences.setPromoCodeItem(context, promoCodeSaveItem);
    }

    public Optional<PromoCodeSaveItem> getPromoCodeItems() {
        // Wraps the stored value so that a missing promo code yields an empty Optional instead of
        // null.
        return Optional.ofNullable(AppPreferences.getPromoCodeItem(context));
    }

    public void updateItem(PaymentRetryItem item) {
        // Removes the given entry through AppPreferences.removeRetryPayments, and nothing is
        // written back in its place.
        AppPreferences.removeRetryPayments(context, item);
    }
}
