/*
 * Binds the sign-out screen into four slots: the root ConstraintLayout in 0, then the background
 * image (1), content layout (2) and message text (3), which the constructor passes to the base
 * class. There are no includes or variables, so the dirty flag only records whether a rebind is
 * due.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.util.widget.RalewayTextView;

public class SignOutScreenBinding extends SignOutScreenBindingBase {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private final ConstraintLayout mboundView0;
   /**
    * -1 is non-zero, so the binding reports pending until the first executeBindings.
    */
   private long mDirtyFlags = -1L;

   static {
      sViewsWithIds.put(R.id.sign_out_screen_background, 1);
      sViewsWithIds.put(R.id.linearLayout2, 2);
      sViewsWithIds.put(R.id.signoutMessageTextView, 3);
   }

   public SignOutScreenBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
      // 4 = the root plus the three ids in the table.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
   }

   private SignOutScreenBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // The order differs from slot order: slot 2 (linearLayout2), then 1 (background), then 3
      // (message).
      super(bindingComponent, root, 0, (LinearLayout)bindings[2], (ImageView)bindings[1], (RalewayTextView)bindings[3]);
      this.mboundView0 = (ConstraintLayout)bindings[0];
      this.mboundView0.setTag(null);
      this.setRootTag(root);
      // Called after all fields are assigned; it sets the flag to 1 and requests a rebind.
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
