/*
 * Concrete binding for the rewards layout that locates its views once and hands them to
 * RewardsBaseBinding. The static viewsWithIds table maps each view ID to a slot, and the public
 * constructor has ViewDataBinding.mapBindings walk the root view and fill a 24-slot array. The
 * private constructor casts each slot to its view type and passes it positionally to the base. A
 * single dirty-flag word, guarded by the instance lock, tracks whether a bind is pending:
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reports whether it is non-zero. No variables or expressions are bound, so a bind changes no
 * view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class RewardsBinding2 extends RewardsBaseBinding {

	/**
	 * No included layouts, so mapBindings has no include slots to resolve.
	 */
	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;
	/**
	 * Maps view ID to slot index; the slots run 1 to 23, and slot 0 is left for the root view,
	 * which the private constructor reads from bindings[0].
	 */
	@Nullable
	private static final SparseIntArray viewsWithIds;

	static {
		viewsWithIds = new SparseIntArray();
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.pointContainer, 1);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.fivestarsPointsLayout, 2);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.fivestarsPointsText, 3);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.poweredByFivestars, 4);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.pointsLayout, 5);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.pointsText, 6);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.noRewardsLayout, 7);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.loadingRewardsList, 8);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.availableRewardsList, 9);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.availableRewardsItem, 10);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.fetchingRewardsLayout, 11);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.messageImage, 12);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.progressCircle, 13);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.messageMainText, 14);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.messageSubText, 15);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.entrollNowLayout, 16);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.fivestarsTermsAndPolicyLayout, 17);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.rewardsConsentSelectionCheckBox, 18);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.rewardsConsentSelectionText, 19);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.fivestarsLoading, 20);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.progressBar, 21);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.entrollNowBtn, 22);
		viewsWithIds.put(io.applova.clermont.pkgJ6069EX9Y1521.R.id.rewards_v2_error_view, 23);
	}

	/**
	 * -1L sets every bit, so the binding reports pending work from construction until the first
	 * executeBindings; it is read and written only inside synchronized(this).
	 */
	private long mDirtyFlags = -1L;

	public RewardsBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// 24 is the slot count: the root in slot 0 plus the 23 IDs mapped above; a view added to
		// the table needs this number raised to match.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, includes, viewsWithIds));
    }
    private RewardsBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.Button) bindings[22]
            , (android.widget.FrameLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[2]
            , (io.jalrivik.basic.util.widget.RalewayTextView) bindings[3]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageView) bindings[12]
            , (io.jalrivik.basic.util.widget.RalewayTextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (io.jalrivik.basic.util.widget.RalewayTextView) bindings[6]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ProgressBar) bindings[21]
            , (android.widget.ProgressBar) bindings[13]
            , (android.widget.CheckBox) bindings[18]
            , (io.jalrivik.basic.util.widget.RalewayTextView) bindings[19]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[23]
            );
        // Clears the root view's plain tag; setRootTag then records this binding on the root so it
        // can be looked up from that view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first bind; until it runs, hasPendingBindings returns true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Called after the lock is released, so scheduling the rebind does not hold the binding's
        // monitor.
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
        // With nothing bound, executing bindings reduces to marking the state clean, after which
        // hasPendingBindings returns false until the next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
