/*
 * Binds the reward selection dialog layout. The public constructor maps the root RelativeLayout
 * and six ID'd views into a 7-slot array. The private constructor casts them into
 * BaseRewardSelectionDialogBinding's order, then tags the root and marks the binding dirty.
 * Rebinding does no view work; it only clears mDirtyFlags, so hasPendingBindings turns false after
 * a pass runs.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.app.R;

public class RewardSelectionDialogBinding extends BaseRewardSelectionDialogBinding {
  private static final IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.dialogBoxHeader, 1);
    sViewsWithIds.put(R.id.dialogTitle, 2);
    // This ID lands in slot 3 and becomes the inherited closeButtonImage, so it must be an
    // ImageView in the layout.
    sViewsWithIds.put(R.id.add2CartDialogClose, 3);
    sViewsWithIds.put(R.id.rewardsListWrapper, 4);
    sViewsWithIds.put(R.id.selectionList, 5);
    sViewsWithIds.put(R.id.rewardSelectionCompleteBtn, 6);
  }

  // views
  @NonNull
  private final RelativeLayout mboundView0;

  public RewardSelectionDialogBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Seven slots: the six IDs use 1 through 6 and the root uses 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private RewardSelectionDialogBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 3 comes first and slot 6, the completion button, comes fourth, matching the base
    // parameter list.
    super(bindingComponent, root, 0
        , (ImageView) bindings[3]
        , (LinearLayout) bindings[1]
        , (TextView) bindings[2]
        , (Button) bindings[6]
        , (ConstraintLayout) bindings[4]
        , (RecyclerView) bindings[5]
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
