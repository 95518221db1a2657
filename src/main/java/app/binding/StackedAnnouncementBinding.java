/*
 * Binds a layout that holds only a root LinearLayout (slot 0) and one RecyclerView (slot 1). With
 * nothing else bound, executeBindings just clears the dirty flag that invalidateAll sets.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

public class StackedAnnouncementBinding extends StackedAnnouncementBindingBase {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private final LinearLayout mboundView0;
   /**
    * -1 is non-zero, so the binding counts as pending until the first executeBindings.
    */
   private long mDirtyFlags = -1L;

   static {
      sViewsWithIds.put(R.id.stackedAnnouncementList, 1);
   }

   public StackedAnnouncementBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
      // 2 = the root plus stackedAnnouncementList.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
   }

   private StackedAnnouncementBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Passes no local fields; slot 1 becomes stackedAnnouncementList.
      super(bindingComponent, root, 0, (RecyclerView)bindings[1]);
      this.mboundView0 = (LinearLayout)bindings[0];
      this.mboundView0.setTag(null);
      this.setRootTag(root);
      // Runs after the root tag is set; it sets the flag to 1 and requests a rebind.
      this.invalidateAll();
   }

   @Override
   protected void executeBindings() {
      synchronized (this) {
         this.mDirtyFlags = 0L;
      }
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized (this) {
         return this.mDirtyFlags != 0L ? true : false;
      }
   }

   @Override
   public void invalidateAll() {
      synchronized (this) {
         this.mDirtyFlags = 1L;
      }

      this.requestRebind();
   }
}
