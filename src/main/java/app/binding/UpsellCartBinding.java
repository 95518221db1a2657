/*
 * Concrete binding for the upsell cart layout: mapBindings fills an 8-slot array using the ID
 * table, and the seven mapped views go to UpsellCartBaseBinding. The root view in slot 0 is kept
 * in a private field because the base has no field for it. A dirty-flag word guarded by the
 * instance lock is set by invalidateAll, cleared by executeBindings and read by
 * hasPendingBindings; with no bound expressions, executing bindings only clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

public class UpsellCartBinding extends UpsellCartBaseBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;
	@Nullable
	private static final SparseIntArray viewsWithIds;

	static {
		viewsWithIds = new SparseIntArray();
		viewsWithIds.put(R.id.upsellingCartLayout, 1);
		viewsWithIds.put(R.id.upsellLabel, 2);
		viewsWithIds.put(R.id.crossSellLabel, 3);
		viewsWithIds.put(R.id.recommendationContainer, 4);
		viewsWithIds.put(R.id.recommendationList, 5);
		viewsWithIds.put(R.id.recommendation, 6);
		viewsWithIds.put(R.id.skipRecommendation, 7);
	}

	/**
	 * Starts with every bit set, so a bind counts as pending until executeBindings first runs.
	 */
	private long mDirtyFlags = -1L;
	@NonNull
	private final RelativeLayout mboundView0;

	public UpsellCartBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// 8 slots: the root at index 0 plus the seven IDs mapped in the static table.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includes, viewsWithIds));
    }
    private UpsellCartBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            );
        // Slot 0 holds the root view; the cast requires the layout's root to be a RelativeLayout.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's plain tag; setRootTag then attaches this binding to the same view.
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
    protected void executeBindings(){
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
