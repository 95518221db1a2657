/*
 * Holds the confirm dialog's views as public final fields, set once by the constructor in the
 * positional order ConfirmTemplateDialogBinding supplies. Field names differ from the ids they
 * come from, as noted below.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

public abstract class ConfirmTemplateDialogBindingBase extends ViewDataBinding {
   /**
    * From id confirmTemplateAcceptBtn, slot 9.
    */
   public final AppCompatButton acceptButton;
   /**
    * A LinearLayout, not a button, from id confirmTemplateDialogClose, slot 4.
    */
   public final LinearLayout closeArea;
   public final TextView title;
   public final ImageView headerImage;
   /**
    * From id confirmTemplateLoadingBtnView, slot 10.
    */
   public final LinearLayout loadingButtonArea;
   public final TextView loadingText;
   public final TextView message;
   public final AppCompatButton rejectButton;
   /**
    * From id dialogBoxHeader, slot 2.
    */
   public final LinearLayout headerArea;
   /**
    * From id dialogBoxMiddle, slot 1.
    */
   public final LinearLayout middleArea;
   public final TextView secondaryText;

   /**
    * Argument order must match the subclass's super call; swapping same-typed parameters still
    * compiles but binds the wrong views.
    */
   protected ConfirmTemplateDialogBindingBase(
      Object _bindingComponent,
      View _root,
      int _localFieldCount,
      AppCompatButton acceptButton,
      LinearLayout closeArea,
      TextView title,
      ImageView headerImage,
      LinearLayout loadingButtonArea,
      TextView loadingText,
      TextView message,
      AppCompatButton rejectButton,
      LinearLayout headerArea,
      LinearLayout middleArea,
      TextView secondaryText
   ) {
      super(_bindingComponent, _root, _localFieldCount);
      this.acceptButton = acceptButton;
      this.closeArea = closeArea;
      this.title = title;
      this.headerImage = headerImage;
      this.loadingButtonArea = loadingButtonArea;
      this.loadingText = loadingText;
      this.message = message;
      this.rejectButton = rejectButton;
      this.headerArea = headerArea;
      this.middleArea = middleArea;
      this.secondaryText = secondaryText;
   }
}
