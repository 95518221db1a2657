/*
 * Holds the sign-out screen's three views as public final fields, set once by the constructor.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import io.jalrivik.basic.util.widget.RalewayTextView;

public abstract class SignOutScreenBindingBase extends ViewDataBinding {
   /**
    * From id linearLayout2, slot 2.
    */
   public final LinearLayout signOutContent;
   /**
    * From id sign_out_screen_background, slot 1.
    */
   public final ImageView signOutBackground;
   /**
    * From id signoutMessageTextView, slot 3.
    */
   public final RalewayTextView signOutMessage;

   protected SignOutScreenBindingBase(
      Object _bindingComponent, View _root, int _localFieldCount, LinearLayout signOutContent, ImageView signOutBackground, RalewayTextView signOutMessage
   ) {
      super(_bindingComponent, _root, _localFieldCount);
      this.signOutContent = signOutContent;
      this.signOutBackground = signOutBackground;
      this.signOutMessage = signOutMessage;
   }
}
