/*
 * Binds the order lookup layout to BaseOrderLookupBinding. mapBindings scans the root and fills an
 * 11-slot array. The private constructor casts ten slots to their widget types and keeps the root
 * RelativeLayout locally. Because the layout declares no expressions, a rebind pass only resets
 * mDirtyFlags, and callers change views directly through the inherited fields.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import io.applova.clermont.app.R;
import io.jalrivik.basic.util.widget.RalewayTextView;

public class OrderLookupBinding extends BaseOrderLookupBinding {
  /**
   * Null because the layout includes no other layouts, so mapBindings creates no nested bindings.
   */
  private static final IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.contentLayout, 1);
    sViewsWithIds.put(R.id.fetchingLayout, 2);
    sViewsWithIds.put(R.id.messageImage, 3);
    sViewsWithIds.put(R.id.progressCircle, 4);
    sViewsWithIds.put(R.id.messageMainText, 5);
    sViewsWithIds.put(R.id.messageSubText, 6);
    sViewsWithIds.put(R.id.linearLayout, 7);
    sViewsWithIds.put(R.id.orderIdValue, 8);
    sViewsWithIds.put(R.id.difficultToFindOrderID, 9);
    sViewsWithIds.put(R.id.verifyOrderIdForLoyalty, 10);
  }

  // views
  @NonNull
  private final RelativeLayout mboundView0;

  public OrderLookupBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The size 11 is the highest slot in sViewsWithIds, 10, plus one for the root in slot 0. A new
    // ID'd view needs both a new entry and a larger count.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private OrderLookupBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's order, not slot order; for example, slot 9
    // (difficultToFindOrderID) is the second view argument. The leading 0 tells ViewDataBinding
    // that no observable local fields are tracked.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[1]
        , (LinearLayout) bindings[9]
        , (LinearLayout) bindings[2]
        , (LinearLayout) bindings[7]
        , (ImageView) bindings[3]
        , (RalewayTextView) bindings[5]
        , (TextView) bindings[6]
        , (EditText) bindings[8]
        , (ProgressBar) bindings[4]
        , (Button) bindings[10]
        );
    this.mboundView0 = (RelativeLayout) bindings[0];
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
