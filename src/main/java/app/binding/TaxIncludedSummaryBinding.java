/*
 * Binds a one-line tax-included summary layout. The array holds the root LinearLayout in slot 0
 * and the summary TextView in slot 1, which goes to BaseTaxIncludedBinding. The rebind cycle is a
 * single dirty bit that invalidateAll sets and executeBindings clears.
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

public class TaxIncludedSummaryBinding extends BaseTaxIncludedBinding {
  private static final IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.taxIncludedSummary, 1);
  }

  // views
  @NonNull
  private final LinearLayout mboundView0;

  public TaxIncludedSummaryBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Two slots: one for the root and one for the single mapped ID.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private TaxIncludedSummaryBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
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
    // Clearing the flag is the whole pass. No variables or expressions exist, so every view keeps
    // what callers set through the fields.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
