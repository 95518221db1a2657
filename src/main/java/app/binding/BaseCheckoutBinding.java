/*
 * Holds final references to the views of a promo code checkout layout, so callers reach them as
 * fields instead of looking up IDs. A subclass maps the inflated hierarchy and passes each view to
 * the protected constructor, which stores it; the fields never change afterwards.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BaseCheckoutBinding extends ViewDataBinding {
  public final ImageView addonSelected;

  @NonNull
  public final TextView applyPromoCode;

  @NonNull
  public final TextView checkoutProcessingText;

  @NonNull
  public final LinearLayout progressArea;

  @NonNull
  public final EditText promoCode;

  @NonNull
  public final TextView promoSubHeader;

  @NonNull
  public final TextView promoCodeSuccessValue;

  @NonNull
  public final LinearLayout promoDiscountArea;

  @NonNull
  public final TextView promoDiscountValue;

  /**
   * Parameters are positional. PromoCodeBinding casts its mapped views in exactly this order, so
   * reordering them here without reordering its casts would put a view in the wrong field or throw
   * a ClassCastException.
   */
  protected BaseCheckoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView addonSelected, TextView applyPromoCode, TextView checkoutProcessingText,
      LinearLayout progressArea, EditText promoCode, TextView promoSubHeader,
      TextView promoCodeSuccessValue, LinearLayout promoDiscountArea, TextView promoDiscountValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addonSelected = addonSelected;
    this.applyPromoCode = applyPromoCode;
    this.checkoutProcessingText = checkoutProcessingText;
    this.progressArea = progressArea;
    this.promoCode = promoCode;
    this.promoSubHeader = promoSubHeader;
    this.promoCodeSuccessValue = promoCodeSuccessValue;
    this.promoDiscountArea = promoDiscountArea;
    this.promoDiscountValue = promoDiscountValue;
  }
}
