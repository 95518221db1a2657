/*
 * Keeps final references to the views of an order lookup screen: several container layouts, an
 * order ID input, a verify button, a progress circle, and a message image with main and sub text.
 * OrderLookupBinding maps the inflated layout and hands the views to the protected constructor,
 * which assigns each field once.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import io.jalrivik.basic.util.widget.RalewayTextView;

public abstract class BaseOrderLookupBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Filled from the view with ID difficultToFindOrderID in OrderLookupBinding.
   */
  @NonNull
  public final LinearLayout difficultToFindOrderIdLayout;

  @NonNull
  public final LinearLayout fetchingLayout;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ImageView messageImage;

  @NonNull
  public final RalewayTextView messageMainText;

  @NonNull
  public final TextView messageSubText;

  @NonNull
  public final EditText orderIdValue;

  @NonNull
  public final ProgressBar progressCircle;

  /**
   * Filled from the view with ID verifyOrderIdForLoyalty, so the field name and the layout ID
   * differ.
   */
  @NonNull
  public final Button verifyOrderIdButton;

  /**
   * Arguments are positional, and the subclass casts each mapped view to the type declared here. A
   * widget type changed in the layout must also be changed here.
   */
  protected BaseOrderLookupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout contentLayout, LinearLayout difficultToFindOrderIdLayout,
      LinearLayout fetchingLayout, LinearLayout linearLayout, ImageView messageImage,
      RalewayTextView messageMainText, TextView messageSubText, EditText orderIdValue,
      ProgressBar progressCircle, Button verifyOrderIdButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.difficultToFindOrderIdLayout = difficultToFindOrderIdLayout;
    this.fetchingLayout = fetchingLayout;
    this.linearLayout = linearLayout;
    this.messageImage = messageImage;
    this.messageMainText = messageMainText;
    this.messageSubText = messageSubText;
    this.orderIdValue = orderIdValue;
    this.progressCircle = progressCircle;
    this.verifyOrderIdButton = verifyOrderIdButton;
  }
}
