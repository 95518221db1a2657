/*
 * Wires the promo-code area of a checkout screen: the constructor looks up the views under the
 * given root and attaches a click handler to the apply button. On click, a reservation request is
 * built from the cart total, the typed code and the line items of the last cart quote. An empty
 * code only shows an error. When a reservation is already saved in preferences, the new reserve
 * task goes to a rollback task for that saved reservation instead of being executed directly. The
 * cart quote must be supplied through setCartQuoteResponse before a click for line items to be
 * sent.
 */
package io.jalrivik.basic.util.helper.promo;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.checkout.OrderSummaryFragment;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.rest.domain.PromoCodeReserveLineItem;
import io.jalrivik.basic.rest.domain.PurchaseOrderItem;
import io.jalrivik.basic.rest.request.PromoCodeReserveRequest;
import io.jalrivik.basic.rest.response.CartQuoteResponse;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.PromoCodeSaveItem;

import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import promo.PromoCodeReserveTask;
import promo.RollbackPromoCodeTask;

@Deprecated
public class PromotionHandleHelper {
    private static String LOG =PromotionHandleHelper.class.getName();
    private LinearLayout progressCircleArea;
    private View rootView;
    private EditText promoCode;
    private TextView promoCodeSuccessValue;
    private TextView promoCodeApplyBtn;
    private TextView promoDiscountValue;
    private TextView promoSubHeader;
    private LinearLayout promoDiscountArea;
    private CheckoutActivity checkoutActivity;
    private OrderSummaryFragment orderSummaryFragment;
    /**
     * Stays null until setCartQuoteResponse is called; while it is null or has no entries, the
     * reservation request carries an empty line-item list.
     */
    private CartQuoteResponse cartQuoteResponse=null;
    private String promoCodeValue;

    /**
     * init runs here, so rootView must already contain the looked-up views; a missing apply button
     * makes the setOnClickListener call in init fail.
     */
    public PromotionHandleHelper(CheckoutActivity checkoutActivity, View rootView, OrderSummaryFragment orderSummaryFragment) {
        this.checkoutActivity = checkoutActivity;
        this.rootView = rootView;
        this.orderSummaryFragment = orderSummaryFragment;
        init();
    }

    /**
     * Reads the saved reservation again and hands its id, together with the not-yet-run reserve
     * task, to a rollback task; with nothing saved it does nothing, so the reserve task is not
     * started here.
     */
    private void rollBackOldPromoCode(PromoCodeReserveTask promoCodeReserveTask) {
        PromoCodeSaveItem promoCodeSaveItem = AppPreferences.getPromoCodeItem(checkoutActivity);
        if(promoCodeSaveItem!=null){
            RollbackPromoCodeTask rollbackPromoCodeTask=new RollbackPromoCodeTask(promoCodeSaveItem.getPromoReservationId(),checkoutActivity,promoCodeReserveTask);
            rollbackPromoCodeTask.execute("");
        }
    }

    public CartQuoteResponse getCartQuoteResponse() {
        return cartQuoteResponse;
    }
    public String getPromoCodeValue() {
        return promoCodeValue;
    }

    public void init(){
        promoCode=(EditText)rootView.findViewById(R.id.promoCode);
        promoCodeSuccessValue=(TextView)rootView.findViewById(R.id.promoCodeSuccessValue);
        promoCodeApplyBtn = (TextView)rootView.findViewById(R.id.applyPromoCode);
        promoDiscountValue=(TextView)rootView.findViewById(R.id.promoDiscountValue);
        promoSubHeader=(TextView)rootView.findViewById(R.id.promo_code_sub_header);
        promoDiscountArea=(LinearLayout)rootView.findViewById(R.id.promoDiscountArea);
        progressCircleArea = (LinearLayout)rootView.findViewById(R.id.progressArea);

        promoCodeApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart total is read at click time, so it reflects the cart as it is when the
                // button is pressed.
                final double subTotal = CartHelper.getTotal(checkoutActivity);
                List<PromoCodeReserveLineItem> promoCodeReserveLineItems=new ArrayList<>();
                if(cartQuoteResponse!=null && cartQuoteResponse.getPurchaseEntries()!=null && !cartQuoteResponse.getPurchaseEntries().isEmpty()){
                    for (PurchaseOrderItem purchaseOrderItem : cartQuoteResponse.getPurchaseEntries()){
                        PromoCodeReserveLineItem lineItem=new PromoCodeReserveLineItem();
                        lineItem.setItemId(purchaseOrderItem.getLineItemId());
                        // Line prices are sent without tax.
                        lineItem.setItemPrice(purchaseOrderItem.getTaxExclusivePrice());
                        lineItem.setProductId(purchaseOrderItem.getProductId());
                        lineItem.setQuantity(purchaseOrderItem.getCount());
                        lineItem.setVariantId(purchaseOrderItem.getVariantId());
                        promoCodeReserveLineItems.add(lineItem);
                    }
                }
                // The code is uppercased, so "save10" and "SAVE10" produce the same request.
                String offerCode=promoCode.getText().toString().toUpperCase();
                // Stored before the empty check, so getPromoCodeValue returns the blank code after
                // an empty submit.
                setPromoCodeValue(offerCode);
                // The task is built for both branches because the empty-code branch uses it only
                // to show its error message.
                PromoCodeReserveRequest request= new PromoCodeReserveRequest(subTotal,offerCode,promoCodeReserveLineItems);
                PromoCodeReserveTask promoCodeReserveTask=new PromoCodeReserveTask(request,progressCircleArea,promoDiscountArea,checkoutActivity,promoCodeApplyBtn,promoDiscountValue,promoCodeSuccessValue,promoCode,orderSummaryFragment);
                if(offerCode==null || offerCode.equals("")){
                    promoCodeReserveTask.showError(checkoutActivity.getString(R.string.checkout_promo_code_empty_error));
                }else {
                    PromoCodeSaveItem promoCodeSaveItem = AppPreferences.getPromoCodeItem(checkoutActivity);
                    if(promoCodeSaveItem!=null){
                        // A previously reserved code is released before the new one is reserved
                        rollBackOldPromoCode(promoCodeReserveTask);
                    }else {
                        // With no earlier reservation, the new code is reserved straight away.
                        promoCodeReserveTask.execute("");
                    }
                }
            }
        });
    }

    public void setCartQuoteResponse(CartQuoteResponse cartQuoteResponse) {
        this.cartQuoteResponse = cartQuoteResponse;
    }

    public void setPromoCodeValue(String promoCodeValue) {
        this.promoCodeValue = promoCodeValue;
    }
}
