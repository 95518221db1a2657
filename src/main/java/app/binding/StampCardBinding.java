/*
 * Concrete binding for a stamp-card layout built on BaseSpeedometerBinding. A static table maps 14
 * view IDs to slots 1 to 14, and mapBindings fills a 15-slot array from the root. The private
 * constructor casts each slot to its type, including two TubeSpeedometer views from the
 * speedviewlib library, and passes them positionally to the base. As in the rewards binding, one
 * dirty-flag word guarded by the instance lock is set by invalidateAll, cleared by executeBindings
 * and checked by hasPendingBindings; no expressions are bound.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

public class StampCardBinding extends BaseSpeedometerBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;
	@Nullable
	private static final SparseIntArray viewsWithIds;

	static {
		viewsWithIds = new SparseIntArray();
		viewsWithIds.put(R.id.stampCardBannerImage, 1);
		viewsWithIds.put(R.id.stampCardTopText, 2);
		viewsWithIds.put(R.id.stampCardRewardTitle, 3);
		viewsWithIds.put(R.id.tubeMeterLayout, 4);
		viewsWithIds.put(R.id.tubeMeterPartialReward, 5);
		viewsWithIds.put(R.id.tubeMeterCompletedRewards, 6);
		viewsWithIds.put(R.id.rewardImageView, 7);
		viewsWithIds.put(R.id.stampCardCountWithMilestone, 8);
		viewsWithIds.put(R.id.redeemableIndicatorLayout, 9);
		viewsWithIds.put(R.id.redeemButton, 10);
		viewsWithIds.put(R.id.cancelRedeemBtn, 11);
		viewsWithIds.put(R.id.progressCircleArea, 12);
		viewsWithIds.put(R.id.redeemProcessingText, 13);
		viewsWithIds.put(R.id.stampBottomText, 14);
	}

	private long mDirtyFlags = -1L;

	public StampCardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// 15 slots: the root at index 0 plus the 14 mapped IDs; slot 0 is passed to the base as a
		// LinearLayout, so the layout's root must be one or the cast fails.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, includes, viewsWithIds));
    }
    private StampCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order is fixed by the base constructor, not by slot number, so adding a view
        // means updating the table, the slot count and this list together.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (androidx.appcompat.widget.AppCompatButton) bindings[10]
            , (android.widget.TextView) bindings[13]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[14]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (com.github.anastr.speedviewlib.TubeSpeedometer) bindings[6]
            , (android.widget.RelativeLayout) bindings[4]
            , (com.github.anastr.speedviewlib.TubeSpeedometer) bindings[5]
            );
        // Clears the tag on footerLayout, a base-class field, before setRootTag stores this
        // binding on the root view.
        this.footerLayout.setTag(null);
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
    protected void executeBindings(){
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
