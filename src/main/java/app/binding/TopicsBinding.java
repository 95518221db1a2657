/*
 * Binds a topics screen layout to ItemListBindingBase. mapBindings fills a 6-slot array, and the
 * private constructor passes the four LinearLayouts and the ListView in slots 1 to 5 to the
 * superclass, keeping the root RelativeLayout as mRootLayout. The dirty flag only records that a
 * rebind was requested.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import io.applova.clermont.app.R;

public class TopicsBinding extends ItemListBindingBase {
  /**
   * The same IncludedLayouts type the other bindings use, named here through ViewDataBinding; null
   * means there are no nested layouts.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.topicsError500, 1);
    sViewsWithIds.put(R.id.topicsEmpty, 2);
    sViewsWithIds.put(R.id.topicsContent, 3);
    sViewsWithIds.put(R.id.topicsListOrder, 4);
    sViewsWithIds.put(R.id.topicsLoadingView, 5);
  }
  // views
  private final RelativeLayout mRootLayout;

  public TopicsBinding(DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private TopicsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments go in slot order 3, 2, 1, 4, 5, so topicsContent comes first and topicsError500
    // third.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[3]
        , (LinearLayout) bindings[2]
        , (LinearLayout) bindings[1]
        , (ListView) bindings[4]
        , (LinearLayout) bindings[5]
        );
    this.mRootLayout = (RelativeLayout) bindings[0];
    this.mRootLayout.setTag(null);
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
