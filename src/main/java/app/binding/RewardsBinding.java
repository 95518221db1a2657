/*
 * Binds the rewards screen layout to BaseRewardsBinding. mapBindings fills an 11-slot array from
 * the inflated tree. The private constructor casts slots 1 to 10 into the base fields and keeps
 * slot 0, the root RelativeLayout, locally. invalidateAll sets one dirty bit and asks for a
 * rebind, and the following pass clears the bit without updating any view because the layout
 * declares no expressions.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.app.R;
import io.jalrivik.basic.util.widget.RalewayTextView;

public class RewardsBinding extends BaseRewardsBinding {
  private static final IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.contentLayout, 1);
    sViewsWithIds.put(R.id.manualRewardsAdding, 2);
    // Two resource IDs here differ from the base field names: forgotRewardRedeem fills
    // forgotRewardRedeemButton, and rewardsViewpagerRecylerView (slot 4) fills
    // rewardsViewpagerRecyclerView.
    sViewsWithIds.put(R.id.forgotRewardRedeem, 3);
    sViewsWithIds.put(R.id.rewardsViewpagerRecylerView, 4);
    sViewsWithIds.put(R.id.fetchingRewardsLayout, 5);
    sViewsWithIds.put(R.id.messageImage, 6);
    sViewsWithIds.put(R.id.progressCircle, 7);
    sViewsWithIds.put(R.id.messageMainText, 8);
    sViewsWithIds.put(R.id.messageSubText, 9);
    sViewsWithIds.put(R.id.emptyRewardsLayout, 10);
  }

  // views
  @NonNull
  private final RelativeLayout mboundView0;

  public RewardsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private RewardsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order and argument order differ: emptyRewardsLayout sits in slot 10 yet is the second
    // view argument, and the RecyclerView in slot 4 is passed last.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[1]
        , (LinearLayout) bindings[10]
        , (LinearLayout) bindings[5]
        , (AppCompatButton) bindings[3]
        , (LinearLayout) bindings[2]
        , (ImageView) bindings[6]
        , (RalewayTextView) bindings[8]
        , (TextView) bindings[9]
        , (ProgressBar) bindings[7]
        , (RecyclerView) bindings[4]
        );
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Runs after every field is assigned, and narrows mDirtyFlags from its all-ones initial value,
    // set when the field initializer ran after the superclass constructor, to the single bit 0x1.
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
