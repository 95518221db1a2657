/*
 * Binds the checkout screen layout. The static block gives each view id a slot in a 50-entry
 * array, mapBindings fills that array from the root view, and the private constructor casts each
 * slot to its widget type and hands it to CheckoutBindingBase. The included promo-code layout has
 * its own binding in slot 2, hosted by the view in slot 1. executeBindings, hasPendingBindings and
 * invalidateAll each forward to that child, so both bindings are invalidated and executed
 * together. No variables are bound, so mDirtyFlags only records whether a rebind is due.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

public class CheckoutBinding extends CheckoutBindingBase {
   /**
    * The 50 must equal the view count passed to mapBindings, and every slot number used below must
    * be less than it.
    */
   private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(50);
   /**
    * Holds only ids 3–49; slot 0 is the root and slots 1 and 2 come from the include entry.
    */
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private final ScrollView mboundView0;
   /**
    * Starts as -1, non-zero, so the binding counts as pending until the first executeBindings.
    */
   private long mDirtyFlags = -1L;

   static {
      // The view in slot 1 (summaryArea) hosts checkout_promo_code_template, and that layout's
      // binding is stored in slot 2.
      sIncludes.setIncludes(1, new String[]{"checkout_promo_code_template"}, new int[]{2}, new int[]{R.layout.checkout_promo_code_template});
      // Each slot number must be unique and must match the index the private constructor casts;
      // for example, contentView goes to slot 3, which becomes the base's contentArea.
      sViewsWithIds.put(R.id.contentView, 3);
      sViewsWithIds.put(R.id.deliveryExpectedTimeArea, 4);
      sViewsWithIds.put(R.id.deliveryExpectedTimeTxt, 5);
      sViewsWithIds.put(R.id.groupOrderAmountSummary, 6);
      sViewsWithIds.put(R.id.orderItemsRecyclerView, 7);
      sViewsWithIds.put(R.id.orderSubTotal, 8);
      sViewsWithIds.put(R.id.deliveryChargeArea, 9);
      sViewsWithIds.put(R.id.deliveryChargeHeader, 10);
      sViewsWithIds.put(R.id.deliveryChargeAmount, 11);
      sViewsWithIds.put(R.id.shippingChargeArea, 12);
      sViewsWithIds.put(R.id.shippingChargeHeader, 13);
      sViewsWithIds.put(R.id.shippingChargeAmount, 14);
      sViewsWithIds.put(R.id.taxArea, 15);
      sViewsWithIds.put(R.id.singleTaxArea, 16);
      sViewsWithIds.put(R.id.taxText, 17);
      sViewsWithIds.put(R.id.taxAmount, 18);
      sViewsWithIds.put(R.id.multiTaxArea, 19);
      sViewsWithIds.put(R.id.serviceChargeArea, 20);
      sViewsWithIds.put(R.id.serviceChargeText, 21);
      sViewsWithIds.put(R.id.serviceChargeAmount, 22);
      sViewsWithIds.put(R.id.businessConvenienceFeeView, 23);
      sViewsWithIds.put(R.id.convenienceFeesListArea, 24);
      sViewsWithIds.put(R.id.discountView, 25);
      sViewsWithIds.put(R.id.discountText, 26);
      sViewsWithIds.put(R.id.discountAmount, 27);
      sViewsWithIds.put(R.id.tipSelectionView, 28);
      sViewsWithIds.put(R.id.tipCaptionText, 29);
      sViewsWithIds.put(R.id.tipSelectionControls, 30);
      sViewsWithIds.put(R.id.changeTipAmountBtn, 31);
      sViewsWithIds.put(R.id.tipAmountTxt, 32);
      sViewsWithIds.put(R.id.addTipAmountBtn, 33);
      sViewsWithIds.put(R.id.rewardsSelectionView, 34);
      sViewsWithIds.put(R.id.rewardsCaptionText, 35);
      sViewsWithIds.put(R.id.rewardsDetails, 36);
      sViewsWithIds.put(R.id.rewardsSelectionControls, 37);
      sViewsWithIds.put(R.id.changerewardsBtn, 38);
      sViewsWithIds.put(R.id.promoDiscountView, 39);
      sViewsWithIds.put(R.id.promoDiscountText, 40);
      sViewsWithIds.put(R.id.promoDiscountAmount, 41);
      sViewsWithIds.put(R.id.rewardsDiscountLayout, 42);
      sViewsWithIds.put(R.id.rewardsDiscount, 43);
      sViewsWithIds.put(R.id.grandTotalAmount, 44);
      sViewsWithIds.put(R.id.loadingRetryView, 45);
      sViewsWithIds.put(R.id.progressBar, 46);
      sViewsWithIds.put(R.id.loadingImageView, 47);
      sViewsWithIds.put(R.id.checkoutLoadingText, 48);
      sViewsWithIds.put(R.id.checkoutBillRetryBtn, 49);
   }

   public CheckoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
      // Array size 50 = root (0) + include host (1) + include binding (2) + ids 3–49.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 50, sIncludes, sViewsWithIds));
   }

   private CheckoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Passes 1 as the local field count. The argument order follows the base constructor's
      // parameters, not slot order: it starts with slot 33 (addTipAmountBtn). Swapping two
      // arguments of the same type would still compile but bind the wrong view.
      super(
         bindingComponent,
         root,
         1,
         (Button)bindings[33],
         (LinearLayout)bindings[23],
         (Button)bindings[31],
         (Button)bindings[38],
         (Button)bindings[49],
         (TextView)bindings[48],
         (LinearLayout)bindings[3],
         (RecyclerView)bindings[24],
         (TextView)bindings[11],
         (LinearLayout)bindings[9],
         (TextView)bindings[10],
         (LinearLayout)bindings[4],
         (TextView)bindings[5],
         (TextView)bindings[27],
         (TextView)bindings[26],
         (LinearLayout)bindings[25],
         (TextView)bindings[44],
         (LinearLayout)bindings[6],
         (ImageView)bindings[47],
         (LinearLayout)bindings[45],
         (RecyclerView)bindings[19],
         (RecyclerView)bindings[7],
         (TextView)bindings[8],
         (ProgressBar)bindings[46],
         (BaseCheckoutBinding)bindings[2],
         (LinearLayout)bindings[1],
         (TextView)bindings[41],
         (TextView)bindings[40],
         (LinearLayout)bindings[39],
         (TextView)bindings[35],
         (TextView)bindings[36],
         (TextView)bindings[43],
         (LinearLayout)bindings[42],
         (LinearLayout)bindings[37],
         (LinearLayout)bindings[34],
         (TextView)bindings[22],
         (LinearLayout)bindings[20],
         (TextView)bindings[21],
         (TextView)bindings[14],
         (LinearLayout)bindings[12],
         (TextView)bindings[13],
         (LinearLayout)bindings[16],
         (TextView)bindings[18],
         (LinearLayout)bindings[15],
         (TextView)bindings[17],
         (TextView)bindings[32],
         (TextView)bindings[29],
         (LinearLayout)bindings[30],
         (LinearLayout)bindings[28]
      );
      // Slot 0 is the root ScrollView; its binding tag is cleared, as is summaryArea's below.
      this.mboundView0 = (ScrollView)bindings[0];
      this.mboundView0.setTag(null);
      // Registers the include's binding as a child so it follows this binding's lifecycle.
      this.setContainedBinding(this.promoCodeTemplate);
      this.summaryArea.setTag(null);
      // Tagging the root lets the binding be looked up later from that view.
      this.setRootTag(root);
      // Called last, after every field is assigned, because invalidateAll touches
      // promoCodeTemplate.
      this.invalidateAll();
   }

   @Override
   protected void executeBindings() {
      synchronized (this) {
         // The flags are cleared under the lock before the child runs, so an invalidateAll that
         // arrives after this point sets them again and is not lost.
         this.mDirtyFlags = 0L;
      }

      ViewDataBinding.executeBindingsOn(this.promoCodeTemplate);
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized (this) {
         // Only the flag read needs the lock; the child is asked outside it.
         if (this.mDirtyFlags != 0L) {
            return true;
         }
      }

      return this.promoCodeTemplate.hasPendingBindings() ? true : false;
   }

   @Override
   public void invalidateAll() {
      synchronized (this) {
         // Any non-zero value counts as pending in hasPendingBindings.
         this.mDirtyFlags = 2L;
      }

      // The child is invalidated before the rebind is requested, so a single rebind pass covers
      // both.
      this.promoCodeTemplate.invalidateAll();
      this.requestRebind();
   }
}
