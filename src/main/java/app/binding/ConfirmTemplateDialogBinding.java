/*
 * Binds the confirm-dialog layout into a 12-slot array: the root LinearLayout in slot 0 and eleven
 * id-mapped views in slots 1–11, which the constructor casts and hands to the base class. There
 * are no includes or bound variables, so executeBindings only clears the flag and invalidateAll
 * marks it dirty and requests a rebind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

public class ConfirmTemplateDialogBinding extends ConfirmTemplateDialogBindingBase {
   /**
    * Null because this layout includes no other layout.
    */
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private final LinearLayout mboundView0;
   /**
    * -1 is non-zero, so the binding reports pending until the first executeBindings.
    */
   private long mDirtyFlags = -1L;

   static {
      sViewsWithIds.put(R.id.dialogBoxMiddle, 1);
      sViewsWithIds.put(R.id.dialogBoxHeader, 2);
      sViewsWithIds.put(R.id.confirmTemplateDialogTitle, 3);
      sViewsWithIds.put(R.id.confirmTemplateDialogClose, 4);
      sViewsWithIds.put(R.id.confirmTemplateHeaderImage, 5);
      sViewsWithIds.put(R.id.confirmTemplateMessage, 6);
      sViewsWithIds.put(R.id.secondaryText, 7);
      sViewsWithIds.put(R.id.confirmTemplateRejectBtn, 8);
      sViewsWithIds.put(R.id.confirmTemplateAcceptBtn, 9);
      sViewsWithIds.put(R.id.confirmTemplateLoadingBtnView, 10);
      sViewsWithIds.put(R.id.confirmTemplateLoadingText, 11);
   }

   public ConfirmTemplateDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
      // 12 = the root plus the eleven ids in the table above.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
   }

   private ConfirmTemplateDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Passes no local fields. The order follows the base parameters: the first view is slot 9
      // (confirmTemplateAcceptBtn), the second slot 4 (confirmTemplateDialogClose), cast to
      // LinearLayout.
      super(
         bindingComponent,
         root,
         0,
         (AppCompatButton)bindings[9],
         (LinearLayout)bindings[4],
         (TextView)bindings[3],
         (ImageView)bindings[5],
         (LinearLayout)bindings[10],
         (TextView)bindings[11],
         (TextView)bindings[6],
         (AppCompatButton)bindings[8],
         (LinearLayout)bindings[2],
         (LinearLayout)bindings[1],
         (TextView)bindings[7]
      );
      this.mboundView0 = (LinearLayout)bindings[0];
      // Clears the root's binding tag, then tags the root so the binding can be found from it.
      this.mboundView0.setTag(null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   protected void executeBindings() {
      synchronized (this) {
         // Nothing is bound, so clearing the flag is the whole pass.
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
         // Any non-zero value makes hasPendingBindings return true until the next executeBindings.
         this.mDirtyFlags = 1L;
      }

      this.requestRebind();
   }
}
