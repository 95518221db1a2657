/*
 * Binds a discount row layout. The constructor walks the inflated view tree, collects the root and
 * two ID'd text views into an array, and hands the text views to BaseDiscountsBinding. The layout
 * has no binding expressions, so the dirty-flag methods only track whether a rebind was requested.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import io.applova.clermont.app.R;

public class DiscountsBinding extends BaseDiscountsBinding {
  private static final IncludedLayouts sIncludes = null;

  /**
   * Maps each view ID to its slot in the array that mapBindings builds; slot 0 holds the root
   * LinearLayout.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.discountsText, 1);
    sViewsWithIds.put(R.id.discountsAmount, 2);
  }

  // views
  @NonNull
  private final LinearLayout mboundView0;

  public DiscountsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private DiscountsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 2 (discountsAmount) is passed before slot 1 because the base constructor takes the
    // amount first.
    super(bindingComponent, root, 0
        , (TextView) bindings[2]
        , (TextView) bindings[1]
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
