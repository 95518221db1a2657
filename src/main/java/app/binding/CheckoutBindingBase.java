/*
 * Holds the checkout screen's views as public final fields, set once by the constructor.
 * CheckoutBinding finds the views and supplies them in the constructor's positional order. Several
 * field names differ from the layout ids they come from, so the notes below give each field's
 * source id and slot.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CheckoutBindingBase extends ViewDataBinding {
   /**
    * From id addTipAmountBtn, slot 33.
    */
   public final Button addTipAmountButton;
   /**
    * From id businessConvenienceFeeView, slot 23.
    */
   public final LinearLayout businessConvenienceFeeArea;
   /**
    * From id changeTipAmountBtn, slot 31.
    */
   public final Button changeTipAmountButton;
   /**
    * From id changerewardsBtn, slot 38.
    */
   public final Button changeRewardsButton;
   /**
    * From id checkoutBillRetryBtn, slot 49.
    */
   public final Button checkoutBillRetryButton;
   public final TextView checkoutLoadingText;
   /**
    * From id contentView, slot 3.
    */
   public final LinearLayout contentArea;
   /**
    * A RecyclerView from id convenienceFeesListArea, slot 24.
    */
   public final RecyclerView convenienceFeesList;
   public final TextView deliveryChargeAmount;
   public final LinearLayout deliveryChargeArea;
   public final TextView deliveryChargeHeader;
   public final LinearLayout deliveryExpectedTimeArea;
   /**
    * From id deliveryExpectedTimeTxt, slot 5.
    */
   public final TextView deliveryExpectedTimeText;
   public final TextView discountAmount;
   public final TextView discountText;
   /**
    * From id discountView, slot 25.
    */
   public final LinearLayout discountArea;
   public final TextView grandTotalAmount;
   public final LinearLayout groupOrderAmountSummary;
   /**
    * From id loadingImageView, slot 47.
    */
   public final ImageView loadingImage;
   /**
    * From id loadingRetryView, slot 45.
    */
   public final LinearLayout loadingRetryArea;
   /**
    * A RecyclerView, not a layout, from id multiTaxArea, slot 19.
    */
   public final RecyclerView multiTaxArea;
   public final RecyclerView orderItemsRecyclerView;
   public final TextView orderSubTotal;
   public final ProgressBar progressBar;
   /**
    * Not a view but the included promo-code layout's binding from slot 2; CheckoutBinding forwards
    * invalidation, execution and pending checks to it.
    */
   public final BaseCheckoutBinding promoCodeTemplate;
   /**
    * Slot 1, the view that hosts the promo-code include; it has no entry in the id table.
    */
   public final LinearLayout summaryArea;
   public final TextView promoDiscountAmount;
   public final TextView promoDiscountText;
   /**
    * From id promoDiscountView, slot 39.
    */
   public final LinearLayout promoDiscountArea;
   public final TextView rewardsCaptionText;
   public final TextView rewardsDetails;
   /**
    * From id rewardsDiscount, slot 43.
    */
   public final TextView rewardsDiscountAmount;
   /**
    * From id rewardsDiscountLayout, slot 42.
    */
   public final LinearLayout rewardsDiscountArea;
   public final LinearLayout rewardsSelectionControls;
   /**
    * From id rewardsSelectionView, slot 34.
    */
   public final LinearLayout rewardsSelectionArea;
   public final TextView serviceChargeAmount;
   public final LinearLayout serviceChargeArea;
   public final TextView serviceChargeText;
   public final TextView shippingChargeAmount;
   public final LinearLayout shippingChargeArea;
   public final TextView shippingChargeHeader;
   public final LinearLayout singleTaxArea;
   public final TextView taxAmount;
   public final LinearLayout taxArea;
   public final TextView taxText;
   /**
    * From id tipAmountTxt, slot 32.
    */
   public final TextView tipAmountText;
   public final TextView tipCaptionText;
   public final LinearLayout tipSelectionControls;
   /**
    * From id tipSelectionView, slot 28.
    */
   public final LinearLayout tipSelectionArea;

   /**
    * The parameter order is the contract with CheckoutBinding's super call. Many parameters share
    * a type (TextView, LinearLayout), so a reordering here must be matched there, or views land in
    * the wrong fields without a compile error.
    */
   protected CheckoutBindingBase(
      Object _bindingComponent,
      View _root,
      int _localFieldCount,
      Button addTipAmountButton,
      LinearLayout businessConvenienceFeeArea,
      Button changeTipAmountButton,
      Button changeRewardsButton,
      Button checkoutBillRetryButton,
      TextView checkoutLoadingText,
      LinearLayout contentArea,
      RecyclerView convenienceFeesList,
      TextView deliveryChargeAmount,
      LinearLayout deliveryChargeArea,
      TextView deliveryChargeHeader,
      LinearLayout deliveryExpectedTimeArea,
      TextView deliveryExpectedTimeText,
      TextView discountAmount,
      TextView discountText,
      LinearLayout discountArea,
      TextView grandTotalAmount,
      LinearLayout groupOrderAmountSummary,
      ImageView loadingImage,
      LinearLayout loadingRetryArea,
      RecyclerView multiTaxArea,
      RecyclerView orderItemsRecyclerView,
      TextView orderSubTotal,
      ProgressBar progressBar,
      BaseCheckoutBinding promoCodeTemplate,
      LinearLayout summaryArea,
      TextView promoDiscountAmount,
      TextView promoDiscountText,
      LinearLayout promoDiscountArea,
      TextView rewardsCaptionText,
      TextView rewardsDetails,
      TextView rewardsDiscountAmount,
      LinearLayout rewardsDiscountArea,
      LinearLayout rewardsSelectionControls,
      LinearLayout rewardsSelectionArea,
      TextView serviceChargeAmount,
      LinearLayout serviceChargeArea,
      TextView serviceChargeText,
      TextView shippingChargeAmount,
      LinearLayout shippingChargeArea,
      TextView shippingChargeHeader,
      LinearLayout singleTaxArea,
      TextView taxAmount,
      LinearLayout taxArea,
      TextView taxText,
      TextView tipAmountText,
      TextView tipCaptionText,
      LinearLayout tipSelectionControls,
      LinearLayout tipSelectionArea
   ) {
      // _localFieldCount goes unchanged to ViewDataBinding; CheckoutBinding passes 1.
      super(_bindingComponent, _root, _localFieldCount);
      this.addTipAmountButton = addTipAmountButton;
      this.businessConvenienceFeeArea = businessConvenienceFeeArea;
      this.changeTipAmountButton = changeTipAmountButton;
      this.changeRewardsButton = changeRewardsButton;
      this.checkoutBillRetryButton = checkoutBillRetryButton;
      this.checkoutLoadingText = checkoutLoadingText;
      this.contentArea = contentArea;
      this.convenienceFeesList = convenienceFeesList;
      this.deliveryChargeAmount = deliveryChargeAmount;
      this.deliveryChargeArea = deliveryChargeArea;
      this.deliveryChargeHeader = deliveryChargeHeader;
      this.deliveryExpectedTimeArea = deliveryExpectedTimeArea;
      this.deliveryExpectedTimeText = deliveryExpectedTimeText;
      this.discountAmount = discountAmount;
      this.discountText = discountText;
      this.discountArea = discountArea;
      this.grandTotalAmount = grandTotalAmount;
      this.groupOrderAmountSummary = groupOrderAmountSummary;
      this.loadingImage = loadingImage;
      this.loadingRetryArea = loadingRetryArea;
      this.multiTaxArea = multiTaxArea;
      this.orderItemsRecyclerView = orderItemsRecyclerView;
      this.orderSubTotal = orderSubTotal;
      this.progressBar = progressBar;
      this.promoCodeTemplate = promoCodeTemplate;
      this.summaryArea = summaryArea;
      this.promoDiscountAmount = promoDiscountAmount;
      this.promoDiscountText = promoDiscountText;
      this.promoDiscountArea = promoDiscountArea;
      this.rewardsCaptionText = rewardsCaptionText;
      this.rewardsDetails = rewardsDetails;
      this.rewardsDiscountAmount = rewardsDiscountAmount;
      this.rewardsDiscountArea = rewardsDiscountArea;
      this.rewardsSelectionControls = rewardsSelectionControls;
      this.rewardsSelectionArea = rewardsSelectionArea;
      this.serviceChargeAmount = serviceChargeAmount;
      this.serviceChargeArea = serviceChargeArea;
      this.serviceChargeText = serviceChargeText;
      this.shippingChargeAmount = shippingChargeAmount;
      this.shippingChargeArea = shippingChargeArea;
      this.shippingChargeHeader = shippingChargeHeader;
      this.singleTaxArea = singleTaxArea;
      this.taxAmount = taxAmount;
      this.taxArea = taxArea;
      this.taxText = taxText;
      this.tipAmountText = tipAmountText;
      this.tipCaptionText = tipCaptionText;
      this.tipSelectionControls = tipSelectionControls;
      this.tipSelectionArea = tipSelectionArea;
   }
}
