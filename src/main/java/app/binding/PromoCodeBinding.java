/*
 * Binds the promo code layout to BaseCheckoutBinding. Nine ID'd views plus the root LinearLayout
 * are collected into a 10-slot array in one pass, cast to the widget types the base constructor
 * expects, and stored as inherited final fields. The layout has no expressions, so invalidateAll,
 * hasPendingBindings and executeBindings only manage mDirtyFlags and the rebind request.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import io.applova.clermont.app.R;

public class PromoCodeBinding extends BaseCheckoutBinding {
  private static final IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // The resource name promo_code_sub_header feeds the base field promoSubHeader through slot 1.
    sViewsWithIds.put(R.id.promo_code_sub_header, 1);
    sViewsWithIds.put(R.id.promoCode, 2);
    sViewsWithIds.put(R.id.promoCodeSuccessValue, 3);
    sViewsWithIds.put(R.id.applyPromoCode, 4);
    sViewsWithIds.put(R.id.progressArea, 5);
    sViewsWithIds.put(R.id.checkoutProcessingText, 6);
    sViewsWithIds.put(R.id.promoDiscountArea, 7);
    sViewsWithIds.put(R.id.addonSelected, 8);
    sViewsWithIds.put(R.id.promoDiscountValue, 9);
  }

  // views
  @NonNull
  private final LinearLayout mboundView0;

  public PromoCodeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private PromoCodeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base constructor takes addonSelected first, so slot 8 leads and slot 1 comes sixth. A
    // cast that does not match the layout's widget throws ClassCastException during construction.
    super(bindingComponent, root, 0
        , (ImageView) bindings[8]
        , (TextView) bindings[4]
        , (TextView) bindings[6]
        , (LinearLayout) bindings[5]
        , (EditText) bindings[2]
        , (TextView) bindings[1]
        , (TextView) bindings[3]
        , (LinearLayout) bindings[7]
        , (TextView) bindings[9]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
